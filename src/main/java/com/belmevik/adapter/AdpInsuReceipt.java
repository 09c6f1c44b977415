/*
 * Shows a receipt as a list of mixed rows, where each map's "type" entry picks one of three
 * layouts: a title row, a content row with a title and a value, or a plain divider.
 * getViewTypeCount reports three types, so the list only hands back a recycled view of the same
 * layout. That lets getView keep the holder it stored in the view tag on first inflation. Title
 * and content rows read "title" and "value", and content rows also take their title color from
 * "color".
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpInsuReceipt extends BaseAdapter {
	LayoutInflater	mInflater			= null;
	List<Map<String, Object>>	mDataList	= null;
	Context			mContext		= null;

	public static final int TYPE_TITLE	= 0;
	public static final int TYPE_CONTENT	= 1;
	public static final int TYPE_BG_DIVIDER	= 2;
	/**
	 * Must match the number of type constants, because getItemViewType values 0 to 2 are used to
	 * pick the recycled-view pool.
	 */
	public static final int TYPE_COUNT	= 3;

	public AdpInsuReceipt(Context context, List<Map<String, Object>> dataList) {
		this.mDataList = dataList;
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		// Every map needs an Integer "type" between 0 and 2; a missing entry fails when it is
		// unboxed.
		return mDataList == null ? TYPE_TITLE : (Integer) mDataList.get(position).get("type");
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		return (mDataList == null ? 0 : mDataList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mDataList == null ? null : mDataList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_TITLE:
				if (convertView == null) {
					// Inflated with no parent, so the layout params on the XML root are not
					// applied to the row.
					convertView = this.mInflater.inflate(R.layout.listlay_insu_receipt_item_title, null);
					buildTitleHolder(convertView);
				}
				// Binding runs on every call, for both new and recycled views.
				setupTitleView(convertView, position);
				break;

			case TYPE_CONTENT:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listlay_insu_receipt_item_content, null);
					buildContentHolder(convertView);
				}
				setupContentView(convertView, position);
				break;

			case TYPE_BG_DIVIDER:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.listlay_insu_receipt_item_divider_bg, null);
				}
				// The divider carries no data, so nothing is bound.
				break;
		}

		return convertView;
	}

	class ViewHolderTitle {
		TextView textCenter;
		TextView textRightPrice;
	}

	class ViewHolderContent {
		TextView contentTitle;
		TextView contentValue;
	}

	private void buildTitleHolder(View convertView) {
		ViewHolderTitle holderIndex = new ViewHolderTitle();
		holderIndex.textCenter = (TextView) convertView.findViewById(R.id.listlay_insu_receipt_title_center);
		holderIndex.textRightPrice = (TextView) convertView.findViewById(R.id.listlay_insu_receipt_title_right);
		convertView.setTag(holderIndex);
	}

	private void buildContentHolder(View convertView) {
		ViewHolderContent holderContext = new ViewHolderContent();
		holderContext.contentTitle = (TextView) convertView.findViewById(R.id.listlay_insu_receipt_content_left);
		holderContext.contentValue = (TextView) convertView.findViewById(R.id.listlay_insu_receipt_content_right);
		convertView.setTag(holderContext);
	}

	private void setupTitleView(View convertView, int position) {
		ViewHolderTitle holderIndex = (ViewHolderTitle) convertView.getTag();
		// If the tag holds no holder, binding is skipped and the view keeps its old text.
		if (holderIndex != null) {
			Map<String, Object> tempMap = mDataList.get(position);
			holderIndex.textCenter.setText(ComFunc.Obj2Str(tempMap.get("title")));
			holderIndex.textRightPrice.setText(ComFunc.Obj2Str(tempMap.get("value")));
		}
	}

	private void setupContentView(View convertView, int position) {
		ViewHolderContent holderContext = (ViewHolderContent) convertView.getTag();
		if (holderContext != null) {
			Map<String, Object> tempSet = mDataList.get(position);
			holderContext.contentTitle.setText(ComFunc.Obj2Str(tempSet.get("title")));
			// setTextColor takes an ARGB color int, so "color" must hold a full color value such
			// as 0xffff0000, not a resource id.
			holderContext.contentTitle.setTextColor(ComFunc.Obj2Int(tempSet.get("color")));
			holderContext.contentValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
		}
	}
}
