/*
 * Shows a list of strings in a centered popup and reports the tapped row's position through a
 * SimplePositionListener. setupPop builds a fresh PopupWindow for the given activity and sizes its
 * scroll area from the row count and screen height. It also registers a lifecycle callback that
 * drops every stored reference when that activity is destroyed. showPop dims the activity window
 * through ComFunc and shows the popup, and the dismiss listener undoes the dimming.
 */
package com.belmevik.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmevik.adapter.HolderAdapter;
import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimplePositionListener;
import com.belmevik.userapp.R;

import java.util.List;

/**
 * One shared instance per process. Each setupPop replaces the activity, window and listener, so
 * setupPop must run before every showPop. The last activity stays referenced until it is destroyed.
 */
public class PopBxSel {
    private static PopBxSel instance = null;
    private Activity myActivity;
    private View popupWindowView;
    private PopupWindow popupWindow;
    private SimplePositionListener mSimplePositionListener;
    private Application.ActivityLifecycleCallbacks releaseCallbacks;
    /**
     * Screen height in pixels from the activity's default display, refreshed on each setupPop; it
     * is -1 before the first one.
     */
    private int screenHeight = -1;

    public static PopBxSel getInstance() {
        if (instance == null) {
            instance = new PopBxSel();
        }
        return instance;
    }


    public void setupPop(Activity activity, List<String> mData, SimplePositionListener simplePositionListener) {
        // A null activity leaves the previous activity, popup and listener in place.
        if (activity == null)
            return;

        // Unregistering happens before myActivity is replaced, so the old callbacks are removed
        // through the activity they were registered with and repeated setups do not add up
        // callback objects.
        if (releaseCallbacks != null) {
            myActivity.getApplication().unregisterActivityLifecycleCallbacks(releaseCallbacks);
        }

        mSimplePositionListener = simplePositionListener;

        myActivity = activity;
        releaseCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // Identity check: only the destruction of the activity from the latest setupPop
                // clears the state, and other activities going away leave it alone.
                if (a == myActivity) {
                    release();
                }
            }
        };
        myActivity.getApplication().registerActivityLifecycleCallbacks(releaseCallbacks);
        Display display = myActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenHeight = point.y;
        popupWindowView = ((LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_sel_bxcom_list, null);
        popupWindow = new PopupWindow(popupWindowView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the background level that showPop lowered to 0.7, whichever way the
                // popup is closed.
                ComFunc.setWindowBackground(myActivity, 1f);
            }
        });

        popupWindow.setAnimationStyle(R.style.popupAnimation);
        RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_sel_bxcom_list_rlay);
        // scale is pixels per dp, so each row counts as 60 dp plus 0.5 px. Example: with density
        // 2.0 and a 1920 px screen, a row is 120.5 px and the cap is 1920 / 3 * 2 = 1280. Ten rows
        // (1205 px) wrap their content, while eleven (1325.5 px) are held at 1280. Integer
        // division rounds first, so a 1000 px screen caps at 333 * 2 = 666.
        float scale = myActivity.getResources().getDisplayMetrics().density;
        ScrollView scrollView = (ScrollView) popupWindowView.findViewById(R.id.pop_sel_bxcom_list_scrollview);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // cap the list height at two thirds of the screen
        if ((scale * 60 + 0.5f) * mData.size() > screenHeight / 3 * 2) {
            params.height = screenHeight / 3 * 2;
        } else {
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(params);
        // Outside touches were turned off above, so taps on the pop_sel_bxcom_list_rlay layout are
        // what close the popup.
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_sel_bxcom_list_listview);
        PoPAdapter adapter = new PoPAdapter(myActivity, mData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the tapped row's position goes to the listener;
                // without a listener a tap only closes it.
                popupWindow.dismiss();
                if (mSimplePositionListener != null) {
                    mSimplePositionListener.run(position);
                }
            }
        });

    }

    /**
     * Clears every reference so the destroyed activity and its views can be collected; a later
     * showPop needs a new setupPop first.
     */
    private void release() {
        myActivity.getApplication().unregisterActivityLifecycleCallbacks(releaseCallbacks);
        releaseCallbacks = null;
        myActivity = null;
        popupWindowView = null;
        popupWindow = null;
        mSimplePositionListener = null;
    }

    public void showPop(View v) {

        // Lowered here and set back to 1 by the dismiss listener registered in setupPop.
        ComFunc.setWindowBackground(myActivity, 0.7f);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * Supplies the HolderAdapter hooks: a row layout per item, a holder with the row's TextView,
     * and binding that puts the item string into it.
     */
    private class PoPAdapter extends HolderAdapter<String, ViewHolder> {// 适配器

        public PoPAdapter(Context context, List<String> listData) {
            super(context, listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, String s, int position) {//listview的布局style文件
            return layoutInflater.inflate(R.layout.pop_preinsu_list_item, null);
        }

        @Override
        public ViewHolder buildHolder(View convertView, String s, int position) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvBxCom = (TextView) convertView.findViewById(R.id.pop_preinsu_list_item_tv);
            return viewHolder;
        }

        @Override
        public void bindViewDatas(ViewHolder holder, String s, int position) {
            holder.tvBxCom.setText(s);
        }
    }

    private static class ViewHolder {
        TextView tvBxCom;
    }

}
