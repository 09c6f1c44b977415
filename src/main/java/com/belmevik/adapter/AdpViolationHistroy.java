/*
 * Shows a read-only list of history rows, each map giving a price, a score, an address, content
 * and a time. getView reuses rows through a ViewHolder and fills the five text views from the map
 * at that position.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpViolationHistroy extends BaseAdapter {
	List<Map<String, Object>> mDate;
	LayoutInflater mInflater;
	Context mContext;

	public AdpViolationHistroy(List<Map<String, Object>> date, Context context) {
		mDate = date;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDate == null ? 0 : mDate.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, this returns the Integer 0 rather than a map.
		return mDate == null ? 0 : mDate.get(position);
	}

	@Override
	public long getItemId(int position) {return position;}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listlay_violation_histroy_item,parent,false);
			viewHolder.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_violation_histroy_item_tv_price);
			viewHolder.mTextScore = (TextView) convertView.findViewById(R.id.listlay_violation_histroy_item_tv_score);
			viewHolder.mTextAddress = (TextView) convertView.findViewById(R.id.listlay_violation_histroy_item_tv_address);
			viewHolder.mTextContent = (TextView) convertView.findViewById(R.id.listlay_violation_histroy_item_tv_content);
			viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.listlay_violation_histroy_item_tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =(ViewHolder) convertView.getTag();
		}
		// String concatenation adds the units, so a price of 200 shows "200元", and a missing price
		// or score shows "null". Address, content and time call toString, so these three keys must
		// be present and non-null.
		viewHolder.mTextPrice.setText(mDate.get(position).get("price")+"元");
		viewHolder.mTextScore.setText(mDate.get(position).get("score")+"分");
		viewHolder.mTextAddress.setText(mDate.get(position).get("address").toString());
		viewHolder.mTextContent.setText(mDate.get(position).get("content").toString());
		viewHolder.mTextTime.setText(mDate.get(position).get("time").toString());
		return convertView;
	}
class ViewHolder {
	TextView mTextPrice;
	TextView mTextScore;
	TextView mTextAddress;
	TextView mTextContent;
	TextView mTextTime;
}
}
