/*
 * Shows one message per row, with title, content and send time taken from a list of maps that is
 * held by reference. Rows reuse their TextViews through a ViewHolder kept in the view's tag, and
 * all three fields are set on every bind, so recycled rows never keep old text.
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

/**
 * 消息中心列表：每行显示标题、内容和发送时间（Title、Content、SendTime）。
 */
public class AdpFragMessageCenter extends BaseAdapter {
    private List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;

    /**
     * The constructor takes the list first and the context second.
     */
    public AdpFragMessageCenter(List<Map<String, Object>> dataList, Context context) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row finds its three TextViews once; recycled rows read them from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adp_frag_message_center, parent, false);
            holder = new ViewHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.adp_frag_message_center_tv_title);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.adp_frag_message_center_tv_content);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.adp_frag_message_center_tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mDataList.get(position);
        // Missing keys become "", so a row with no Title shows an empty title instead of old text.
        holder.mTvTitle.setText(ComFunc.Obj2Str(map.get("Title")));
        holder.mTvContent.setText(ComFunc.Obj2Str(map.get("Content")));
        holder.mTvTime.setText(ComFunc.Obj2Str(map.get("SendTime")));
        return convertView;
    }

    class ViewHolder {
        TextView mTvTitle;
        TextView mTvContent;
        TextView mTvTime;
    }
}
