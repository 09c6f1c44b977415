/*
 * Shows a list of vehicle rows, one row per map, each with an icon, a name from "LPN" and details
 * from "ModelInfo". getView inflates the row layout only when no recycled view is given and caches
 * its child views in a holder stored in the view's tag. It then binds the three fields for the
 * position. The list is kept by reference, so changes the caller makes to it appear at the next
 * bind.
 */
package com.belmevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 客戶車輛列表適配器
 */

@SuppressLint("InflateParams") public class AdpSalesMyCustAutoList extends BaseAdapter {

    Context context;
    /**
     * Row maps held by reference; a null list gives zero rows.
     */
    List<Map<String, Object>> eventlistData;

    public AdpSalesMyCustAutoList(Context context,
                                  List<Map<String, Object>> eventlistData){
        this.context = context;
        this.eventlistData = eventlistData;
    }

    @Override
    public int getCount() {
        return eventlistData == null ? 0: eventlistData.size();
    }

    @Override
    public Object getItem(int position) {
        return eventlistData == null ? 0 :eventlistData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActSalesMyCustAutoListHolder holder;
        // New rows are inflated and their child views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ActSalesMyCustAutoListHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_get_auto_list_item, null);
            holder.act_get_auto_list_item_IV_caricon = (ImageView) convertView
                    .findViewById(R.id.act_get_auto_list_item_IV_caricon);
            holder.act_get_auto_list_item_LLay = (LinearLayout) convertView
                    .findViewById(R.id.act_get_auto_list_item_LLay);
            holder.act_get_auto_list_item_TV_carname = (TextView) convertView
                    .findViewById(R.id.act_get_auto_list_item_TV_carname);
            holder.act_get_auto_list_item_TV_cardetail = (TextView) convertView
                    .findViewById(R.id.act_get_auto_list_item_TV_cardetail);
            convertView.setTag(holder);
        } else {
            holder = (ActSalesMyCustAutoListHolder) convertView.getTag();
        }

        // The "logo" entry must be an Integer drawable resource id. The cast fails for any other
        // type, and unboxing fails when the entry is missing.
        holder.act_get_auto_list_item_IV_caricon
                .setImageResource((Integer) eventlistData.get(position).get("logo"));
        // The name and detail texts go through Obj2Str for each bind, so a recycled row always
        // shows the current position's values.
        holder.act_get_auto_list_item_TV_carname.setText(ComFunc.Obj2Str(eventlistData.get(position)
                .get("LPN")));
        holder.act_get_auto_list_item_TV_cardetail.setText(ComFunc.Obj2Str(eventlistData.get(position)
                .get("ModelInfo")));

        return convertView;
    }

    /**
     * Caches the row's child views, so each bind of a recycled row skips the findViewById lookups.
     */
    class ActSalesMyCustAutoListHolder {
        ImageView act_get_auto_list_item_IV_caricon;
        TextView act_get_auto_list_item_TV_carname;
        TextView act_get_auto_list_item_TV_cardetail;
        LinearLayout act_get_auto_list_item_LLay;
    }
}
