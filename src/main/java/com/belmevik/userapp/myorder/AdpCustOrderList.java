/*
 * Renders a list of order maps as rows showing a type icon, business name, price, state text and
 * colour, creation time and code. Rows are recycled through a ViewHolder kept in each view's tag,
 * and each bind reads its keys from the map at that position. The numeric State value indexes one
 * of two label arrays, picked by Type.
 */
package com.belmevik.userapp.myorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpCustOrderList extends BaseAdapter {

	/**
	 * Labels indexed by the numeric State, with index 0 blank; the two arrays differ only at
	 * indexes 1 and 3, so for example State "4" gives the same label for every Type.
	 */
	private String[] orderState = new String[] { "", "待支付", "已支付", "待支付", "已评价", "注销", "售后", "已退货", "退货完成", "完成", "过期" };
	private String[] orderMaintainState = new String[] { "", "已预约", "已支付", "已预约", "已评价", "注销", "售后", "已退货", "退货完成", "完成", "过期" };

	List<Map<String, Object>> mDate;
	LayoutInflater mInflater;
	Context mContext;

	public AdpCustOrderList(List<Map<String, Object>> date, Context context) {
		super();
		mDate = date;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return (mDate == null ? 0 : mDate.size());
	}

	@Override
	public Object getItem(int position) {
		return (mDate == null ? 0 : mDate.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// from its tag and skips the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listlay_cust_order_item, null);
			viewHolder.mTextTitle = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_tv_name);
			viewHolder.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_tv_price);
			viewHolder.mTextState = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_tv_state);
			viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_tv_time);
			viewHolder.mTextType = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_tv_type);
			viewHolder.mImgIcon = (ImageView) convertView.findViewById(R.id.listlay_cust_order_item_img_icon);
			viewHolder.mLine = (TextView) convertView.findViewById(R.id.listlay_cust_order_item_view_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mDate.get(position);
		setImg(viewHolder, ComFunc.Obj2Str(map.get("Type")));
		viewHolder.mLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		viewHolder.mTextTitle.setText(ComFunc.Obj2Str(map.get("BuName")));
		// An empty Money shows as "￥0.00"; any other value is shown as given, e.g. "12.5" becomes
		// "￥12.5".
		viewHolder.mTextPrice.setText("￥" + (TextUtils.isEmpty(ComFunc.Obj2Str(map.get("Money"))) ? "0.00" : ComFunc.Obj2Str(map.get("Money"))));

		String mState = ComFunc.Obj2Str(map.get("State"));
		String type = ComFunc.Obj2Str(map.get("Type"));
		// && binds tighter than ||, so this is true exactly for State "3" or "1"; those rows are
		// red and all others grey.
		if (!mState.isEmpty() && TextUtils.equals(mState, "3") || !mState.isEmpty() && TextUtils.equals(mState, "1")) {
			viewHolder.mTextState.setTextColor(mContext.getResources().getColor(R.color.color_red));
		} else {
			viewHolder.mTextState.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
		}

		// Order types 1 and 2 use the appointment wording for their states
		viewHolder.mTextState.setText(TextUtils.equals(type, "1") || TextUtils.equals(type, "2") ?
				orderMaintainState[ComFunc.Obj2Int(map.get("State"))] : orderState[ComFunc.Obj2Int(map.get("State"))]);
		viewHolder.mTextTime.setText(ComFunc.Obj2Str(map.get("CreateTime")));
		viewHolder.mTextType.setText(ComFunc.Obj2Str(map.get("Code")));

		return convertView;
	}

	private void setImg(ViewHolder viewHolder, String name) {
		// Type "1" and "2" get their own icons, while "3" and any other value, including empty,
		// get the accessories icon.
		switch (name) {
			case "1":
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_maintain);
				break;
			case "2":
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_accident);
				break;
			case "3":
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_accessories);
				break;
			default:
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_accessories);
		}
	}

	/**
	 * Holds a row's child views so rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {
		ImageView mImgIcon;
		TextView mTextTitle;
		TextView mTextPrice;
		TextView mTextState;
		TextView mTextTime;
		TextView mTextType;
		TextView mLine;
	}
}
