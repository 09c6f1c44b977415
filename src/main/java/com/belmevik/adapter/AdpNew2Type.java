/*
 * Renders a list of section titles and body rows. The "type" of each map, read as an int, selects
 * the row kind: 0 gives a title, 1 gives a body row, and values of 2 or more also give a title.
 * getView inflates each layout against the parent without attaching it, then hands the holder to
 * setupTitleView or setupBodyView. A body row with a non-empty "preInsu" shows only its value on
 * the color_background background without an arrow. Any other body row shows title, value, hint
 * and arrow on white.
 */
package com.belmevik.adapter;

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

public class AdpNew2Type extends BaseAdapter {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_BODY = 1;

    public static final int TYPE_COUNT = TYPE_BODY + 1;
    List<Map<String, Object>> mDataList = null;
    Context mContext;
    LayoutInflater mInflater;

    public AdpNew2Type(Context ct, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mContext = ct;
        mInflater = LayoutInflater.from(ct);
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
    public int getItemViewType(int position) {
        int res = TYPE_TITLE;
        if (mDataList != null) {
            res = ComFunc.Obj2Int(mDataList.get(position).get("type"));
            // Values of 2 or more are turned into TYPE_TITLE, so 5 gives 0 and ListView never
            // receives a type at or above getViewTypeCount.
            if (res >= TYPE_COUNT) {
                res = TYPE_TITLE;
            }
        }
        return res;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
            case TYPE_TITLE: {
                ViewHolderTitle holder;
                if (view == null) {
                    // Passing the parent with attachToRoot false keeps the layout params of the
                    // XML and leaves attaching the row to ListView.
                    view = mInflater.inflate(R.layout.listlay_new2type_title,
                            parent, false);
                    holder = new ViewHolderTitle();
                    holder.mTitleTv = (TextView) view
                            .findViewById(R.id.listlay_new2type_title_tv);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolderTitle) view.getTag();
                }
                setupTitleView(holder, position);
                return view;
            }
            case TYPE_BODY: {
                ViewHolderBody1 holder;
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_new2type_body, parent,
                            false);
                    holder = new ViewHolderBody1();
                    holder.mTitleTv = (TextView) view
                            .findViewById(R.id.listlay_new2type_body_tv_title);
                    holder.mValueTv = (TextView) view
                            .findViewById(R.id.listlay_new2type_body_tv_value);
                    holder.mNextImg = (ImageView) view
                            .findViewById(R.id.listlay_new2type_body_img_next);
                    holder.mLlay = (LinearLayout) view
                            .findViewById(R.id.listlay_new2type_body_llay);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolderBody1) view.getTag();
                }
                setupBodyView(holder, position);
                return view;
            }
        }
        return view;
    }

    private void setupTitleView(ViewHolderTitle holder, int position) {
        String title = ComFunc.Obj2Str(mDataList.get(position).get("title"));
        // An empty title collapses the text view. Visibility is set on both branches because a
        // reused view may hold the other state.
        if (title.isEmpty()) {
            holder.mTitleTv.setVisibility(View.GONE);
        } else {
            holder.mTitleTv.setVisibility(View.VISIBLE);
            holder.mTitleTv.setText(title);
        }
    }

    private void setupBodyView(ViewHolderBody1 holder, int position) {
        Map<String, Object> tempMap = mDataList.get(position);

        // Any non-empty "preInsu" selects the plain look, and its content is not otherwise used.
        if (!ComFunc.Obj2Str(tempMap.get("preInsu")).isEmpty()) {
            holder.mLlay.setBackgroundResource(R.color.color_background);
            holder.mValueTv.setText(ComFunc.Obj2Str(tempMap.get("value")));
            holder.mNextImg.setVisibility(View.INVISIBLE);
            // Both branches set the background, the arrow visibility and the title text, so a
            // reused body row keeps nothing from the look it showed before.
            holder.mTitleTv.setText("");
        } else {
            holder.mLlay.setBackgroundResource(R.color.color_white);
            holder.mNextImg.setVisibility(View.VISIBLE);
            String title = ComFunc.Obj2Str(tempMap.get("title"));
            holder.mTitleTv.setText(title);
            String value = ComFunc.Obj2Str(tempMap.get("value"));
            holder.mValueTv.setText(value);
            // The hint comes from ACT_HINT and is what TextView displays while the value text is
            // empty.
            holder.mValueTv.setHint(ComFunc.Obj2Str(tempMap.get("ACT_HINT")));
        }
    }

    class ViewHolderTitle {
        TextView mTitleTv;
    }

    class ViewHolderBody1 {
        TextView mTitleTv;
        TextView mValueTv;
        ImageView mNextImg;
        LinearLayout mLlay;
    }
}
