/*
 * Binds a list of money records, each a string-keyed map, to list rows and recycles row views
 * through a holder kept in the view tag. getView reads the account code, account name, account
 * type name, money and apply time through ComFunc.Obj2Str. It turns the numeric State code into a
 * fixed Chinese label and a text color.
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

public class AdpMineGetMoneyRecord extends BaseAdapter {
    /**
     * The list is kept as passed in, not copied, and getCount dereferences it without a null
     * check, so it must be non-null.
     */
    private List<Map<String, Object>> mDatas;
    private LayoutInflater inflater;
    Context mContext;

    public AdpMineGetMoneyRecord(List<Map<String, Object>> mapList, Context ct) {
        mDatas = mapList;
        inflater = LayoutInflater.from(ct);
        mContext = ct;
    }

    @Override
    public int getCount() {
        return mDatas.size();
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
        Map<String, Object> tempMap = mDatas.get(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout params of the item XML are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.listlay_mine_get_money_record_item, null);
            holder = new ViewHolder();
            holder.mMum = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_num);
            holder.mState = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_state);
            holder.mName = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_name);
            holder.mYinghang = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_yinghang);
            holder.mPrice = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_price);
            holder.mTime = (TextView) convertView
                    .findViewById(R.id.listlay_mine_get_money_record_tv_time);
            // Keeping the holder in the tag lets a recycled convertView skip the six findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mMum.setText(ComFunc.Obj2Str(tempMap.get("AccCode")));
        holder.mName.setText(ComFunc.Obj2Str(tempMap.get("AccName")));
        // The color is reset to the inactive one on every bind, because a recycled row may still
        // carry the active color from an earlier State "1" row.
        holder.mState.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
        String temp = "";
        // State is compared as text, so "1" gives the first label in the active color and "2" to
        // "5" give their labels in the inactive color. Any other value leaves temp empty, which
        // blanks the state text.
        switch (ComFunc.Obj2Str(tempMap.get("State"))) {
            case "1":
                temp = "未审核";
                holder.mState.setTextColor(mContext.getResources().getColor(R.color.color_active));
                break;
            case "2":
                temp = "审核通过";
                break;
            case "3":
                temp = "审核不通过";
                break;
            case "4":
                temp = "申请取消";
                break;
            case "5":
                temp = "已打款";
                break;
        }
        holder.mState.setText(temp);
        holder.mYinghang.setText(ComFunc.Obj2Str(tempMap.get("AccTypeName")));
        // The ￥ sign is prepended to whatever text Obj2Str returns, with no number formatting: a
        // Money whose text is "12.5" shows as "￥12.5".
        holder.mPrice.setText("￥" + ComFunc.Obj2Str(tempMap.get("Money")));
        holder.mTime.setText(ComFunc.Obj2Str(tempMap.get("ApplyTime")));
        return convertView;
    }

    class ViewHolder {
        TextView mMum;
        TextView mState;
        TextView mName;
        TextView mYinghang;
        TextView mPrice;
        TextView mTime;
    }
}
