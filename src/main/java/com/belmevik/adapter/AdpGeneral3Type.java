/*
 * Feeds a list view from string-keyed maps using five row kinds: index header, content, entry with
 * a trailing image, price line with an optional count, and a blank divider. Each map's ACT_TYPE,
 * converted to an int, picks the kind. getView inflates a layout and holder only for a fresh row,
 * then a second pass fills the holder from map keys such as title, value, right, key, count,
 * VIEW_TYPE, VIEW_BACK, ACT_HINT and preInsu. Because rows are recycled, each fill resets styling
 * that an earlier row may have set, such as paint flags, colors, visibility and hints. The context
 * is kept for reading color resources.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpGeneral3Type extends BaseAdapter{

	/**
	 * These are the codes expected in ACT_TYPE, and they must stay within 0 to TYPE_COUNT - 1 for
	 * the list's per-type recycling.
	 */
	public final static int TYPE_INDEX = 0
			, TYPE_CONTEXT = 1
			, TYPE_EDIT = 2
			, TYPE_BODY = 3
			, TYPE_DIVIDER_15DP = 4
			;
	
	public final static int TYPE_COUNT = 5;
	
	LayoutInflater mInflater = null;
	List<Map<String, Object>> mDataList = null;
	Context mContext;
	
	public AdpGeneral3Type(Context context, List<Map<String, Object>> dataList) {
		mDataList = dataList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

	}
	
	@Override
	public int getItemViewType(int position) {
		
		int vtype = TYPE_INDEX;
		if(mDataList != null){
			Map<String,Object> objData = mDataList.get(position);
			// The ACT_TYPE value is turned into a string and then into an int via ComFunc, and the
			// result must be one of the TYPE_ codes.
			vtype = ComFunc.Obj2Int(ComFunc.Obj2Str(objData.get("ACT_TYPE")));
		}
		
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
		// This is fetched once for the body-row fill below; getView is only called while getCount
		// is above zero, so the list is present here.
		Map<String,Object> objData = mDataList.get(position);
		
		View rowView = viewObj;
		ViewHolderContext1 holder;
		String tempKey;
		String tempTitle;
		String tempValue;
		String tempCount;
		
		if (null == rowView) {
			
			switch (rowType) {
			case TYPE_INDEX:
				// Passing the parent with attachToRoot false lets the root layout's size
				// attributes apply, while the list view attaches the row itself.
				rowView = mInflater.inflate(R.layout.listlay_general_2type_index, viewGroup, false);
				buildIndexHolder(rowView);
				break;
				
			case TYPE_CONTEXT:
				rowView = mInflater.inflate(R.layout.listlay_general_2type_context, viewGroup, false);
				buildContextHolder(rowView);
				break;
				
			case TYPE_EDIT:
				rowView = mInflater.inflate(R.layout.listlay_insu_view, viewGroup, false);
				buildEditHolder(rowView);
				break;	
			
			case TYPE_BODY:
				// Unlike the other kinds, the body holder is created here and bound by
				// buildContextHolder1, then read back from the tag below for both fresh and
				// recycled rows.
				holder = new ViewHolderContext1();
				rowView = mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_value,viewGroup,false);
				buildContextHolder1(rowView,holder);
				break;
			case TYPE_DIVIDER_15DP:		
				// The divider carries no holder and no data, so the fill switch below has no case
				// for it.
				rowView = mInflater.inflate(R.layout.listlay_general_15_dp_blank, viewGroup, false);
				break;
			}//end switch
		}
			
		switch (rowType) {
		case TYPE_INDEX:
			setupIndexView(rowView, position);
			break;
			
		case TYPE_CONTEXT:
			setupContextView(rowView, position);
			break;
			
		case TYPE_EDIT: 
			setupEditView(rowView, position);
			break;
		case TYPE_BODY:
			
			holder = (ViewHolderContext1) rowView.getTag();
			
			tempKey = ComFunc.Obj2Str(objData.get("key"));
			tempTitle = ComFunc.Obj2Str(objData.get("title"));
			tempValue = ComFunc.Obj2Str(objData.get("value"));
			tempCount = ComFunc.Obj2Str(objData.get("count"));
			
			// Rows whose key is not count show only the title, in the darker color, with the count
			// hidden; rows keyed count show title, count and price in the inactive color. For
			// example, count 3 and value 120 read x3 and ￥120, and an empty count leaves the count
			// field blank.
			if(!tempKey.equals("count")){
				
				holder.textCount.setVisibility(View.GONE);
				holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
				holder.textCount.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
				holder.textValue.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
				
				holder.textTitle.setText(tempTitle);

			}else{
				
				holder.textCount.setVisibility(View.VISIBLE);
				
				holder.textTitle.setText(tempTitle);
				if(!tempCount.equals("")){
					holder.textCount.setText("x" + tempCount);
				}else{
					holder.textCount.setText("");
				}
				
				holder.textValue.setText("￥" + tempValue);
				holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
				holder.textCount.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
				holder.textValue.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
				
			}
			break;
		}// end of switch...

		return rowView;
	}
	
	/**
	 * The caller supplies the holder, so getView keeps its own reference to it; this method binds
	 * the four views of the price-line layout and stores the holder in the row tag.
	 */
	private void buildContextHolder1(View rowView , ViewHolderContext1 holder) {

		holder.textTitle = (TextView) rowView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_title);
		holder.textValue = (TextView) rowView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_value);
		holder.textCount = (TextView) rowView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_count);
		holder.textLine = (TextView) rowView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_line);
		rowView.setTag(holder);
	}
	
	private void buildIndexHolder(View view) {
		ViewHolderIndex holder = new ViewHolderIndex();
		holder.textIndex = (TextView) view.findViewById(R.id.include_list_index_tv);
		view.setTag(holder);
	}
	
	/**
	 * Also binds the row container, so setupContextView can set its background color.
	 */
	private void buildContextHolder(View view) {
		ViewHolderContext holder = new ViewHolderContext();
		holder.textTitle = (TextView) view.findViewById(R.id.include_list_context_tv_title);
		holder.textValue = (TextView) view.findViewById(R.id.include_list_context_tv_value);
		holder.textRight = (TextView) view.findViewById(R.id.include_list_context_tv_word);
		holder.rlay = (RelativeLayout) view.findViewById(R.id.listlay_gen_2type_rlay);
		view.setTag(holder);
	}
	
	/**
	 * The entry layout reuses the content row's text view IDs and adds the trailing image and the
	 * row container.
	 */
	private void buildEditHolder(View view) {
		ViewHolderEdit holder = new ViewHolderEdit();
		holder.textTitle = (TextView) view.findViewById(R.id.include_list_context_tv_title);
		holder.textValue = (TextView) view.findViewById(R.id.include_list_context_tv_value);
		holder.textRight = (TextView) view.findViewById(R.id.include_list_context_tv_word);
		holder.imageView = (ImageView) view.findViewById(R.id.listlay_insu_view_img_next);
		holder.rlay = (RelativeLayout) view.findViewById(R.id.listlay_insu_view_rlay);
		view.setTag(holder);
	}
	
	private void setupIndexView(View viewObj, int position) {
		
		ViewHolderIndex holder = (ViewHolderIndex) viewObj.getTag();
		if (null != holder) {
			holder.textIndex.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		}
	}
	
	private void setupContextView(View viewObj, int position) {
		
		ViewHolderContext holder = (ViewHolderContext) viewObj.getTag();
		if (null != holder) {
			
			Map<String, Object> tempSet = mDataList.get(position);
			holder.textTitle.setText(ComFunc.Obj2Str(tempSet.get("title")));
			// The else branch resets to anti-alias only, so a
			// recycled row drops an earlier strike-through.
			if(ComFunc.Obj2Str(tempSet.get("VIEW_TYPE")).equals("del")){
				holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
				holder.textValue.setPaintFlags(holder.textValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
				holder.textValue.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			}
			holder.textRight.setText(ComFunc.Obj2Str(tempSet.get("right")));
			
			// Any non-empty VIEW_BACK gives the gray background, and the else branch restores
			// white so a recycled row does not keep the gray.
			if(!ComFunc.Obj2Str(tempSet.get("VIEW_BACK")).isEmpty()){
				
				holder.rlay.setBackgroundColor(0XFFC7C7C7);
			}
			else
			{
				holder.rlay.setBackgroundColor(Color.WHITE);
			}
			
			// The hint is always set, to empty when ACT_HINT is missing, so a recycled row does
			// not show an earlier row's hint.
			if(!ComFunc.Obj2Str(tempSet.get("ACT_HINT")).isEmpty()){
				holder.textValue.setHint(ComFunc.Obj2Str(tempSet.get("ACT_HINT")));
			}else{
				holder.textValue.setHint("");
			}
		}
	}
	
	private void setupEditView(View viewObj, int position) {
		
		ViewHolderEdit holder = (ViewHolderEdit) viewObj.getTag();
		if (null != holder) {
			
			Map<String, Object> tempSet = mDataList.get(position);
			
			holder.textTitle.setText(ComFunc.Obj2Str(tempSet.get("title")));
			// Resetting the paint flags first clears any strike-through a recycled row carried,
			// before a del row adds it back below.
			holder.textValue.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			// A non-empty preInsu shows the value on the background color with the image hidden
			// but still taking space; the right text, hint and VIEW_BACK steps of the other branch
			// are not applied here.
			if(!ComFunc.Obj2Str(tempSet.get("preInsu")).isEmpty()){
				
				holder.rlay.setBackgroundResource(R.color.color_background);
				holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
				holder.imageView.setVisibility(View.INVISIBLE);
				
			}else{
				
				holder.rlay.setBackgroundResource(R.color.color_white);
				holder.imageView.setVisibility(View.VISIBLE);
				
				// For rows with this title, a value longer than 8 characters is cut to its first 5
				// plus an ellipsis. For example, a 10-character value shows as 5 characters
				// followed by ..., while an 8-character value shows whole.
				if(ComFunc.Obj2Str(tempSet.get("title")).equals("备注")){
					
					if(ComFunc.Obj2Str(tempSet.get("value")).length() > 8){
						
						holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")).substring(0,5) + "...");
					}else{
						
						holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
					}
				}else if(ComFunc.Obj2Str(tempSet.get("VIEW_TYPE")).equals("del")){
					holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
					holder.textValue.setPaintFlags(holder.textValue.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				}else{
					holder.textValue.setText(ComFunc.Obj2Str(tempSet.get("value")));
					holder.textValue.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				}
				
				if(!ComFunc.Obj2Str(tempSet.get("ACT_HINT")).isEmpty()){
					holder.textValue.setHint(ComFunc.Obj2Str(tempSet.get("ACT_HINT")));
				}else{
					holder.textValue.setHint("");
				}
				
				holder.textRight.setText(ComFunc.Obj2Str(tempSet.get("right")));
				
				// This color replaces the background resource set at the start of this branch, so
				// VIEW_BACK decides the final look.
				if(!ComFunc.Obj2Str(tempSet.get("VIEW_BACK")).isEmpty()){
					
					holder.rlay.setBackgroundColor(0XFFC7C7C7);
				}
				else
				{
					holder.rlay.setBackgroundColor(Color.WHITE);
				}
				
			}
			
		}
	}
	
	class ViewHolderIndex {
		TextView textIndex;
	}
	
	class ViewHolderContext {
		TextView textTitle;
		TextView textValue;
		TextView textRight;
		RelativeLayout rlay;
	}
	
	class ViewHolderEdit {
		TextView textTitle;
		TextView textValue;
		TextView textRight;
		ImageView imageView;
		RelativeLayout rlay;
	}
	
	/**
	 * Holder for the price-line rows; getView creates it and reads it back from the row tag.
	 */
	class ViewHolderContext1 {
		TextView textTitle;
		TextView textValue;
		TextView textCount;
		TextView textLine ;
	}
}
