/*
 * Shows a single-choice list in which each map holds a display text under "value" and a Boolean
 * check state under "flag". Tapping either the row or its check image passes the position to the
 * callback, and then setSelLpn marks that entry as the only selected one and refreshes the list.
 * The entries are changed in place, so the caller's maps reflect the current selection.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpUserLpn extends BaseAdapter {

	SimpleTouchListener mSimpleTouchListener = null;
	private List<Map<String, Object>> mDataList;
	Context mContext;
	LayoutInflater mInflater;
	
	public AdpUserLpn(List<Map<String, Object>> list, Context context,
			SimpleTouchListener simpleTouchListener) {
		this.mDataList = list;
		this.mContext = context;
		this.mSimpleTouchListener = simpleTouchListener;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mDataList != null ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listlay_general_set_lpn,
					null);

			viewHolder.mText = (TextView) convertView.findViewById(R.id.listlay_general_set_lpn_tv);
			viewHolder.mImg = (ImageButton) convertView.findViewById(R.id.listlay_general_set_lpn_img);
			viewHolder.mLlay = (LinearLayout) convertView.findViewById(R.id.listlay_general_set_lpn_llay);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The last entry gets its own text color; with one entry, that entry is the last.
		if(mDataList.size()-1 == position){
			viewHolder.mText.setTextColor(mContext.getResources().getColor(R.color.color_backblack));
		} else {
			viewHolder.mText.setTextColor(mContext.getResources().getColor(R.color.color_black));
		}
		viewHolder.mText.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
		// Every map must hold a Boolean under "flag", because unboxing a missing value throws a
		// NullPointerException.
		boolean flag= (Boolean) mDataList.get(position).get("flag");
		if(flag){
			viewHolder.mImg.setImageResource(R.drawable.btn_insu_pkg_check);
		} else {
			viewHolder.mImg.setImageResource(R.drawable.btn_insu_pkg_uncheck);
		}
		
		// Row and image taps behave the same. The selection changes only when a callback exists,
		// and the callback runs before the flags are updated, so it still sees the previous
		// selection in the list.
		viewHolder.mLlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSimpleTouchListener != null){
					mSimpleTouchListener.onItemTouch(position);
					setSelLpn(position);
				}
			}
		});
		
		viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSimpleTouchListener != null){
					mSimpleTouchListener.onItemTouch(position);
					setSelLpn(position);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 设置选择LPN
	 * @param position
	 */
	private void setSelLpn(int position){
		// Sets the tapped entry to true and clears any other true flag. For example, [false, true,
		// false] tapped at 2 becomes [false, false, true]. Like getView, this unboxes "flag" for
		// every other entry. notifyDataSetChanged then rebinds the visible rows so the check
		// images update.
		for (int i = 0; i < mDataList.size(); i++) {
			if(i == position){
				mDataList.get(i).put("flag", true);
			} else {
				boolean flag = (Boolean) mDataList.get(i).get("flag");
				if(flag){
					mDataList.get(i).put("flag", false);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Holder
	 * */
	class  ViewHolder{
		TextView mText;
		ImageButton mImg;
		LinearLayout mLlay;
	}
}
