/*
 * Shows notification rows from a list of maps, one layout per row with title, content and send
 * date. setDataList swaps in a copy of the caller's list and refreshes the list. getView reuses a
 * recycled row's cached holder and colours the title by the row's "IsRead" value.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class AdpFragNotificationList extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setDataList gets a non-null list; getCount treats null as empty.
	 */
	public List<Map<String, Object>> mDatas;
	private Context context;

	public AdpFragNotificationList(Context context) {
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
			// ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list
			// don't change the rows here, though the maps themselves are shared. A null argument
			// is ignored and the previous rows stay.
			mDatas = (List<Map<String, Object>>) selectedData.clone();
			notifyDataSetChanged();
		}
	}

	//清空数据
	public void clearDataList(){
		// Empties only the adapter's copy; the list first passed to setDataList keeps its entries.
		if (null != mDatas) {
			mDatas.clear();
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
		// Child lookups run only when a new row is inflated; recycled rows already carry the
		// holder as their tag.
		if (null == result) {
			result = mInflater.inflate(R.layout.adp_frag_notifaction_item, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			// 标题文字
			viewHolder.title = (TextView) result.findViewById(R.id.item_frag_noti_title);
			// 内容文字
			viewHolder.content = (TextView) result.findViewById(R.id.item_frag_noti_content);
			// 日期栏
			viewHolder.date = (TextView) result.findViewById(R.id.item_frag_noti_date);

			result.setTag(viewHolder);
		}

		ViewHolder vh = (ViewHolder) result.getTag();

		// 标题
		vh.title.setText(ComFunc.Obj2Str(mDatas.get(position).get("Title")));


		//是否已读
		String isRead = ComFunc.Obj2Str(mDatas.get(position).get("IsRead"));

		// Only an "IsRead" string of exactly "1" gives black; any other value, including an empty
		// one, gives red.
		vh.title.setTextColor(TextUtils.equals(isRead, "1") ?
				context.getResources().getColor(R.color.color_black) :		//已读字体黑色
				context.getResources().getColor(R.color.color_red));		//未读字体红色

		// 内容
		vh.content.setText(ComFunc.Obj2Str(mDatas.get(position).get("Content")));

		// 日期
		String date = DateUtil.getDateFormat(ComFunc.Obj2Str(mDatas.get(position).get("SendTime")));
		vh.date.setText(date);
		return result;
	}

	class ViewHolder {
		// 标题 文字
		TextView title;
		//内容
		TextView content;
		// 日期栏
		TextView date;
	}
}
