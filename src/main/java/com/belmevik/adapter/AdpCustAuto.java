/*
 * Binds a list of customer vehicle maps to list rows showing the customer name, plate, brand and
 * model, insurance state, insurance end date and a brand logo. The constructor reads a brand
 * catalogue from the bundled AutoBrand.xml asset once, using XmlItemsData with the tag name
 * "Item", and keeps it in autoList. getView reuses each row's ViewHolder through the view tag and
 * then calls two methods. setupLogo matches the row's Model against the catalogue's CateName
 * entries to pick a logo. setupView fills the text fields.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.http.XmlItemsData;
import com.belmevik.userapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class AdpCustAuto extends BaseAdapter {
	List<Map<String,Object>> mDataList = new ArrayList<Map<String,Object>>();
	LayoutInflater mInflater = null;
	/**
	 * Brand catalogue read from the asset. It stays null if opening or parsing fails, and
	 * setupLogo then returns without loading any logo.
	 */
	List<Map<String,Object>> autoList = null;
	Activity mActivity;
	public AdpCustAuto(Activity context, List<Map<String,Object>> dataList ){
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mActivity = context;
		InputStream is = null;
		try {
			is = mActivity.getAssets().open("AutoBrand.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			autoList = new XmlItemsData(is,"Item").Items;
		} catch (IOException|XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here whether parsing succeeded or threw, but only if the asset
			// was opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder vh = null;
		// A new row is inflated and its child views are looked up once. A recycled row takes its
		// holder back from the tag, so both paths reach the binding calls with a complete holder.
		if (convertView == null){
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listlay_sales_cust_auto, parent, false);
			vh.imgLogo = (ImageView)convertView.findViewById(R.id.listlay_sales_cust_auto_img);
			vh.tvTop = (TextView)convertView.findViewById(R.id.listlay_sales_cust_auto_tv_top);
			vh.tvRight = (TextView)convertView.findViewById(R.id.listlay_sales_cust_auto_tv_right);
			vh.tvMid = (TextView)convertView.findViewById(R.id.listlay_sales_cust_auto_tv_mid);
			vh.tvBtm = (TextView)convertView.findViewById(R.id.listlay_sales_cust_auto_tv_btm);
			vh.tvState = (TextView)convertView.findViewById(R.id.listlay_sales_cust_auto_tv_state);
			convertView.setTag(vh);
		}else
			vh = (ViewHolder)convertView.getTag();
		setupLogo(vh,position);
		setupView(vh,position);
		return convertView;
	}
	private void setupLogo(ViewHolder vh, int position){
		if (autoList==null) return;
		Map<String,Object> tempMap = mDataList.get(position);
		// Fallback logo, used when no catalogue entry matches the row's Model or the matching
		// entry has no drawable.
		int resID = R.drawable.volvo;
		for (Map<String,Object> listTemp : autoList){
			if (!ComFunc.Obj2Str(tempMap.get("Model")).equals(ComFunc.Obj2Str(listTemp.get("CateName"))))
				continue;
			// The drawable name is built from the entry's CateId, so a CateId of 12 gives
			// autologo_12. getIdentifier returns 0 when the package has no such drawable, and the
			// next line turns that back into the fallback. Only the first matching entry is used.
			resID = mActivity.getResources().getIdentifier("autologo_"+ComFunc.Obj2Str(listTemp.get("CateId")),
					"drawable","com.belmevik.userapp");
			if (resID == 0) resID = R.drawable.volvo;
			break;
		}
		Glide.with(mActivity).load(resID).into(vh.imgLogo);
	}
	private void setupView(ViewHolder vh,int position){
		Map<String,Object> tempMap = mDataList.get(position);
		vh.tvTop.setText("客户："+ComFunc.Obj2Str(tempMap.get("AUName")));
		//车牌号
		vh.tvRight.setText(ComFunc.Obj2Str(tempMap.get("LPN")));
		// A TextView shows its hint only while its text is empty, so rows without a plate number
		// show the not-yet-registered note instead.
		vh.tvRight.setHint("新车未上牌");
		vh.tvMid.setText("品牌型号："+ComFunc.Obj2Str(tempMap.get("Model")));
        //保险状态
		setBxState(vh,ComFunc.Obj2Str(tempMap.get("BXState")));
		String time = ComFunc.Obj2Str(tempMap.get("BXEndTime"));

		// Only the part before the first space is shown, so a value holding a date and a time
		// keeps just the date. A value with no space is shown whole.
		int timepos = time.indexOf(' ');
		if(time.indexOf(' ')==-1){
			vh.tvBtm.setText("保险到期时间："+time);
		}else {
			vh.tvBtm.setText("保险到期时间："+time.substring(0, timepos));
		}

	}
	private void setBxState(ViewHolder vh, String state){
        // Red is set first on every call so that a recycled row which last showed state 2 or 5
        // does not keep that color. Those two cases override it afterwards, and any unlisted state
        // clears the text.
        vh.tvState.setTextColor(Color.RED);
		switch(state){
			case "1": vh.tvState.setText("已报价");break;
			case "2": vh.tvState.setText("已支付");
                vh.tvState.setTextColor(mActivity.getResources().getColor(R.color.color_lightblack));break;
			case "3": vh.tvState.setText("已完成");break;
			case "4": vh.tvState.setText("已取消");break;
			case "5": vh.tvState.setText("已拒绝");
                vh.tvState.setTextColor(mActivity.getResources().getColor(R.color.color_active));break;
			case "6": vh.tvState.setText("已提交");break;
			case "7": vh.tvState.setText("已核价");break;
			case "8": vh.tvState.setText("已保存");break;
			default: vh.tvState.setText("");break;
		}
	}
	class ViewHolder{
		TextView tvTop,tvRight,tvMid,tvBtm,tvState;
		ImageView imgLogo;
	}
}
