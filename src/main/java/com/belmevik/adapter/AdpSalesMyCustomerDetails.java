/*
 * Binds a customer-detail list that uses five row layouts, picking each row's layout from the
 * numeric ACT_TYPE entry of its map. getItemViewType parses that entry, and getView switches on
 * the result to inflate or reuse a view and its holder, then fills it from the same map. A title
 * row loads the customer's logo asynchronously and wires the phone and status clicks to the two
 * listeners passed to the constructor. The list is shared by reference through mDataList, so
 * callers that change it must call notifyDataSetChanged.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 业务员模块-业务员-我的客户-客户详情Adapter
 */
public class AdpSalesMyCustomerDetails extends BaseAdapter {


	/**
	 * Row type codes matched against ACT_TYPE; ListView needs every returned type to be below
	 * TYPE_COUNT, so valid values are 0 to 4.
	 */
	public static final int TYPE_BODY = 1;
	public static final int TYPE_INDEX = 3;
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_CONTEXT = 2;
	public static final int TYPE_COUPON = 4;
	final int TYPE_COUNT = 5;

	/**
	 * Held by reference, not copied; a null list yields zero rows from getCount.
	 */
	public List<Map<String, Object>> mDataList = null;

	LayoutInflater mInflater;

	Context mContext;

	/**
	 * Either listener may be null; the title-row click handlers check before calling them.
	 */
	public AdpSalesMyCustomerDetails(Context c, List<Map<String, Object>> data, SimpleTouchListener SimpleTouchListener, SimpleFuncListener simpleFuncListener) {
		mContext = c;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = data;
		this.SimpleTouchListener = SimpleTouchListener;
		this.SimpleFuncListener = simpleFuncListener;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Defaults to 0 (TYPE_TITLE) when the position is out of range or the entry can't be
		// parsed; for example an ACT_TYPE of "2" selects the context layout.
		int ACT_TYPE = 0;
		if(mDataList != null && position < mDataList.size()){
			try {
				ACT_TYPE = Integer.valueOf(ComFunc.Obj2Str(mDataList.get(position).get("ACT_TYPE"))) ;
			}catch (Exception e){
				// missing or non-numeric type falls back to the title row
			}
		}
		return ACT_TYPE;
	}

