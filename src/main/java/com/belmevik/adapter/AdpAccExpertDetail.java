/*
 * Lists detail rows of four kinds (blank spacers, title and value lines, section titles and garage
 * entries), chosen by each map's "ACT_TYPE". getView inflates the layout for a type only when no
 * recycled view is given and lets a build method attach a holder as the tag. It then always calls
 * the matching setup method, which binds the row at that position from its map. Garage rows pass
 * their position to the SimpleTouchListener when the dial button is tapped.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpAccExpertDetail extends BaseAdapter {

	private List<Map<String, Object>> mDataList;
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	/**
	 * Matches the four type constants below, 0 to 3. The "ACT_TYPE" values must stay in that range
	 * for ListView recycling to work.
	 */
	public static final int TYPE_COUNT = 4;
	
	private static final int BLANK = 0;
	
	private static final int TYPE_CONTEXT = 1;
	private static final int GARAGE_TITLE=2;
	private static final int GARAGE_INFO=3;
	
	private SimpleTouchListener mListener;
	
	public AdpAccExpertDetail(Context context, List<Map<String, Object>> dataList,
			SimpleTouchListener listener) {
		mContext=context;
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mListener=listener;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The cast needs an Integer object under "ACT_TYPE". A Long or a String fails the cast,
		// and a missing value fails the unboxing, instead of being converted.
		return mDataList==null?BLANK:((Integer) this.mDataList.get(position).get("ACT_TYPE")).intValue();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View convertView1 = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case BLANK:
			if(convertView1==null){
				// Passing parent with attachToRoot false keeps the root's layout_ sizes while
				// leaving the actual attaching to the ListView.
				convertView1=mInflater.inflate(R.layout.listlay_general_15_dp_blank, parent,false);
				buildBlankHolder(convertView1);
			}
			// Setup runs on every call, for new and recycled views alike, so each row shows its
			// own position's data.
			setupBlank(convertView1,position);
			break;
		case TYPE_CONTEXT:
			if (convertView1 == null) {
				convertView1 = mInflater.inflate(R.layout.listlay_acc_loss_detail_context, parent,false);
				buildContextHolder(convertView1);
			}
			setupContextView(convertView1,position);
			break;
		case GARAGE_TITLE:
			if(convertView1==null){
				convertView1=mInflater.inflate(R.layout.listlay_acc_loss_detail_acc_title, parent,false);
				buildGarageTitleHolder(convertView1);
			}
			setupGarageTitleView(convertView1,position);
			break;
		case GARAGE_INFO:
			if(convertView1==null){
				convertView1=mInflater.inflate(R.layout.listlay_frag_acc_garage_content, parent,false);
				buildGarageContentHolder(convertView1);
			}
			setupGarageContentView(convertView1,position);
			break;
		default:
			break;
		}
		return convertView1;
	}
	
	
	
	
	
	/**
	 * 设置空白内容 title
	 */
	
	private void setupBlank(View view, int position) {
		// Relies on buildBlankHolder having tagged this view; the blank row shows the map's
		// "title" text.
		ViewHolderBlank holder = (ViewHolderBlank) view.getTag();
		holder.blankTitle.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("title")));
	}
	
	
	private void buildBlankHolder(View view) {
		ViewHolderBlank holder = new ViewHolderBlank();
		holder.blankTitle = (TextView)  view.findViewById(R.id.listlay_general_15_dp_blank_tv);
		view.setTag(holder);
	}
	
	
	
	/**
	 * 设置维修店内容 imageView,acc_address,acc_garage_name,acc_garage_dis,acc_garage_tel
	 */
	
	private void buildGarageContentHolder(View convertView) {
		// Finds the image, the three text views and the dial button once, so later binds only need
		// getTag.
		ViewHolderGarageContent holder = new ViewHolderGarageContent();
		holder.garageImg=(ImageView) convertView.findViewById(R.id.listlay_frag_acc_garage_content_imageView);
		holder.garageAddress=(TextView) convertView.findViewById(R.id.listlay_frag_acc_garage_content_address);
		holder.garageName=(TextView) convertView.findViewById(R.id.listlay_frag_acc_garage_content_name);
		holder.garageDis=(TextView) convertView.findViewById(R.id.listlay_frag_acc_garage_content_dis);
		holder.garageTel=(ImageButton) convertView.findViewById(R.id.listlay_frag_acc_garage_content_dail);
		convertView.setTag(holder);
	} 
	
	private void setupGarageContentView(View view, final int position) {
		ViewHolderGarageContent holder = (ViewHolderGarageContent) view.getTag();
		String uri=ComFunc.Obj2Str(mDataList.get(position).get("Logo"));
		// Glide shows the placeholder until the image at the "Logo" string loads, and a new
		// request on a recycled ImageView replaces the earlier one.
		Glide.with(mContext).load(uri).placeholder(R.drawable.img_my_follow_title_0).into(holder.garageImg);
		
		holder.garageName.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("name")));
		holder.garageAddress.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("address")));
		holder.garageDis.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("distance")));
		// A new listener is set on each bind so the captured position follows the row now shown.
		// mListener is called without a null check, so garage rows need the adapter to have a
		// non-null listener.
		holder.garageTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onItemTouch(position);
			}
		});
	}
	
	
	
	/**
	 * 事故处理 title
	 */
	private void buildGarageTitleHolder(View convertView) {
		// Section title rows hold a single text view, filled from "title" on each bind.
		ViewHolderGarageTitle holder = new ViewHolderGarageTitle();
		holder.garageTitle=(TextView) convertView.findViewById(R.id.listlayacc_loss_detail_acc_title_tv);
		convertView.setTag(holder);
	} 
	
	private void setupGarageTitleView(View view, int position) {
		ViewHolderGarageTitle holder = (ViewHolderGarageTitle) view.getTag();
		
		holder.garageTitle.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("title")));
	}
	
	
	/**
	 * 设置定损详情listlay_acc_loss_detail_context
	 */
	private void buildContextHolder(View convertView) {
		// Finds the title, content and arrow views of a detail line and stores them as the view's
		// tag.
		ViewHolderContext holder = new ViewHolderContext();
		holder.detailTitle = (TextView) convertView.findViewById(R.id.listlay_acc_loss_detail_title);
		holder.detailContent = (TextView) convertView.findViewById(R.id.listlay_acc_loss_detail_content);
		holder.detailNext = (ImageView)convertView.findViewById(R.id.listlay_acc_loss_detail_next);
		convertView.setTag(holder);
	}
	
	private void setupContextView(View view, int position) {
		ViewHolderContext holder = (ViewHolderContext) view.getTag();
		holder.detailTitle
				.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("title")));
		String key=ComFunc.Obj2Str(this.mDataList.get(position).get("key"));
		String value=ComFunc.Obj2Str(this.mDataList.get(position).get("value"));
		// The keys "accAuto" and "Money" are shown as amounts: the value gets a ￥ prefix as is, so
		// "120.5" becomes ￥120.5 with no rounding, and an empty value shows ￥0.00. Any other key
		// shows its value unchanged.
		if(TextUtils.equals(key, "accAuto")){
			//事故车判断
			if(!TextUtils.isEmpty(ComFunc.Obj2Str(this.mDataList.get(position).get("value")))){
				holder.detailContent
				.setText("￥"+ComFunc.Obj2Str(this.mDataList.get(position).get("value")));
			}else{
				holder.detailContent.setText("￥0.00");
			}
		}else if(TextUtils.equals(key, "Money")){
			//设置金钱
			if(!TextUtils.isEmpty(ComFunc.Obj2Str(this.mDataList.get(position).get("value")))){
				holder.detailContent
				.setText("￥"+ComFunc.Obj2Str(this.mDataList.get(position).get("value")));
			}else{
				holder.detailContent.setText("￥0.00");
			}
			
		}else{
			holder.detailContent
			.setText(ComFunc.Obj2Str(this.mDataList.get(position).get("value")));
		}
		
		// "color" holds a color resource id, which Obj2Int turns into an int for getColor. An id
		// that names no color throws Resources.NotFoundException.
		holder.detailContent.setTextColor(mContext.getResources().getColor(ComFunc.Obj2Int(this.mDataList.get(position).get("color"))));
		// "isNext" must be a Boolean; it switches the arrow between VISIBLE and GONE.
		holder.detailNext.setVisibility(((boolean) this.mDataList.get(position).get("isNext"))?View.VISIBLE:View.GONE);
	}

	
	class ViewHolderContext {
		TextView detailTitle;
		TextView detailContent;
		ImageView detailNext;
	}
	
	class ViewHolderGarageTitle {
		TextView garageTitle;
	}
	
	
	class ViewHolderBlank {
		TextView blankTitle;
	}
	
	class ViewHolderGarageContent {
		ImageView garageImg;
		TextView garageAddress;
		TextView garageName;
		TextView garageDis;
		ImageButton garageTel;
	}
	
	
	
	
	
	@Override
	public int getCount() {
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList==null?null:mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
