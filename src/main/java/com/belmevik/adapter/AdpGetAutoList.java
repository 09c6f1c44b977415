/*
 * Backs a list of saved vehicles in which each row sits in a horizontal scroll view and can be
 * slid sideways to reveal a delete action. Each row shows a plate number, model text and a logo,
 * plus a button for marking the car as default. Taps on the left area, the delete text and the
 * default button are passed back by position to the listeners given at construction. The shared
 * field view remembers the last row touched. A new touch first scrolls that row shut, and then the
 * touched row snaps open or closed depending on how far it was dragged. When a nonzero width is
 * given, each row's scrolled content is fixed to that width.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpGetAutoList extends BaseAdapter {
    /**
     * Each listener receives the row position. The four-argument constructor leaves
     * mySelectListener unset.
     */
    SimpleTouchListener myDetailListener = null;
    SimpleTouchListener myDeleteListener = null;
    SimpleTouchListener mySelectListener = null;
    Context mContext = null;
    List<Map<String, Object>> mDataList = null;
    LayoutInflater mInflater = null;
    /**
     * Last row view whose touch was handled. It is shared by all rows, so a touch on any row can
     * close the previously touched one.
     */
    View view;
    /**
     * Width in pixels for each row's scrolled content; 0 keeps the width from the layout.
     */
    int mWidth = 0;

    public AdpGetAutoList(Context context, List<Map<String, Object>> dataList, SimpleTouchListener detailListener, SimpleTouchListener deleteListener){
        this.mDataList = dataList;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.myDetailListener = detailListener;
        this.myDeleteListener = deleteListener;
    }

    public AdpGetAutoList(Context context, List<Map<String, Object>> dataList, SimpleTouchListener detailListener, SimpleTouchListener deleteListener, SimpleTouchListener selectListener, int width){
        this.mContext = context;
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
        this.myDetailListener = detailListener;
        this.myDeleteListener = deleteListener;
        this.mySelectListener = selectListener;
        this.mWidth = width;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listlay_get_auto_list_item,parent,false);
            holder.horScrollView = (HorizontalScrollView)convertView.findViewById(R.id.listlay_get_auto_list_item_scroll);
            holder.rLayView = (RelativeLayout) convertView.findViewById(R.id.listlay_get_auto_list_item_rlay);
            holder.rlayViewLeft = (RelativeLayout)convertView.findViewById(R.id.listlay_get_auto_list_item_left_rlay);
            holder.imageLogo = (ImageView) convertView.findViewById(R.id.listlay_get_auto_list_item_img_left);
            holder.textModel = (TextView) convertView.findViewById(R.id.listlay_get_auto_list_item_tv_top);
            holder.textRemark = (TextView) convertView.findViewById(R.id.listlay_get_auto_list_item_tv_bottom);
            holder.textDelete = (TextView) convertView.findViewById(R.id.listlay_get_auto_list_item_tv_delete);
            holder.defaultSelect = (TextView) convertView.findViewById(R.id.listlay_get_auto_list_item_img_right);
            if(this.mWidth != 0) {
                // The cast requires rLayView to sit inside a LinearLayout in the item layout. The
                // width is applied only at inflation, and recycled rows keep it.
                LinearLayout.LayoutParams LLayParams = (LinearLayout.LayoutParams) holder.rLayView.getLayoutParams();
                LLayParams.width = this.mWidth;
                holder.rLayView.setLayoutParams(LLayParams);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Binding runs on every call, recycled or not, so the click listeners capture the current
        // position.
        this.setupItemView(holder,position);
        // A new touch listener replaces the previous one on each bind. It reads the row's holder
        // from the tag of the touched view.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean retVal = false;
                switch (event.getAction()) {
                    // There is no break, so a down event closes the previously touched row and
                    // then falls into the up handling below.
                    case MotionEvent.ACTION_DOWN:
                        if (view != null){
                            ViewHolder viewHolder = (ViewHolder) view.getTag();
                            viewHolder.horScrollView.smoothScrollTo(0, 0);
                        }
                    // Snaps the touched row using half the delete width. With a 120-pixel delete
                    // action, a scroll of 50 closes the row (50 < 60) and a scroll of 70 opens it
                    // fully to 120. Down and up return true; any other action, such as a move,
                    // returns false.
                    case MotionEvent.ACTION_UP:
                        ViewHolder viewHolder = (ViewHolder) v.getTag();
                        // Remembered so that the next down event on any row can close this one.
                        view = v;
                        int scrollX = viewHolder.horScrollView.getScrollX();
                        int actionW = viewHolder.textDelete.getWidth();
                        if (scrollX < actionW / 2) {
                            viewHolder.horScrollView.smoothScrollTo(0, 0);
                        } else {
                            viewHolder.horScrollView.smoothScrollTo(actionW, 0);
                        }
                        retVal = true;
                }
                return retVal;
            }
        });
        // A recycled view may still be scrolled open from the row it showed before, so it is reset
        // instantly, without animation.
        if (holder.horScrollView.getScrollX() != 0) {
            holder.horScrollView.scrollTo(0, 0);
        }
        return convertView;
    }

    /**
     * Fills one row from the map at position and wires its three click targets to the listeners,
     * each with that position.
     */
    private void setupItemView(ViewHolder holder, int position) {
        if(holder != null) {
            Map<String, Object> tempSet = mDataList.get(position);
            holder.rlayViewLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDetailListener.onItemTouch(position);
                }
            });
            holder.textModel.setText(ComFunc.Obj2Str(tempSet.get("LPN")));
            holder.textRemark.setText(ComFunc.Obj2Str(tempSet.get("ModelInfo")));
            // The logo entry must be an Integer drawable resource id: any other type throws
            // ClassCastException, and a missing entry fails on unboxing.
            holder.imageLogo.setImageResource((Integer) tempSet.get("logo"));
            // Only an IsDefault of exactly "1" counts as the default. That row's button is
            // disabled, greyed out and labelled as already default, while any other value enables
            // it with a white "default" label.
            if(TextUtils.equals(ComFunc.Obj2Str(tempSet.get("IsDefault")),"1")){
                holder.defaultSelect.setEnabled(false);
                holder.defaultSelect.setText("已默认");
                holder.defaultSelect.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
                holder.defaultSelect.setBackgroundResource(R.drawable.shape_sales_insu_pkg_bg_unactive);
            }else{
                holder.defaultSelect.setEnabled(true);
                holder.defaultSelect.setText("默认");
                holder.defaultSelect.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.defaultSelect.setBackgroundResource(R.drawable.shape_sales_insu_pkg_bg_active);
            }
            holder.textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDeleteListener.onItemTouch(position);
                }
            });
            holder.defaultSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mySelectListener.onItemTouch(position);
                }
            });
        }
    }

    /**
     * Caches one row's child views. The tag lets the touch listener reach the scroll view and
     * delete text of whichever row was touched.
     */
    class ViewHolder{
        HorizontalScrollView horScrollView = null;
        RelativeLayout rLayView = null;//滚动父窗口
        RelativeLayout rlayViewLeft = null;
        ImageView imageLogo = null;
        TextView textModel = null;
        TextView textRemark = null;
        TextView textDelete = null;
        TextView defaultSelect = null;
    }
}
