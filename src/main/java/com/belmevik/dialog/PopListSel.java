/*
 * Shows a full-screen popup list at the bottom of an activity. Each row comes from a map with a
 * "text" entry and a "color" entry that holds a color resource id. The constructor creates the
 * PopupWindow and wires the list, the outside view and the dismiss listener; showAsBottom dims the
 * activity window and shows the popup. Every dismissal restores the window and then runs the
 * optional after-dismiss listener.
 */
package com.belmevik.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopListSel {
    /**
     * Replaced by the constructor's list, which the adapter reads directly; a null list shows no
     * rows.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    PopupWindow popWindow = null;
    View contentView = null;
    SimpleTouchListener mTouchListener = null;
    Activity mActivity;
    SimpleFuncListener mAfterDismissListener;

    public PopListSel(Activity activity, List<Map<String, Object>> dataList, SimpleTouchListener touchListener, SimpleFuncListener afterDimissListener) {
        mActivity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pop_list_sel, null);
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mDataList = dataList;
        mTouchListener = touchListener;
        mAfterDismissListener = afterDimissListener;
        init();
    }


    private void init() {
        ListView listView = (ListView) contentView.findViewById(R.id.pop_list_sel_lv);
        View outside = contentView.findViewById(R.id.pop_list_sel_outside);
        listView.setAdapter(new ListSelAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the position is reported; with a null touch
                // listener a tap only closes it.
                popWindow.dismiss();
                if (mTouchListener != null) {
                    mTouchListener.onItemTouch(position);
                }
            }
        });
        //set the listener to change the alpha
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
                if (mAfterDismissListener != null) {
                    mAfterDismissListener.run();
                }
            }
        });
        // Taps on the pop_list_sel_outside view close the popup without reporting a position.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * Background and outside-touch settings are applied on each call, then the activity window is
     * dimmed to 0.7 before the popup appears at the bottom.
     */
    public void showAsBottom() {
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        //set the alpha
        setWindowBackground(0.7f);
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popWindow.setAnimationStyle(R.style.popupAnimation);
    }

    /**
     * Sets the alpha of the whole activity window and toggles FLAG_DIM_BEHIND: exactly 1 clears
     * the flag, and any other value adds it. Example: showAsBottom passes 0.7, giving alpha 0.7
     * with dimming on; the dismiss listener passes 1f, giving alpha 1 with dimming off.
     */
    private void setWindowBackground(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mActivity.getWindow().setAttributes(lp);
    }


    class ListSelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row view when one is given and inflates against the parent only
            // for new rows.
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.pop_preinsu_list_item, viewGroup, false);
            }

            TextView text = (TextView) view.findViewById(R.id.pop_preinsu_list_item_tv);
            text.setText(ComFunc.Obj2Str(mDataList.get(i).get("text")));
            // The "color" value is resolved as a color resource id through the activity's
            // resources, so it must name a defined color.
            text.setTextColor(mActivity.getResources().getColor(ComFunc.Obj2Int(mDataList.get(i).get("color"))));
            return view;
        }
    }

    public static class PopListUnit {
        Integer mTextColor;
        String mText;

        public void setmTextColor(Integer mTextColor) {
            this.mTextColor = mTextColor;
        }

        public PopListUnit(Integer textColor, String text) {
            mTextColor = textColor;
            mText = text;
        }

        /**
         * Produces exactly the "color" and "text" keys that ListSelAdapter reads, so a list built
         * from these units renders as is.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("color", mTextColor);
            tempMap.put("text", mText);
            return tempMap;
        }
    }
}
