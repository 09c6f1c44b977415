/*
 * Shows a caller-supplied list in a centred popup and hands back the tapped row's position and its
 * "text" value. setupPop creates the PopupWindow that setPopupWindow shows, so it must run first.
 * The choice goes to the listener set through setOnItemClickListenerResult. The host activity is
 * dimmed while the popup is open and restored on dismiss.
 */
package com.belmevik.general;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class PopSelectData {
    private Activity myActivity;

    private PopupWindow popupWindow;

    /**
     * This holds the caller's list itself. The adapter and the click handler both read it by the
     * positions shown.
     */
    private List<Map<String,Object>> mDataList;

    public interface SimlpeOnItemClickListener{
        public void OnItemClickListener(int position,String text);
    }

    private SimlpeOnItemClickListener mSimlpeOnItemClickListener = null;

    /**
     * Each call inflates a new popup and replaces the previous one. Every row needs a "text"
     * entry, the only key the adapter binds and the value reported.
     */
    public void setupPop(Activity activity, List<Map<String,Object>> DataList){
        this.myActivity = activity;
        this.mDataList = DataList;

        LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(myActivity.LAYOUT_INFLATER_SERVICE);
        final View popupWindowView = inflater.inflate(R.layout.pop_new_preinsu_list, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });
        //设置出现和消失的样式
        popupWindow.setAnimationStyle(R.style.popupAnimation);


        final ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_new_preinsu_list_listview);


        if(listView!=null){
            SimpleAdapter adapter = new SimpleAdapter(myActivity,mDataList,R.layout.pop_preinsu_list_item,
                    new String[]{"text"},
                    new int[]{R.id.pop_preinsu_list_item_tv});
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a listener, a row tap does nothing and the popup stays open. With
                    // one, the popup closes first and then reports, for example, position 2 and
                    // that row's text.
                    if(mSimlpeOnItemClickListener!=null){
                        popupWindow.dismiss();
                        mSimlpeOnItemClickListener.OnItemClickListener(position, ComFunc.Obj2Str(mDataList.get(position).get("text")));
                    }
                }
            });
        }
    }

    /**
     * Centres the popup over the given view's window and dims the activity to 0.7 alpha.
     */
    public void setPopupWindow(View view){
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        setWindowBackground(0.7f);
    }

    /**
     * Exactly 1f clears dim-behind, and any other alpha sets it.
     */
    private void setWindowBackground(float alpha){
        WindowManager.LayoutParams lp = myActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        if(alpha == 1f){
            myActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }else {
            myActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        myActivity.getWindow().setAttributes(lp);
    }

    public void setOnItemClickListenerResult(SimlpeOnItemClickListener simlpeOnItemClickListener){
        this.mSimlpeOnItemClickListener = simlpeOnItemClickListener;
    }
}