	/**
	 * These fields carry their types' names, so inside getView these names refer to the fields
	 * that the title-row click handlers call.
	 */
	SimpleTouchListener SimpleTouchListener = null;
	SimpleFuncListener SimpleFuncListener = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Assumes a non-null list; ListView only asks for positions below getCount.
		final Map<String, Object> map = mDataList.get(position);
		switch (getItemViewType(position)) {
		case TYPE_INDEX:
			if (view == null) {
				// Index rows are static: the layout is inflated once and nothing is bound from the
				// map.
				view = mInflater.inflate(R.layout.listlay_minestate_index, null);
			}
			break;

		case TYPE_CONTEXT:
			ViewHolderContext holdercont;
			// A holder is built only when a fresh view is inflated and is stored as its tag; a
			// recycled view of this type gets its holder back from the tag, and the view-type
			// split keeps a view from carrying another layout's holder.
			if (view == null) {
				holdercont = new ViewHolderContext();
				view = mInflater.inflate(
						R.layout.listlay_sales_my_customer_details_context, null);
				holdercont.textBXName = (TextView) view
						.findViewById(R.id.listlay_sales_my_customer_details_context_tv_bxname);
				holdercont.textLPN = (TextView) view
						.findViewById(R.id.listlay_sales_my_customer_details_context_tv_lpn);
				holdercont.textTime = (TextView) view
						.findViewById(R.id.listlay_sales_my_customer_details_context_tv_time);
				holdercont.textPrice = (TextView) view
						.findViewById(R.id.listlay_sales_my_customer_details_context_tv_price);
				holdercont.textLine = (TextView) view
						.findViewById(R.id.listlay_sales_my_customer_details_context_tv_line);
				view.setTag(holdercont);
			} else {
				holdercont = (ViewHolderContext) view.getTag();
			}
			String type = "";
			type = ComFunc.Obj2Str(map.get("type"));
			// Only "bx" and "orde" rows are filled, and the same TextViews show different fields
			// per type, e.g. textLPN holds the plate in one and an amount in the other, so each
			// branch sets its own colour.
			switch (type) {
			case "bx":
				holdercont.textBXName.setText(ComFunc.Obj2Str(map.get("BXCompany")));
				holdercont.textLPN.setText(ComFunc.Obj2Str(map.get("LPN")));
				holdercont.textLPN.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
				holdercont.textPrice.setText("￥" + ComFunc.Obj2Str(map.get("SSPrice")));
				// setTime moves the start date one year forward to show the expiry date.
				holdercont.textTime.setText(setTime(ComFunc.Obj2Str(map.get("ValidStartTime"))));
				break;
			case "orde":
				holdercont.textBXName.setText(ComFunc.Obj2Str(map.get("Name")));
				holdercont.textLPN.setText("￥" + ComFunc.Obj2Str(map.get("Money")));
				holdercont.textLPN.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
				// Cleared because a recycled view may still show a price from an earlier row.
				holdercont.textPrice.setText("");
				String tempTime = ComFunc.Obj2Str(map.get("CreateTime"));
				holdercont.textTime.setText(tempTime);

				break;
			}
			// Any non-empty "line" entry shows the separator; an empty or absent one hides it.
			String line = ComFunc.Obj2Str(map.get("line"));
			if (line.isEmpty()) {
				holdercont.textLine.setVisibility(View.GONE);
			} else {
				holdercont.textLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				holdercont.textLine.setVisibility(View.VISIBLE);
			}
			break;

		case TYPE_BODY:
			ViewHolderBody holder;
			if (view == null) {
				holder = new ViewHolderBody();
				view = mInflater.inflate(R.layout.listlay_sales_my_customer_details_body, null);
				holder.textTitle = (TextView) view.findViewById(R.id.listlay_general_item_tv_title);
				holder.textValue = (TextView) view.findViewById(R.id.listlay_general_item_tv_value);
				holder.mImgLin0 = (ImageView) view.findViewById(R.id.listlay_general_item_img_line0_short);
				holder.mImgLin1 = (ImageView) view.findViewById(R.id.listlay_general_item_img_line1_long);
				view.setTag(holder);
			} else {
				holder = (ViewHolderBody) view.getTag();
			}
			// The map must hold a drawable resource id as an Integer, since a null would fail when
			// unboxed; bounds are set explicitly because setCompoundDrawables draws nothing for a
			// drawable without bounds.
			Drawable mDrawable1 = mContext.getResources().getDrawable((int) map.get("drawable"));
			mDrawable1.setBounds(0, 0, mDrawable1.getMinimumWidth(), mDrawable1.getMinimumHeight());
			holder.textValue.setCompoundDrawables(null, null, mDrawable1, null);
			holder.textValue.setCompoundDrawablePadding(10);
			// One fixed title string gets the darker colour; every other body row uses the
			// inactive colour.
			if (ComFunc.Obj2Str(map.get("title")).equals("未使用优惠券")) {
				holder.textValue.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
			} else {
				holder.textValue.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
			}
			holder.textTitle.setText(ComFunc.Obj2Str(map.get("title")));
			holder.textValue.setText(ComFunc.Obj2Str(map.get("value")));
			// Only the long separator is toggled; the short one keeps whatever visibility its
			// layout gives it.
			String line1 = ComFunc.Obj2Str(map.get("line"));
			if (line1.isEmpty()) {
				holder.mImgLin1.setVisibility(View.GONE);
			} else {
				holder.mImgLin1.setVisibility(View.VISIBLE);
			}
			break;

		case TYPE_TITLE:
			ViewHolderTitle holderTitle;
			if (view == null) {
				holderTitle = new ViewHolderTitle();
				view = mInflater.inflate(R.layout.listlay_sales_my_customer_details_title,null);

				holderTitle.mImgIcon = (ImageView) view.findViewById(R.id.listlay_sales_my_customer_details_title_img_icon);
				holderTitle.mImgTel = (ImageView) view.findViewById(R.id.listlay_sales_my_customer_details_title_img_tel);
				holderTitle.mTvName = (TextView) view.findViewById(R.id.listlay_sales_my_customer_details_title_tv_name);
				holderTitle.mTvState = (TextView) view.findViewById(R.id.listlay_sales_my_customer_details_title_tv_state);
				holderTitle.mTvTel = (TextView) view.findViewById(R.id.listlay_sales_my_customer_details_title_tv_tel);
				view.setTag(holderTitle);
			} else {
				holderTitle = (ViewHolderTitle) view.getTag();
			}

			// Final copy so the download callback can reach the holder; the callback sets the icon
			// to the bitmap returned by NewStyleBmp.cretaBmp.
			final ViewHolderTitle finalViewHolderTitle = holderTitle;
			HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(map.get("Logo")), "Logo",
					new OnDownLoadFin() {
						
						@Override
						public void run(Bitmap resBmp) {
							
							Bitmap newBmp  = NewStyleBmp.cretaBmp ( resBmp , 1 )  ;
							
							finalViewHolderTitle.mImgIcon.setImageBitmap(newBmp);
						}
					});
			
