/*
 * Shows one row per staff member with a name, a picture loaded from a URL, order counts and money
 * totals for the month and overall, and a phone button. Tapping the phone button opens a
 * confirmation dialog that places a call to the stored number, and only when that number is
 * exactly 11 characters long.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpsaleMySalesman extends BaseAdapter{
	List<Map<String, Object>> mListData;
	LayoutInflater mInflater;
	Context mContext;
	
	public AdpsaleMySalesman(Context context,List<Map<String, Object>> list){
		mListData = list;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, this returns the Integer 0 rather than a map.
		return mListData == null ? 0 : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {return position;}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHodler hodler;
		if(view == null){
			hodler = new ViewHodler();
			view = mInflater.inflate(R.layout.listlay_sales_my_salesman, null);
			
			hodler.mTextName = (TextView) view.findViewById(R.id.listlay_sales_my_salesman_tv_name);
			hodler.mImg = (ImageView) view.findViewById(R.id.listlay_sales_my_salesman_img);
			hodler.mTextMonth = (TextView) view.findViewById(R.id.listlay_sales_my_salesman_tv_month_ordle);
			hodler.mTextMPrice = (TextView) view.findViewById(R.id.listlay_sales_my_salesman_tv_month_price);
			hodler.mTextYear = (TextView) view.findViewById(R.id.listlay_sales_my_salesman_tv_year_ordle);
			hodler.mTextYPrice = (TextView) view.findViewById(R.id.listlay_sales_my_salesman_tv_year_price);
			hodler.mBtnTel = (ImageButton) view.findViewById(R.id.listlay_sales_my_salesman_imgbtn_tel);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		String name = ComFunc.Obj2Str(mListData.get(position).get("RealName"));
		String BXCountMonth = ComFunc.Obj2Str(mListData.get(position).get("BXCountMonth"));
		String BXMoneyMonth = ComFunc.Obj2Str(mListData.get(position).get("BXMoneyMonth"));
		String BXCountAll = ComFunc.Obj2Str(mListData.get(position).get("BXCountAll"));
		String BXMoneyAll = ComFunc.Obj2Str(mListData.get(position).get("BXMoneyAll"));
		
		hodler.mTextName.setText(name);
		// Empty counts show as "0", so "" reads "0单" and "5" reads "5单". The money totals are
		// shown exactly as given.
		hodler.mTextMonth.setText((BXCountMonth.isEmpty() ? "0" : BXCountMonth)+"单");
		hodler.mTextMPrice.setText(BXMoneyMonth);
		hodler.mTextYear.setText((BXCountAll.isEmpty() ? "0" : BXCountAll)+"单");
		hodler.mTextYPrice.setText(BXMoneyAll);
		
		// The handler is set again on every bind, and it reads Tel and RealName from the list when
		// the tap happens rather than when the row is bound.
		hodler.mBtnTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(ComFunc.Obj2Str(mListData.get(position).get("Tel")), ComFunc.Obj2Str(mListData.get(position).get("RealName")));
			}
		});
		// Loading again on every bind replaces the picture of a recycled row. The placeholder
		// shows until the Logo URL finishes loading, and then the image fades in.
		Glide.with(mContext)
				.load(ComFunc.Obj2Str(mListData.get(position).get("Logo")))
				.placeholder(R.drawable.img_rectangle_default)
				.crossFade()
				.into(hodler.mImg);
		return view;
	}

	class ViewHodler{
		TextView mTextName;
		ImageView mImg;
		TextView mTextMonth;
		TextView mTextMPrice;
		TextView mTextYear;
		TextView mTextYPrice;
		ImageButton mBtnTel;
	}

	/**
	 * A number whose length is not 11 is ignored, with no dialog and no message. The right button
	 * fires Intent.ACTION_CALL with a tel: URI, which on Android needs the CALL_PHONE permission.
	 * The left button gets a null listener.
	 */
	public void showDialog(final String tel,String name){
		if (tel.length() == 11) {
			DlgTextSelcet dialog = new DlgTextSelcet(mContext);
			dialog.setTitleText("联系 " + name);
			dialog.setBodyText(tel);
			dialog.setRightButton("呼叫", new SimpleFuncListener() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel));
					mContext.startActivity(intent);
				}
			});
			dialog.setLeftButton("取消", null);
			dialog.show();
		}
	}
}
