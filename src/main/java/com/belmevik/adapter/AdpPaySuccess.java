/*
 * Shows the payment-success details as a list of maps, using two row kinds. A "type" of 3 makes a
 * plain gray spacer row; every other row shows its "title" on the left and its "value" on the
 * right. The two view types keep recycling within each kind, so getView can reuse a spacer or a
 * holder without checking its layout.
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
 * 支付成功信息列表：每项有 "title"、"value"、"type"。type 3 为灰色间隔行，其余为标题/内容行。
 */
public class AdpPaySuccess extends BaseAdapter {
    /**
     * View type values must be 0 and 1 to fit getViewTypeCount.
     */
    private static final int TYPE_TV = 0;
    private static final int TYPE_SPACE = 1;

    private List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;

    public AdpPaySuccess(Context context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
    public int getItemViewType(int position) {
        // The type is compared as text, so both an Integer 3 and a String "3" give a spacer, but "
        // 3" and "3.0" do not.
        return ComFunc.Obj2Str(mDataList.get(position).get("type")).equals("3") ? TYPE_SPACE : TYPE_TV;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SPACE) {
            // Spacers carry no data, so a recycled spacer is returned unchanged.
            return convertView != null ? convertView : mInflater.inflate(R.layout.space_gray_layout, parent, false);
        }
        ViewHolder holder;
        // Because of the separate view types, convertView here is always a title/value row with a
        // holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listlay_mine_personal_data_tv_item, parent, false);
            holder = new ViewHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.listlay_mine_personal_data_tv_item_tv_left);
            holder.mTvValue = (TextView) convertView.findViewById(R.id.listlay_mine_personal_data_tv_item_tv_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Missing keys show as "", so no text is left over from the view's earlier row.
        holder.mTvTitle.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        holder.mTvValue.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
        return convertView;
    }

    class ViewHolder {
        TextView mTvTitle;
        TextView mTvValue;
    }
}
