/*
 * Shows a list popup as a drop-down under an anchor view and reports the tapped row's position to
 * a SimpleTouchListener. Rows come from maps with a "text" entry and an optional "image" entry
 * holding a drawable resource id, and PopWinUnit builds such maps. The constructor inflates the
 * layout, creates a wrap-content focusable PopupWindow and wires the list. Either show method then
 * displays it.
 */
package com.belmevik.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopSelWin {

    /**
     * Replaced by the constructor's list; the adapter reads it directly and treats null as empty.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    Context mContext = null;
    PopupWindow popWindow = null;
    View contentView = null;
    SimpleTouchListener mTouchListener = null;


    public PopSelWin(Context context, List<Map<String, Object>> dataList, SimpleTouchListener touchListener) {
        super();
        mContext = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pop_sel_win, null);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDataList = dataList;
        mTouchListener = touchListener;
        init();

    }


    private void init() {
        ListView listView = (ListView) contentView.findViewById(R.id.dlg_pop_sel_win_listview);
        listView.setAdapter(new AdpPopWin());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the position is handed on.
                popWindow.dismiss();
                mTouchListener.onItemTouch(position);

            }
        });
    }

    /**
     * Drops down below the bottom-left corner of parentView; the overload adds pixel offsets to
     * that position.
     */
    public void show(View parentView) {
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(parentView);
    }

    public void show(View parentView, int offsetX, int offsetY) {
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(parentView, offsetX, offsetY);
    }


    private class AdpPopWin extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList == null ? new HashMap<>() : mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder stored as the view's tag, and recycled rows take it back
            // from the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pop_sel_win_item, null);
                holder = new ViewHolder();
                holder.imgLLay = (LinearLayout) convertView.findViewById(R.id.dlg_pop_sel_win_item_img_llay);
                holder.img = (ImageView) convertView.findViewById(R.id.dlg_pop_sel_win_item_img);
                holder.tv = (TextView) convertView.findViewById(R.id.dlg_pop_sel_win_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object imgId = mDataList.get(position).get("image");
            // Only an Integer counts as an image resource; null, a missing key or any other type
            // hides the image container. Hiding is needed because row views are recycled, and a
            // reused row that once showed an image would otherwise keep it. Example:
            // PopWinUnit(null, "Exit") yields image=null, so its row shows text only.
            if (imgId instanceof Integer) {
                holder.img.setImageResource((Integer) imgId);
                holder.imgLLay.setVisibility(View.VISIBLE);
            } else {
                holder.imgLLay.setVisibility(View.GONE);
            }
            holder.tv.setText(ComFunc.Obj2Str(mDataList.get(position).get("text")));
            return convertView;
        }

        class ViewHolder {
            LinearLayout imgLLay;
            ImageView img;
            TextView tv;
        }
    }

    public static class PopWinUnit {
        Integer mImg;
        String mText;

        public String getmText() {
            return mText;
        }

        public void setmImg(Integer mImg) {
            this.mImg = mImg;
        }

        public PopWinUnit(Integer img, String text) {
            mImg = img;
            mText = text;
        }

        /**
         * Puts the image id, which may be null, under "image" and the text under "text", matching
         * what the adapter reads.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("image", mImg);
            tempMap.put("text", mText);
            return tempMap;
        }
    }
}
