/*
 * Backs a list of car categories grouped under brand headings, drawn from a list of maps. Each
 * row's CateId picks its layout: CateId 0 makes a heading row showing BrandName, and any other
 * value makes a body row showing CateName with its image made visible. getView asks
 * getItemViewType first, then inflates or reuses the holder for that type. The two type codes must
 * stay in step with getViewTypeCount so that a recycled view's tag is always cast to the holder
 * class that created it.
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

public class AdpGetAutoCate extends BaseAdapter {
    Context mContext = null;
    LayoutInflater mInflater = null;
    List<Map<String, Object>> mDataList = null;

    /**
     * View type codes. Because getViewTypeCount reports TYPE_COUNT, the list keeps a separate
     * recycle pool for each type, so a heading view is not handed to a body row.
     */
    final int TYPE_TITLE = 0;
    final int TYPE_BODY = 1;
    final int TYPE_COUNT = 2;

    public AdpGetAutoCate(Context context, List<Map<String, Object>> datas){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = datas;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // CateId is read as text and parsed, so it must hold a decimal integer. For example, "0"
        // gives TYPE_TITLE and "12" gives TYPE_BODY, while a non-numeric value throws
        // NumberFormatException.
        int CateId = Integer.parseInt(ComFunc.Obj2Str(mDataList.get(position).get("CateId")));
        return CateId == 0 ? TYPE_TITLE : TYPE_BODY;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                ViewTitleHolder holder0;
                // A view is inflated only when none is recycled, and the holder stored in its tag
                // lets later binds skip findViewById.
                if(convertView == null){
                    holder0 = new ViewTitleHolder();
                    convertView = mInflater.inflate(R.layout.listlay_salesman_my_customer_details_item0,null);
                    holder0.textView = (TextView) convertView.findViewById(R.id.listlay_salesman_my_customer_details_item0_tv_title);
                    convertView.setTag(holder0);
                }else {
                    holder0 = (ViewTitleHolder) convertView.getTag();
                }
                Map<String, Object> dataSet0 = mDataList.get(position);
                holder0.textView.setText(ComFunc.Obj2Str(dataSet0.get("BrandName")));
                retView = convertView;
                break;
            case TYPE_BODY:
                ViewHolder holder1;
                if(convertView == null){
                    holder1 = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.listlay_get_auto_cate_item,null);
                    holder1.textView = (TextView) convertView.findViewById(R.id.listlay_get_auto_cate_tv);
                    holder1.img = (ImageView) convertView.findViewById(R.id.listlay_get_auto_cate_img);
                    convertView.setTag(holder1);
                }else {
                    holder1 = (ViewHolder) convertView.getTag();
                }
                Map<String, Object> dataSet1 = mDataList.get(position);
                holder1.textView.setText(ComFunc.Obj2Str(dataSet1.get("CateName")));
                // Visibility is set on every bind, so a recycled body row shows its image whatever
                // state it was left in.
                holder1.img.setVisibility(View.VISIBLE);
                retView = convertView;
                break;
        }
        return retView;
    }

    /**
     * Caches a body row's label and image after the first inflation.
     */
    private class ViewHolder {
        TextView textView = null;
        ImageView img = null;
    }

    /**
     * Caches a heading row's single label.
     */
    private class ViewTitleHolder {
        TextView textView = null;
    }
}