			String BURemark = ComFunc.Obj2Str( map.get("BURemark") );
			String RealName = ComFunc.Obj2Str( map.get("RealName") );
			String tempName ="";
			// Shows RealName with the remark in brackets, e.g. RealName "R" and BURemark "M" give
			// "R(M)"; either one alone is shown as is, and a placeholder text appears when both
			// are empty.
			if( !BURemark.isEmpty() && !RealName.isEmpty() ){
				tempName = RealName+"("+BURemark+")";
			}else if( BURemark.isEmpty() && !RealName.isEmpty() ){
				tempName = RealName;
			}else if( !BURemark.isEmpty() && RealName.isEmpty() ){
				tempName = BURemark;
			}else {
				tempName = "暂无";
			}
			holderTitle.mTvName.setText(tempName);
			holderTitle.mTvTel.setText(ComFunc.Obj2Str(map.get("Tel")));
			String state = "";
			// Any IsActived other than "1", including a missing one, marks the customer inactive:
			// the phone text gets an icon and state gets a non-empty label, which also enables the
			// state click below.
			if (!ComFunc.Obj2Str(map.get("IsActived")).equals("1")) {
				Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.my_cust_detail_set_tel);
				mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
				holderTitle.mTvTel.setCompoundDrawables(null, null, mDrawable, null);
				holderTitle.mTvTel.setCompoundDrawablePadding(10);
				state = "未激活";
			}
			holderTitle.mTvState.setText(state);
			final String finalState = state;
			// The listener is set again on every bind, so a recycled view acts on the current
			// row's state.
			holderTitle.mTvState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!finalState.isEmpty()){
						if(SimpleFuncListener!=null){
							SimpleFuncListener.run();
						}
					}
				}
			});
			holderTitle.mTvTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SimpleTouchListener!=null){
						// Passes the adapter position so the listener can look the row up in
						// mDataList.
						SimpleTouchListener.onItemTouch(position);
					}
				}
			});
			String RealName1 = ComFunc.Obj2Str( map.get("RealName") );
			holderTitle.mImgTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tel is read from the map at click time, while the name was read during
					// binding.
					ComFunc.showTelDialog(mContext, ComFunc.Obj2Str(map.get("Tel")), RealName1);
				}
			});

			break;
		
		case TYPE_COUPON:
			ViewHolderCoupon holderCoupon;
			if (view == null) {
				holderCoupon = new ViewHolderCoupon();
				view = mInflater.inflate(
						R.layout.listlay_sale_insu_alread_examine_value, null);
				holderCoupon.textTitle = (TextView) view
						.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_title);
				holderCoupon.textValue = (TextView) view
						.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_value);
				
				holderCoupon.textCount = (TextView) view
						.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_count);
				holderCoupon.textLine = (TextView) view
						.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_line);
				view.setTag(holderCoupon);
			} else {
				holderCoupon = (ViewHolderCoupon) view.getTag();
			}
			holderCoupon.textTitle.setTextColor(mContext.getResources()
					.getColor(R.color.color_unactive));
			holderCoupon.textValue.setTextColor(mContext.getResources()
					.getColor(R.color.color_unactive));
			holderCoupon.textCount.setTextColor(mContext.getResources()
					.getColor(R.color.color_unactive));
			
			
			holderCoupon.textTitle.setText(ComFunc.Obj2Str(map.get("Title")));
			// Each coupon row shows a fixed quantity of one.
			holderCoupon.textValue.setText("x1");
			String time = ComFunc.Obj2Str(map.get("OverTime"));
			// OverTime is reformatted by DateUtil to year/month/day, followed by an expiry suffix.
			String temp = DateUtil.getDate2Format(time, "yyyy/MM/dd") + " 失效";
			holderCoupon.textCount.setText(temp);
			break;

		default:
			break;
		}
		return view;
	}

	/* Turns a start date like "yyyy-MM-dd ..." into the expiry date one year later */
	private String setTime( String strTime ){
		String tempTime = strTime;
		String temp1;
		String time = tempTime;
		// Strings of 10 characters or fewer come back unchanged; longer ones gain one year, e.g.
		// "2020-03-15 08:00" splits to year "2020", substring(4, 10) keeps "-03-15", and the
		// result is "2021-03-15" plus the expiry suffix.
		if(tempTime.length()>10){
			if(tempTime.contains(" ")){
				String[] dateParts = tempTime.split(" ");
				time = dateParts[0];
				if(time.contains("-")){
					String[] yearParts = tempTime.split("-");
					temp1 = yearParts[0];
					String temp2 = tempTime.substring(4, 10);
					int temp3 = ComFunc.Obj2Int(temp1) + 1;
					time = temp3+temp2+"到期";
				}
			}else{
				// Without a space, the first 10 characters are taken as the date before the same
				// year shift.
				time = tempTime.substring(0, 10);
				if(time.contains("-")){
					String[] yearParts = tempTime.split("-");
					temp1 = yearParts[0];
					String temp2 = tempTime.substring(4, 10);
					int temp3 = ComFunc.Obj2Int(temp1) + 1;
					time = temp3+temp2+"到期";
				}
			}
		}
		return time;
	}
	
	/**
	 * Each holder caches the views found once per inflated layout, so rebinding skips repeated
	 * findViewById calls.
	 */
	private class ViewHolderTitle {
		ImageView mImgIcon;
		ImageView mImgTel;
		TextView mTvName;
		TextView mTvState;
		TextView mTvTel;
	}
	
	private class ViewHolderBody {
		TextView textTitle;
		TextView textValue;
		ImageView mImgLin0;
		ImageView mImgLin1;
	}

	private class ViewHolderContext {
		TextView textBXName;
		TextView textLPN;
		TextView textTime;
		TextView textPrice;
		TextView textLine;
	}
	
	class ViewHolderCoupon {
		TextView textTitle;
		TextView textValue;
		TextView textCount;
		TextView textLine;
	}
	
}
