/*
 * Feeds a list view from a list of string-keyed maps, showing each map either as an index header
 * row or as a content row with title, value and right-hand text. getItemViewType reads the map's
 * ACT_TYPE flag, and getView inflates the matching layout only when the list hands it no recycled
 * row. A holder kept in the row's tag carries its text views, so later fills skip the view
 * lookups. The two-argument constructor uses the built-in layouts, while the four-argument one
 * lets callers swap either layout, which must still hold the same view IDs.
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

public class AdpGeneral2Type  extends BaseAdapter{

	/**
	 * Type codes must run from 0 to TYPE_COUNT - 1, because the list view uses them as indexes
	 * into its per-type recycle pools.
	 */
	public final static int TYPE_INDEX = 0, TYPE_CONTEXT = 1;
	public final static int TYPE_COUNT = 2;
	
	LayoutInflater mInflater = null;
	List<Map<String, Object>> mDataList = null;

	/**
	 * When this is null, the built-in layout for that row type is inflated instead.
	 */
	Integer mLayIndex = null;
	Integer mLayContext = null;
	
	public AdpGeneral2Type(Context context, List<Map<String, Object>> dataList) {
		mDataList = dataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public AdpGeneral2Type(Context context, List<Map<String, Object>> dataList, Integer indexLay, Integer contextLay) {
		mDataList = dataList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mLayIndex = indexLay;
		mLayContext = contextLay;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		int vtype = TYPE_INDEX;
		if(mDataList != null)
			vtype = ((Boolean)mDataList.get(position).get("ACT_TYPE")).booleanValue() ? TYPE_INDEX:TYPE_CONTEXT;
		
		return vtype;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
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
	public View getView(int position, View viewObj, ViewGroup viewGroup) {
		
		int rowType = getItemViewType(position);
		
		View rowView = viewObj;
		// A recycled row always comes from the pool of the same type, so only a fresh row needs
		// inflating and a holder, and that tag then stays with the row.
		if (null == rowView) {
			
			switch (rowType) {
			case TYPE_INDEX:
				rowView = mInflater.inflate(mLayIndex==null ? R.layout.listlay_general_2type_index : mLayIndex.intValue(), null);
				buildIndexHolder(rowView);
				break;
				
			case TYPE_CONTEXT:
				rowView = mInflater.inflate(mLayContext==null ? R.layout.listlay_general_2type_context : mLayContext.intValue(), null);
				buildContextHolder(rowView);
				break;
				
			}// end of switch...
		}// end of if rowView is null...

		// Filling runs on every call, for fresh and recycled rows alike, so each shown field is
		// overwritten with this position's data.
		switch (rowType) {
		case TYPE_INDEX:
			setupIndexView(rowView, position);
			break;
			
		case TYPE_CONTEXT:
			setupContextView(rowView, position);
			break;
		}// end of switch...

		return rowView;
	}
	
	private void buildIndexHolder(View view) {
		ViewHolderIndex holder = new ViewHolderIndex();
		holder.textIndex = (TextView) view.findViewById(R.id.include_list_index_tv);
		view.setTag(holder);
	}
	
	private void buildContextHolder(View view) {
		ViewHolderContext holder = new ViewHolderContext();
		holder.textTitle = (TextView) view.findViewById(R.id.include_list_context_tv_title);
		holder.textValue = (TextView) view.findViewById(R.id.include_list_context_tv_value);
		holder.textRight = (TextView) view.findViewById(R.id.include_list_context_tv_word);
		view.setTag(holder);
	}
	
	private void setupIndexView(View viewObj, int position) {
		
		ViewHolderIndex holder = (ViewHolderIndex) viewObj.getTag();
		// A row without a holder tag is left unfilled rather than failing.
		if (null != holder) {
			holder.textIndex.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		}
	}
	
	private void setupContextView(View viewObj, int position) {
		
		ViewHolderContext holder = (ViewHolderContext) viewObj.getTag();
		if (null != holder) {
			
			Map<String, Object> tempSet = mDataList.get(position);
			holder.textTitle.setText(ComFunc.Obj2Str(tempSet.get("title")));
			holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
			holder.textRight.setText(ComFunc.Obj2Str(tempSet.get("right")));
		}
	}
	
	class ViewHolderIndex {
		TextView textIndex;
	}
	
	class ViewHolderContext {
		TextView textTitle;
		TextView textValue;
		TextView textRight;
	}
}
