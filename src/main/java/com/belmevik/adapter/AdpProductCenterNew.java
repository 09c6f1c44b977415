/*
 * Builds the rows of a product-detail list from maps. Each map's "type" entry picks one of four
 * layouts: a label/value pair, a divider, a title with content text, or a checkbox. Each branch of
 * getView inflates its layout once and keeps the child views in a holder set as the view's tag. It
 * reuses that holder when ListView passes back a recycled row of the same type. Checkbox rows
 * report each change to the OnChecboxListener given to the constructor, along with the row
 * position. Label/value rows titled 现价 or 原价 get the currency unit 元 appended to the value.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 产品中心 - 产品详情界面适配
 */
public class AdpProductCenterNew extends BaseAdapter {
    /**
     * The context is kept from the constructor; inflation goes through mInflater instead.
     */
    Context mContext;
    /**
     * These constants are the integers stored under "type" in each map. TYPE_COUNT must stay one
     * more than the highest of them, because ListView indexes its recycle pools by type.
     */
    private static final int TYPE_TV = 0;
    private static final int TYPE_INDEX = 1;
    private static final int TYPE_CONTENT = 2;
    private static final int TYPE_SEL = 3;
    private static final int TYPE_COUNT = 4;
    private List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;
    /**
     * This may be null, in which case checkbox changes are ignored.
     */
    OnChecboxListener mOnChecboxListener = null;

    public AdpProductCenterNew(List<Map<String, Object>> dataList, Context context, OnChecboxListener onChecboxListener) {
        mDataList = dataList;
        mContext = context;
        mOnChecboxListener = onChecboxListener;
        // The inflater is created once here rather than on every row.
        mInflater = LayoutInflater.from(context);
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
        // The "type" entry is converted with ComFunc.Obj2Int. With no list this reports
        // TYPE_INDEX, but getCount is then 0, so no row asks.
        return mDataList == null ? 1 : ComFunc.Obj2Int(mDataList.get(position).get("type"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int mType = getItemViewType(position);
        // Only the holder for the current type is assigned; the other three stay null.
        ViewHolderTv mHolderTv = null;
        ViewHolderIndex mHolderIndex = null;
        ViewHolderContent mHolderContent = null;
        ViewHolderSel mHolderSel = null;
        switch (mType) {
            // 左右官能团
            case TYPE_TV:
                if (convertView == null) {
                    mHolderTv = new ViewHolderTv();
                    convertView = mInflater.inflate(R.layout.listlay_general_index_content, null);
                    mHolderTv.mTextLeft = (TextView) convertView.findViewById(R.id.listlay_general_index_content_tv_left);
                    mHolderTv.mTextRight = (TextView) convertView.findViewById(R.id.listlay_general_index_content_tv_right);
                    convertView.setTag(mHolderTv);
                } else {
                    mHolderTv = (ViewHolderTv) convertView.getTag();
                }
                mHolderTv.mTextLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                String mStrValue = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                // The title is compared to choose the formatting. For example, title 原价 with value
                // "120" shows "120元", while an empty value stays empty rather than showing a bare
                // 元.
                if (ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("现价") | ComFunc.Obj2Str(mDataList.get(position).get("title")).equals("原价")) {
                    mHolderTv.mTextRight.setText(mStrValue.isEmpty() ? "" : mStrValue + "元");
                } else {
                    mHolderTv.mTextRight.setText(mStrValue);
                }
                break;
            // 分割栏
            case TYPE_INDEX:
                if (convertView == null) {
                    mHolderIndex = new ViewHolderIndex();
                    convertView = mInflater.inflate(R.layout.listlay_minestate_index, null);
                    mHolderIndex.mView = convertView.findViewById(R.id.listlay_minestaste_indexview);
                    convertView.setTag(mHolderIndex);
                } else {
                    mHolderIndex = (ViewHolderIndex) convertView.getTag();
                }
                // Visibility is set on every bind, so a recycled divider always shows its view.
                mHolderIndex.mView.setVisibility(View.VISIBLE);
                break;
            // 左右官能团文字内容
            case TYPE_CONTENT:
                if (convertView == null) {
                    mHolderContent = new ViewHolderContent();
                    convertView = mInflater.inflate(R.layout.listlay_product_center_new_content, null);
                    mHolderContent.mTextTitle = (TextView) convertView.findViewById(R.id.listlay_product_center_new_content_tv_title);
                    mHolderContent.mTextContent = (TextView) convertView.findViewById(R.id.listlay_product_center_new_content_tv_content);
                    convertView.setTag(mHolderContent);
                } else {
                    mHolderContent = (ViewHolderContent) convertView.getTag();
                }

                mHolderContent.mTextTitle.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                mHolderContent.mTextContent.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                break;

            // 选择按钮
            case TYPE_SEL:
                if (convertView == null) {
                    mHolderSel = new ViewHolderSel();
                    convertView = mInflater.inflate(R.layout.listlay_product_center_new_sel, null);
                    mHolderSel.mCheckBox = (CheckBox) convertView.findViewById(R.id.listlay_product_center_new_sel);
                    convertView.setTag(mHolderSel);
                } else {
                    mHolderSel = (ViewHolderSel) convertView.getTag();
                }
                // A new listener is attached on every bind. That way the callback reports the
                // position of the row now shown, not the row the recycled view was first created
                // for.
                mHolderSel.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mOnChecboxListener != null) {
                            // The position is the adapter index, which the listener can use to
                            // find the matching map in the list it supplied.
                            mOnChecboxListener.onCheckedChangedState(isChecked, position);
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holder for label/value rows.
     */
    class ViewHolderTv {
        TextView mTextLeft;
        TextView mTextRight;
    }

    /**
     * Holder for divider rows.
     */
    class ViewHolderIndex {
        View mView;
    }

    /**
     * Holder for title/content rows.
     */
    class ViewHolderContent {
        TextView mTextTitle;
        TextView mTextContent;
    }

    /**
     * Holder for checkbox rows.
     */
    class ViewHolderSel {
        CheckBox mCheckBox;
    }

    /**
     * Callback for checkbox rows; isChecked is passed as a boxed Boolean, together with the row's
     * adapter position.
     */
    public interface OnChecboxListener {
        void onCheckedChangedState(Boolean isChecked, int position);
    }


}
