/*
 * Renders selectable option rows, each one a map with a check state, a title, a value and an
 * optional count toggle. getView reuses a tagged holder, and setupView reads "isCheck" once,
 * treating a missing flag as unchecked. It then passes the flag to four setup steps: the check
 * button, the title, the value and the count. Taps do not change the data here; they report the
 * row position to one of three listeners supplied by the caller, and each listener may be null.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpSalesInsuPkg extends BaseAdapter
{
    /**
     * Row maps, kept by reference to the caller's list. A null list yields no rows.
     */
    List<Map<String, Object>> mDataList = null;
    LayoutInflater mInflater;
    Context mContext;   // Context

    /*
     * 點擊事件
     */
    SimpleTouchListener myCheckListener = null;
    /**
     * Receives the position when the value text of a checked row whose "isValue" is true is
     * tapped.
     */
    SimpleTouchListener myValueListener = null;
    /**
     * Receives the position when the count button of a checked row is tapped.
     */
    SimpleTouchListener myCountListener = null;

    /*
     * 後備字串
     */
    String[] appendStr = {"", "", "万", "", "万", "万/座", "", "", "", ""};

    public AdpSalesInsuPkg(
            Context context,
            List<Map<String, Object>> datas,
            SimpleTouchListener checkListener,
            SimpleTouchListener valueListener,
            SimpleTouchListener countListener)
    {
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = datas;
        this.mContext = context;
        myCheckListener = checkListener;
        myValueListener = valueListener;
        myCountListener = countListener;
    }

    @Override
    public int getCount()
    {
        return ((mDataList == null) ? 0 : mDataList.size());
    }

    @Override
    public Object getItem(int position) {
        return ((mDataList == null) ? null : mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;

        // A recycled view already carries its holder in its tag, so the lookups by id run only for
        // new views.
        if (view == null) {
            holder = new ViewHolder();
            view = this.mInflater.inflate(R.layout.listlay_sales_insu_pkg, null);
            holder.mTextTitle = (TextView) view.findViewById(R.id.listlay_sales_insu_pkg_tv_title);
            holder.mTextValue = (TextView) view.findViewById(R.id.listlay_sales_insu_pkg_tv_value);
            holder.mIbtnCheck = (ImageButton) view.findViewById(R.id.listlay_sales_insu_pkg_ibtn_check);
            holder.mBtnCount = (Button) view.findViewById(R.id.listlay_sales_insu_pkg_btn_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All bindings run on each call, so a recycled row keeps no state from the row it showed
        // before.
        setupView(holder, position);
        return view;
    }

    private class ViewHolder
    {
        TextView mTextTitle;
        TextView mTextValue;
        ImageButton mIbtnCheck;
        Button mBtnCount;
    }


    /**
     * @param holder view容器
     * @param position 當前項
     */
    private void setupView(final AdpSalesInsuPkg.ViewHolder holder, final int position)
    {
        // The cast requires "isCheck" to be a Boolean or absent; absent counts as unchecked.
        Boolean isCheck = (Boolean) mDataList.get(position).get("isCheck");
        if (isCheck == null) {
            isCheck = false;
        }

        setupCheckView(holder, position, isCheck);
        setupTitleView(holder, position, isCheck);
        setupValueView(holder, position, isCheck);
        setupCountView(holder, position, isCheck);
    }


    /**
     * 勾選框顯示及點擊事件
     * @param holder view容器
     * @param position 當前項
     * @param isCheck 是否cehck
     */
    private void setupCheckView(AdpSalesInsuPkg.ViewHolder holder, final int position, boolean isCheck)
    {
        holder.mIbtnCheck.setImageResource(isCheck ? R.drawable.btn_sales_insu_pkg_check : R.drawable.btn_sales_insu_pkg_uncheck);

        // With no listener the click handler is cleared, so a recycled button stops reporting the
        // row it showed earlier.
        if (myCheckListener != null) {
            holder.mIbtnCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    myCheckListener.onItemTouch(position);
                }
            });
        } else {
            holder.mIbtnCheck.setOnClickListener(null);
        }
    }


    /**
     * 標題顯示
     * @param holder view容器
     * @param position 當前項
     * @param isCheck 是否cehck
     */
    private void setupTitleView(AdpSalesInsuPkg.ViewHolder holder, final int position, boolean isCheck)
    {
        Map<String, Object> tempMap = mDataList.get(position);
        holder.mTextTitle.setText(ComFunc.Obj2Str(tempMap.get("title")));

        // Checked rows get a black title and unchecked rows the inactive colour.
        holder.mTextTitle.setTextColor(isCheck ? mContext.getResources().getColor(R.color.color_black) : mContext.getResources().getColor(R.color.color_unactive));
    }


    /**
     * 值顯示及點擊事件
     * @param holder view容器
     * @param position 當前項
     * @param isCheck 是否cehck
     */
    private void setupValueView(AdpSalesInsuPkg.ViewHolder holder, final int position, boolean isCheck)
    {
        // The value text is shown only for checked rows. Unchecked rows hide it and leave its
        // colour and listener as they were.
        if (isCheck) {
            Map<String, Object> tempMap = mDataList.get(position);
            holder.mTextValue.setVisibility(View.VISIBLE);
            Boolean isValue = (Boolean) tempMap.get("isValue");

            String valueStr = ComFunc.Obj2Str(tempMap.get("value"));
            if (valueStr.isEmpty()) {    // 若值為空，則使用後備值
                valueStr = ComFunc.Obj2Str(tempMap.get("defalue"));
            }

            // The suffix is chosen by row position from the ten-entry appendStr table; for
            // example, a value "50" at row 2 shows as "50万", and the same value at row 5 shows as
            // "50万/座".
            holder.mTextValue.setText(valueStr + appendStr[position]);
            
            // Only an explicit true makes the value tappable, with the active colour, a selector
            // icon and the value listener. False or missing gives black text with no icon and no
            // click.
            if (isValue != null && isValue) {
                holder.mTextValue.setTextColor(mContext.getResources().getColor(R.color.color_active));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.btn_sales_insu_pkg_sel);
                if (drawable != null) {
                    // Fixed bounds of 24 by 24 px are needed, because setCompoundDrawables draws
                    // nothing without bounds.
                    drawable.setBounds(0, 0, 24, 24);
                }
                holder.mTextValue.setCompoundDrawables(null, null, drawable, null);

                if (myValueListener != null) {
                    holder.mTextValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myValueListener.onItemTouch(position);
                        }
                    });
                } else {
                    holder.mTextValue.setOnClickListener(null);
                }
            }
            else {
                holder.mTextValue.setTextColor(mContext.getResources().getColor(R.color.color_black));
                holder.mTextValue.setCompoundDrawables(null, null, null ,null);
                holder.mTextValue.setOnClickListener(null);
            }
        }
        else {
            holder.mTextValue.setVisibility(View.GONE);
        }
    }


    /**
     * 座數顯示
     * @param holder view容器
     * @param position 當前項
     * @param isCheck 是否cehck
     */
    private void setupCountView(AdpSalesInsuPkg.ViewHolder holder, final int position, boolean isCheck)
    {
        if (isCheck) {
            // A missing "isCount" hides the button. True or false shows it, with the active or the
            // inactive background.
            Boolean isCount = (Boolean) mDataList.get(position).get("isCount");

            if (isCount == null) {
                holder.mBtnCount.setVisibility(View.GONE);
            } else {
                holder.mBtnCount.setVisibility(View.VISIBLE);

                holder.mBtnCount.setBackgroundResource(isCount ?
                        R.drawable.shape_sales_insu_pkg_bg_active : R.drawable.shape_sales_insu_pkg_bg_unactive);

                if (myCountListener != null) {
                    holder.mBtnCount.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            myCountListener.onItemTouch(position);
                        }
                    });
                } else {
                    holder.mBtnCount.setOnClickListener(null);
                }
            }
        }
        else {
            holder.mBtnCount.setVisibility(View.GONE);
        }
    }
}
