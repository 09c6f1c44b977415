/*
 * Feeds a ListView with a mix of section header rows and labelled value rows, each row described
 * by a map with string keys. getItemViewType picks the row kind from the ACT_TYPE flag, and
 * getView inflates or reuses the matching layout and holder and then fills it. For value rows,
 * setImgLine and setVisibilityLine choose one of three bottom dividers and hide it when the row
 * ends a section. Rows are read from the stored list on every call, so changes to that list show
 * on the next bind.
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

public class AdpAutoMaintaintain extends BaseAdapter {

    /**
     * Rows in display order, using the keys ACT_TYPE, title, value, hint, right, imgnext and line;
     * a null list gives zero rows.
     */
    private List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;
    /** the type of the regular item rows */
    public static final int TYPE_CONTEXT = 0;
    /** the type of the section header rows */
    public static final int TYPE_INDEX = 1;
    /**
     * Returned by getViewTypeCount so the list keeps a separate recycle pool for each of the two
     * row kinds; adding a kind means raising this value.
     */
    public static final int TYPE_COUNT = 2;

    public AdpAutoMaintaintain(Context context, List<Map<String, Object>> dataList) {
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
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
        if (mDataList != null) {
            Map<String, Object> map_data = mDataList.get(position);
            Boolean act_type = (Boolean) map_data.get("ACT_TYPE");
            // Only an explicit true marks a header; a missing ACT_TYPE key or false yields a value
            // row.
            return act_type != null && act_type ? TYPE_INDEX : TYPE_CONTEXT;
        }
        return TYPE_INDEX;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderIndex viewHolderIndex = null;
        ViewHolderContext viewHolderContext = null;
        // The list recycles a view only into rows of the same type, so the tag read below matches
        // the holder built for that type.
        int itemType = getItemViewType(position);
        if (convertView == null) {
            switch (itemType) {
                case TYPE_CONTEXT:
                    viewHolderIndex = new ViewHolderIndex();
                    convertView = mInflater.inflate(R.layout.listlay_auto_maintain_item, null);
                    viewHolderIndex.mTvLeft = (TextView) convertView.findViewById(R.id.listlay_auto_maintain_item_tv_left);
                    viewHolderIndex.mTvRight = (TextView) convertView.findViewById(R.id.listlay_auto_maintain_item_tv_right);
                    viewHolderIndex.mImgNext = (ImageView) convertView.findViewById(R.id.listlay_auto_maintain_item_img_right);
                    viewHolderIndex.mImgLineLong = convertView.findViewById(R.id.listlay_auto_maintain_item_line_long);
                    viewHolderIndex.mImgLineMedium = convertView.findViewById(R.id.listlay_auto_maintain_item_line_medium);
                    viewHolderIndex.mImgLineShort = convertView.findViewById(R.id.listlay_auto_maintain_item_line_short);
                    convertView.setTag(viewHolderIndex);
                    break;
                case TYPE_INDEX:
                    viewHolderContext = new ViewHolderContext();
                    convertView = mInflater.inflate(R.layout.listlay_minestate_index, null);
                    viewHolderContext.view = convertView.findViewById(R.id.listlay_minestaste_indexview);
                    convertView.setTag(viewHolderContext);
                    break;
            }
        } else {
            switch (itemType) {
                case TYPE_CONTEXT:
                    viewHolderIndex = (ViewHolderIndex) convertView.getTag();
                    break;
                case TYPE_INDEX:
                    viewHolderContext = (ViewHolderContext) convertView.getTag();
                    break;
            }
        }
        switch (itemType) {
            case TYPE_CONTEXT:
                // An empty imgnext shows the trailing arrow; any non-empty value hides it.
                if (ComFunc.Obj2Str(mDataList.get(position).get("imgnext")).isEmpty()) {//显示尾部精选
                    viewHolderIndex.mImgNext.setVisibility(View.VISIBLE);
                } else {
                    viewHolderIndex.mImgNext.setVisibility(View.GONE);
                }
                viewHolderIndex.mTvLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                // Without a value the text is cleared so the hint shows; otherwise the unit from
                // right follows a space, e.g. value 5000 and right km give "5000 km".
                if (ComFunc.Obj2Str(mDataList.get(position).get("value")).isEmpty()) {//没值显示hint
                    viewHolderIndex.mTvRight.setText("");
                    viewHolderIndex.mTvRight.setHint(ComFunc.Obj2Str(mDataList.get(position).get("hint")));
                } else {
                    String strunit = " " + ComFunc.Obj2Str(mDataList.get(position).get("right"));
                    viewHolderIndex.mTvRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")) + (strunit.isEmpty() ? "" : strunit));
                }
                // Runs on every bind, recycled or not, because the divider chosen for an earlier
                // row may still be visible.
                setImgLine(viewHolderIndex, position);

                break;
            case TYPE_INDEX:
                viewHolderContext.view.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Resets all three dividers to GONE first, then shows the one named by line (long, middle or
     * short); any other value, including none, falls back to the long divider.
     */
    private void setImgLine(ViewHolderIndex viewHolderIndex, int position) {
        viewHolderIndex.mImgLineLong.setVisibility(View.GONE);
        viewHolderIndex.mImgLineMedium.setVisibility(View.GONE);
        viewHolderIndex.mImgLineShort.setVisibility(View.GONE);
        switch (ComFunc.Obj2Str(mDataList.get(position).get("line"))) {
            case "long":
                viewHolderIndex.mImgLineLong.setVisibility(View.VISIBLE);
                setVisibilityLine(position, viewHolderIndex.mImgLineLong);
                break;
            case "middle":
                viewHolderIndex.mImgLineMedium.setVisibility(View.VISIBLE);
                setVisibilityLine(position, viewHolderIndex.mImgLineMedium);
                break;
            case "short":
                viewHolderIndex.mImgLineShort.setVisibility(View.VISIBLE);
                setVisibilityLine(position, viewHolderIndex.mImgLineShort);
                break;
            default:
                viewHolderIndex.mImgLineLong.setVisibility(View.VISIBLE);
                setVisibilityLine(position, viewHolderIndex.mImgLineLong);
                break;
        }
    }

    /**
     * Hides the divider when the row is the last one or the next row is a header, so a section
     * ends without a line. Because || stops at the last-index test, index position + 1 is read
     * only when it exists; e.g. with five rows, position 4 is hidden without reading index 5, and
     * position 2 is hidden only if row 3 has ACT_TYPE true.
     */
    private void setVisibilityLine(int position, View view) {
        if (position <= mDataList.size() - 1 &&//如果在数组索引范围内
                (position == mDataList.size() - 1 ||//如果等于数组尾部
                        Boolean.TRUE.equals(mDataList.get(position + 1).get("ACT_TYPE"))))//下一个索引为头部
            view.setVisibility(View.GONE);
    }


    /**
     * Holder for value rows (TYPE_CONTEXT), caching the views found once at inflation.
     */
    class ViewHolderIndex {
        TextView mTvLeft;
        TextView mTvRight;
        ImageView mImgNext;
        View mImgLineLong, mImgLineMedium, mImgLineShort;
    }

    /**
     * Holder for header rows (TYPE_INDEX); view is the header view set visible on each bind.
     */
    class ViewHolderContext {
        View view;
    }
}
