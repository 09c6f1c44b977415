/*
 * Shows promotion rows from a list of maps, each with an image, title, content and creation date.
 * setDataList stores a copy of the caller's list and refreshes the list. getView binds each row
 * through a holder cached on the recycled view.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动推广列表
 */
public class AdpFragPromotionList extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setDataList receives a non-null list; until then getCount reports zero rows.
	 */
	private List<Map<String, Object>> mDatas;
	private Context context;

	public AdpFragPromotionList(Context context) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * 设置数据
	 *
	 */
	public void setDataList(ArrayList<Map<String, Object>> selectedData) {
		if (null != selectedData) {
			// ArrayList.clone makes a shallow copy, so the caller can add or remove rows in its
			// own list without affecting this one, while both share the same maps. A null argument
			// is ignored and keeps the previous rows.
			mDatas = (List<Map<String, Object>>) selectedData.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return null == mDatas ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		// Views are looked up only when inflating; a reused row keeps its holder as the tag.
		if (null == result) {
			result = mInflater.inflate(R.layout.adp_frag_promotion_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			// 图标
			viewHolder.icon = (ImageView) result.findViewById(R.id.item_frag_promotion_icon);
			// 标题文字
			viewHolder.title = (TextView) result.findViewById(R.id.item_frag_promotion_title);
			// 内容文字
			viewHolder.content = (TextView) result.findViewById(R.id.item_frag_promotion_content);
			// 日期栏
			viewHolder.date = (TextView) result.findViewById(R.id.item_frag_promotion_date);

			result.setTag(viewHolder);
		}

		// "Title", "Content", "CreateTime" and "Image" are read from the row map; the date goes
		// through DateUtil.getDateFormat before display.
		ViewHolder vh = (ViewHolder) result.getTag();

		// 标题
		vh.title.setText(ComFunc.Obj2Str(mDatas.get(position).get("Title")));


		// 内容
		vh.content.setText(ComFunc.Obj2Str(mDatas.get(position).get("Content")));

		// 日期
		String date = DateUtil.getDateFormat(ComFunc.Obj2Str(mDatas.get(position).get("CreateTime")));
		vh.date.setText(date);

		// 图标
		String imageUrl = ComFunc.Obj2Str(mDatas.get(position).get("Image"));
		// Glide loads the "Image" URL asynchronously, shows the placeholder until the image
		// arrives and then cross-fades it in.
		Glide.with(context).load(imageUrl).placeholder(R.drawable.msg_unshow_pic_normal).crossFade()
				.into(vh.icon);
		return result;
	}

	class ViewHolder {
		// 图片 图标
		ImageView icon;
		// 标题 文字
		TextView title;
		//内容
		TextView content;
		// 日期栏
		TextView date;
	}
}
