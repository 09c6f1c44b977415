/*
 * Feeds a list view from string-keyed maps, either as index header rows showing a title or as
 * content rows showing the title on the left and the value on the right. getItemViewType picks the
 * kind from each map's ACT_TYPE. getView then inflates a fresh row and tags it with a holder, or
 * reads the holder back from a recycled row, before writing the texts.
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

public class AdpGeneralIndex  extends BaseAdapter{

	public final static int TYPE_INDEX = 0, TYPE_CONTEXT = 1;
	
	public final static int TYPE_COUNT = 2;
	
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mDataList = null;
	
	public AdpGeneralIndex(Context context, List<Map<String, Object>> dataList) {
		mDataList = dataList;
		// LayoutInflater.from obtains the same inflater service from the context.
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0:mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null:mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int vtype = TYPE_INDEX;
		if(mDataList != null)
		{
			// ACT_TYPE must be a Boolean when present; a missing value or false both yield a
			// content row, and only true yields an index row.
			Boolean isIndex = (Boolean) mDataList.get(position).get("ACT_TYPE");
			vtype = (isIndex != null && isIndex.booleanValue() == true) ? TYPE_INDEX:TYPE_CONTEXT;
		}
		
		return vtype;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View viewObj, ViewGroup viewGroup) {

		View rowView = viewObj;
		ViewHolderIndex holderIndex;
		ViewHolderContext holderContext;
		int rowType = getItemViewType(position);
		
		// The list view recycles rows per type code, so a non-null viewObj here already carries
		// the holder class this case expects.
		switch (rowType)
		{
		case TYPE_INDEX:
			if (null == rowView)
			{
				holderIndex = new ViewHolderIndex();
				rowView = mInflater.inflate(R.layout.listlay_general_index_index, null);
				holderIndex.textIndex = (TextView) rowView.findViewById(R.id.listlay_general_index_index_tv);
				rowView.setTag(holderIndex);
			}
			else
			{
				holderIndex = (ViewHolderIndex) rowView.getTag();
			}
			
			holderIndex.textIndex.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
			break;
			
		case TYPE_CONTEXT:
			if (null == rowView)
			{
				holderContext = new ViewHolderContext();
				rowView = mInflater.inflate(R.layout.listlay_general_index_content, null);
				holderContext.mTextLeft = (TextView) rowView.findViewById(R.id.listlay_general_index_content_tv_left);
				holderContext.mTextRight = (TextView) rowView.findViewById(R.id.listlay_general_index_content_tv_right);
				rowView.setTag(holderContext);
			}
			else
			{
				holderContext = (ViewHolderContext) rowView.getTag();
			}
			
			holderContext.mTextLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
			// Both texts are set on every call, so a recycled row never keeps its earlier values.
			holderContext.mTextRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
			break;
		}
		
		return rowView;
	}

	class ViewHolderIndex
	{
		TextView textIndex;
	}
	
	class ViewHolderContext
	{
		TextView mTextLeft;
		TextView mTextRight;
	}
}
