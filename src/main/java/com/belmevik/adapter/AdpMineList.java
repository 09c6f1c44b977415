/*
 * Drives a list that mixes two row kinds, chosen for each item by the Boolean stored under
 * "ACT_TYPE": content rows with an icon, a text and a divider line, and separator rows.
 * getItemViewType picks the kind, getViewTypeCount reports two kinds, and getView inflates or
 * reuses the matching layout and holder. A content row hides its divider when the next item is a
 * separator or when it is the last row.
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

public class AdpMineList extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mDataList;

    /**
     * These are ListView view-type values, and each type that getItemViewType returns must stay
     * below TYPE_COUNT for recycling to work.
     */
    public static final int TYPE_CONTEXT = 0;
    public static final int TYPE_INDEX = 1;
    public static final int TYPE_COUNT = TYPE_INDEX + 1;

    public AdpMineList(Context ct, List<Map<String, Object>> dataList) {
        mDataList = dataList;
        mInflater = LayoutInflater.from(ct);
    }

    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int ret = TYPE_INDEX;
        if (mDataList != null) {
            // Only a stored Boolean true gives a separator, while a missing or false value gives a
            // content row. The cast throws if ACT_TYPE holds any other type.
            Boolean isIndex = (Boolean) mDataList.get(position).get("ACT_TYPE");
            ret = TYPE_CONTEXT;
            if (isIndex != null) {
                if (isIndex) {
                    ret = TYPE_INDEX;
                }
            }
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View viewShow = null;
        // ListView hands back a convertView recycled from the same view type, so the tag cast in
        // each branch matches the holder that branch created.
        switch (getItemViewType(position)) {
            case TYPE_CONTEXT: {
                // Content rows keep their views in ViewHolderIndex, and separator rows keep theirs
                // in ViewHolderContext.
                ViewHolderIndex holder;
                if (convertView == null) {
                    holder = new ViewHolderIndex();
                    convertView = mInflater.inflate(R.layout.listlay_minestate, null);
                    holder.mtext = (TextView) convertView
                            .findViewById(R.id.minestate_listview_tv);
                    holder.mImg = (ImageView) convertView
                            .findViewById(R.id.minestate_listview_img_left);
                    holder.mImgLine = (ImageView) convertView
                            .findViewById(R.id.minestate_listview_img_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderIndex) convertView
                            .getTag();
                }
                // Take items [content, content, separator]: row 0 shows its line, and row 1 hides
                // it because item 2 has ACT_TYPE true. A content row in last place also hides its
                // line. The next-item check casts ACT_TYPE directly, so every item after a content
                // row needs that key set.
                if (position <= mDataList.size() - 1) {
                    if (position == mDataList.size() - 1) {
                        holder.mImgLine.setVisibility(View.GONE);
                    } else if ((Boolean) mDataList.get(position + 1)
                            .get("ACT_TYPE")) {
                        holder.mImgLine.setVisibility(View.GONE);
                    } else {
                        holder.mImgLine.setVisibility(View.VISIBLE);
                    }
                }
                holder.mtext.setText(ComFunc.Obj2Str(mDataList.get(position).get("text")));
                // "img" must hold a drawable resource id whose text parses as an int, otherwise
                // parseInt throws NumberFormatException.
                holder.mImg.setImageResource(Integer.parseInt(ComFunc.Obj2Str(mDataList.get(position).get("img"))));
                viewShow = convertView;
                break;
            }
            case TYPE_INDEX: {
                ViewHolderContext holder;
                if (convertView == null) {
                    holder = new ViewHolderContext();
                    convertView = mInflater.inflate(
                            R.layout.listlay_minestate_index, null);
                    holder.viewLine = convertView
                            .findViewById(R.id.listlay_minestaste_indexview);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderContext) convertView
                            .getTag();
                }
                // Separator rows carry no data, and their line is simply forced visible on every
                // bind.
                holder.viewLine.setVisibility(View.VISIBLE);

                viewShow = convertView;
                break;
            }
        }
        return viewShow;
    }

    class ViewHolderIndex {
        TextView mtext;
        ImageView mImg;
        ImageView mImgLine;
    }

    class ViewHolderContext {
        View viewLine;
    }
}
