/*
 * Shows a list of maps as ListView rows in three layouts. Each map's "type" entry picks the
 * layout: 0 is a single title line, and 1 and 2 are title/value pairs in two different layouts.
 * getView gets the type from getItemViewType. It then either inflates that layout and keeps its
 * TextViews in a holder set as the view's tag, or takes the holder from a recycled view. Finally
 * it fills the text from the map's "title" and "value" entries. The constructor keeps the list it
 * is given, and every call reads that same list.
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
 * 预投保记录详情适配
 *
 */
public class AdpPreInsuDetail extends BaseAdapter {

    /**
     * The context is only used to get a LayoutInflater when a row has to be inflated.
     */
    @SuppressWarnings("FieldCanBeLocal")
    Context mContext;
    /**
     * Each map must hold "type" as an Integer 0, 1 or 2 and a "title"; types 1 and 2 also read
     * "value".
     */
    List<Map<String, Object>> mDataList = null;
    /**
     * This must equal the number of layouts handled in getView. ListView keeps one recycle pool
     * per view type and hands back as convertView only a view of the same type.
     */
    @SuppressWarnings("FieldCanBeLocal")
    final int TYPE_COUNT = 3;

    public AdpPreInsuDetail(Context context, List<Map<String, Object>> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list instead of failing.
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
        // The stored object is cast and unboxed to int, so "type" must be present as an Integer.
        // With no list this reports 0, but getCount is then 0, so no row asks.
        return mDataList == null ? 0 : (int) mDataList.get(position).get("type");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView comes from the pool for this same type, so casting its tag to the matching
        // holder class below holds.
        int mType = getItemViewType(position);
        switch (mType) {
            case 0: {
                PreInsuTitleHolder mHolder = null;
                // A new row is inflated and its views are looked up only once; later binds reuse
                // the holder stored in the tag.
                if (convertView == null) {
                    mHolder = new PreInsuTitleHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_salesman_my_customer_details_item0, null);
                    mHolder.mPreInsuTitleTv = (TextView) convertView.findViewById(R.id.listlay_salesman_my_customer_details_item0_tv_title);
                    convertView.setTag(mHolder);
                } else {
                    mHolder = (PreInsuTitleHolder) convertView.getTag();
                }
                // Title rows show only "title"; any "value" in the map is ignored.
                mHolder.mPreInsuTitleTv.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                break;
            }
            case 1: {
                PreInsuHolder0 mHolder0 = null;
                if (convertView == null) {
                    mHolder0 = new PreInsuHolder0();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_salesman_my_customer_details_item1, null);
                    mHolder0.mTextName = (TextView) convertView.findViewById(R.id.listlay_salesman_my_customer_details_item1_tv);
                    mHolder0.mTextValue = (TextView) convertView.findViewById(R.id.listlay_salesman_my_customer_details_item1_tv_value);
                    convertView.setTag(mHolder0);
                } else {
                    mHolder0 = (PreInsuHolder0) convertView.getTag();
                }
                mHolder0.mTextName.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                mHolder0.mTextValue.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                break;
            }
            case 2: {
                PreInsuHolder1 mHolder1 = null;
                if (convertView == null) {
                    mHolder1 = new PreInsuHolder1();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_mine_personal_data_tv_item, null);
                    mHolder1.mTextTvLeft = (TextView) convertView.findViewById(R.id.listlay_mine_personal_data_tv_item_tv_left);
                    mHolder1.mTextTvRight = (TextView) convertView.findViewById(R.id.listlay_mine_personal_data_tv_item_tv_right);
                    convertView.setTag(mHolder1);
                } else {
                    mHolder1 = (PreInsuHolder1) convertView.getTag();
                }
                mHolder1.mTextTvLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                mHolder1.mTextTvRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                break;
            }
        }
        return convertView;
    }

    /**
     * Holder for type 0 rows.
     */
    class PreInsuTitleHolder {
        TextView mPreInsuTitleTv;
    }


    /**
     * Holder for type 1 rows: a name label and its value.
     */
    class PreInsuHolder0 {
        TextView mTextName;
        TextView mTextValue;
    }

    /**
     * Holder for type 2 rows, which reuse a left/right text layout from another screen.
     */
    class PreInsuHolder1 {
        TextView mTextTvLeft;
        TextView mTextTvRight;
    }

}
