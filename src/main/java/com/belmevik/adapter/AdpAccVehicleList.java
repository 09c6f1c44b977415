/*
 * Lists accident vehicle records, one row per map, showing time, plate, description, location and
 * a status label. Row views are reused through a ViewHolder stored in the view's tag, so the
 * findViewById lookups happen only when a row is first inflated. The numeric status in "cl_State"
 * picks both the label text and its colour.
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

import java.util.List;
import java.util.Map;

public class AdpAccVehicleList extends BaseAdapter {

    private List<Map<String, Object>> mDatas;
    private LayoutInflater inflater;

    public AdpAccVehicleList(List<Map<String, Object>> mData, Context context) {
        this.mDatas = mData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A holder is created only with a newly inflated view; recycled views hand back the holder
        // stored in their tag.
        ViewHolder holder = null;
        if (view == null) {
            // Inflating with a null parent means the root's layout parameters from XML are not
            // applied.
            view = inflater.inflate(R.layout.acc_vehicle_list_item, null);
            holder = new ViewHolder();

            holder.date = (TextView) view.findViewById(R.id.acc_vehicle_item_date);
            holder.lpn = (TextView) view.findViewById(R.id.acc_vehicle_item_lpn);
            holder.accDesc = (TextView) view.findViewById(R.id.acc_vehicle_item_accdesc);
            holder.accType = (TextView) view.findViewById(R.id.acc_vehicle_item_acc_type);
            holder.accSpot = (TextView) view.findViewById(R.id.acc_vehicle_item_accspot);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String dateStr = ComFunc.Obj2Str(mDatas.get(i).get("HappenTime"));
        // An empty time shows as blank instead of being passed to DateUtil for formatting.
        holder.date.setText(TextUtils.isEmpty(dateStr) ? "" : DateUtil.getStringFormat(dateStr));
        holder.lpn.setText(ComFunc.Obj2Str(mDatas.get(i).get("cl_AutoNO")));
        // The prefix is joined before Obj2Str, so a missing key shows the prefix followed by the
        // text "null".
        holder.accDesc.setText(ComFunc.Obj2Str("事故描述: " + mDatas.get(i).get("cl_AcciInfo")));
        holder.accSpot.setText(ComFunc.Obj2Str("事故地点: " + mDatas.get(i).get("cl_HappenAddr")));
        String accState = ComFunc.Obj2Str(mDatas.get(i).get("cl_State"));
        String accTypeStr = "";
        // Codes 5 and 7 use the inactive colour and the others the active one; a code outside 1–7
        // leaves the label empty and keeps the colour from the view's previous row.
        switch (accState) {
            case "1":
                accTypeStr = "新建";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_active));
                break;
            case "2":
                accTypeStr = "已推送";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_active));
                break;
            case "3":
                accTypeStr = "未推送";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_active));
                break;
            case "4":
                accTypeStr = "已接受";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_active));
                break;
            case "5":
                accTypeStr = "已拒绝";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_unactive));
                break;
            case "6":
                accTypeStr = "已处理";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_active));
                break;
            case "7":
                accTypeStr = "已完成";
                holder.accType.setTextColor(view.getResources().getColor(R.color.color_unactive));
                break;
        }
        holder.accType.setText(accTypeStr);
        return view;
    }

    class ViewHolder {
        TextView date;
        TextView lpn;
        TextView accDesc;
        TextView accType;
        TextView accSpot;
    }
}
