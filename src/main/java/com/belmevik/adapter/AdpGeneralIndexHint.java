/*
 * Feeds a list view from string-keyed maps as index header rows or as title-and-value content
 * rows, where content rows with an empty value show the map's hint instead of text. ACT_TYPE picks
 * the kind. Fresh rows get a holder stored in their tag, recycled rows reuse that holder, and
 * every call rewrites the texts from the map fetched for that position.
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

public class AdpGeneralIndexHint extends BaseAdapter{

	public final static int TYPE_INDEX = 0, TYPE_CONTEXT = 1;
	
	public final static int TYPE_COUNT = 2;
	
	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mDataList = null;
	
	public AdpGeneralIndexHint(Context context, List<Map<String, Object>> dataList) {
		mDataList = dataList;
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
			// A true Boolean gives an index row, a missing value or false gives a content row, and
			// a value that is not a Boolean fails the cast.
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
		
		// This is read once before the switch; getView is only reached while getCount is above
		// zero, so the list is not null here.
		Map<String,Object> clsMap = mDataList.get(position);
		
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
			
			holderIndex.textIndex.setText(ComFunc.Obj2Str(clsMap.get("title")));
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
			
			holderContext.mTextLeft.setText(ComFunc.Obj2Str(clsMap.get("title")));
			
			// For example, an empty value with a hint gives blank text that shows the hint, while
			// a value of 5 shows 5, and Android hides a hint whenever the text is non-empty.
			if(ComFunc.Obj2Str(clsMap.get("value")).isEmpty())
			{
				// clear text left over from a recycled row so the hint shows
				holderContext.mTextRight.setText("");
				holderContext.mTextRight.setHint(ComFunc.Obj2Str(clsMap.get("hint")));
			}
			else
			{
				holderContext.mTextRight.setText(ComFunc.Obj2Str(clsMap.get("value")));
			}
			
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
