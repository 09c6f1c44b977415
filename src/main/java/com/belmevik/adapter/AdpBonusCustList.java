/*
 * Shows a list of customers, each row with a tick image and a name, read from a list of maps held
 * by reference. A recycled row reuses the views kept in its ViewHolder. Each bind sets both the
 * tick and the name again, so a change to a map's "view_sel" shows once the adapter is notified.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 选择客户列表：每行一个勾选框和客户姓名。
 * The tick follows the row's Boolean "view_sel"; the name is RealName, or User when RealName is
 * empty.
 */
public class AdpBonusCustList extends BaseAdapter {
    private List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;

    public AdpBonusCustList(Context context, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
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
        // Only new rows look up their views; recycled rows get them from the tag set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adp_bonus_cust_list, parent, false);
            holder = new ViewHolder();
            holder.mImgCheck = (ImageView) convertView.findViewById(R.id.adp_bonus_cust_list_img_check);
            holder.mTvName = (TextView) convertView.findViewById(R.id.adp_bonus_cust_list_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = mDataList.get(position);
        // The value must be a Boolean or absent, because the cast fails on any other type.
        Boolean isSel = (Boolean) map.get("view_sel");
        // A missing selection counts as unticked.
        holder.mImgCheck.setImageResource(isSel != null && isSel ? R.drawable.btn_bonus_check : R.drawable.btn_bonus_uncheck);
        String name = ComFunc.Obj2Str(map.get("RealName"));
        // Obj2Str turns a missing RealName into "", so such a row shows User. A name made only of
        // spaces is not empty and is shown as it is.
        holder.mTvName.setText(name.isEmpty() ? ComFunc.Obj2Str(map.get("User")) : name);
        return convertView;
    }

    class ViewHolder {
        ImageView mImgCheck;
        TextView mTvName;
    }
}
