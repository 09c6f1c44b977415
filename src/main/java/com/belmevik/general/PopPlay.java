/*
 * Offers a popup with three payment choices and reports the chosen index when the pay button is
 * tapped. The constructor builds the whole popup. Callers register a listener with
 * onPlayClickListener and open the popup with popShow. payFlag is the only selection state: a row
 * tap stores its position, and setListData rebuilds mDataList in place so the shared SimpleAdapter
 * redraws the check marks. While the popup is shown, the host window is dimmed, and the dismiss
 * listener restores it.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopPlay {
    Activity myActivity;
    /**
     * Index into orderPayList of the selected row. It starts at 0, so the first option is
     * preselected, and it is the value the pay button reports.
     */
    int payFlag = 0;

    /**
     * The SimpleAdapter keeps this list, so it is refilled in place rather than replaced.
     */
    List<Map<String,Object>> mDataList = new ArrayList<>();

    private PopupWindow popupWindow;

    public interface SimplePlayBtnClickListener{
        public void onPlayBtnClickListener(int payFlag);
    }

    SimplePlayBtnClickListener mSimplePlayBtnClickListener = null;

    /**
     * The order here fixes the index reported to the listener: 0, 1 and 2 as listed.
     */
    private OrderPayUnit orderPayList[] = {
            new OrderPayUnit("拥有支付宝账号用户","支付宝",R.drawable.img_insurance_alipay),
            new OrderPayUnit("推荐安装微信5.0以上用户","微信支付",R.drawable.img_insurance_wechat),
            new OrderPayUnit("支持银行卡信用卡快捷支付","银行卡支付",R.drawable.img_insurance_bankcard),
    };

    class OrderPayUnit{
        String mPrompt;
        String mPay;
        int mIcon;
        public OrderPayUnit(String Prompt,String Pay,int Icon) {
            this.mPrompt = Prompt;
            this.mPay = Pay;
            this.mIcon = Icon;
        }

        /**
         * These keys match the adapter's from-array in setupPop; "Select" is added later by
         * setListData.
         */
        public Map<String,Object> getMapData() {
            Map<String,Object> tempSet = new HashMap<>();
            tempSet.put("Icon",mIcon);
            tempSet.put("Pay",mPay);
            tempSet.put("Prompt",mPrompt);

            return tempSet;
        }
    }

    public PopPlay(Activity activity){
        this.myActivity = activity;
        setupPop();
    }

    /**
     * The popup is focusable and does not close on outside touches. A tap on the root layout
     * closes it, a row tap moves the selection, and the bottom button closes it and reports the
     * choice.
     */
    private void setupPop(){
        LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(myActivity.LAYOUT_INFLATER_SERVICE);
        final View popupWindowView = inflater.inflate(R.layout.pop_order_play_list, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal path, so the dim set by popShow is undone.
                setWindowBackground(1f);
            }
        });
        //设置出现和消失的样式
        popupWindow.setAnimationStyle(R.style.popupAnimation);

        final RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_order_play_list_rlay);
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final ListView listView = (ListView)popupWindowView.findViewById(R.id.pop_order_play_list_listview);


        if(listView!=null){
            setListData();

            final SimpleAdapter adapter = new SimpleAdapter(myActivity,mDataList,R.layout.listlay_insurance_pay_item,
                    new String[]{"Icon","Pay","Prompt","Select"},
                    new int[]{R.id.listlay_insurance_pay_item_img_icn,R.id.listlay_insurance_pay_item_tv_pay,R.id.listlay_insurance_pay_item_tv_prompt,R.id.listlay_insurance_pay_item_ibtn_check});

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only records the choice; nothing is reported until the pay button is tapped.
                    payFlag = position;

                    setListData();

                    adapter.notifyDataSetChanged();

                }
            });
        }

        final Button playBtn = (Button) popupWindowView.findViewById(R.id.pop_order_play_list_btn_bottom);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, then reports payFlag. With no listener registered, the
                // tap only closes the popup.
                popupWindow.dismiss();
                if(mSimplePlayBtnClickListener!=null){
                    mSimplePlayBtnClickListener.onPlayBtnClickListener(payFlag);
                }
            }
        });
    }

    /**
     * Rebuilds every row, then gives each a "Select" drawable: the check icon where the index
     * equals payFlag and the unchecked icon elsewhere. For example, payFlag 2 marks rows 0 and 1
     * unchecked and row 2 checked.
     */
    private void setListData(){
        if(!mDataList.isEmpty()){
            mDataList.clear();
        }

        for(OrderPayUnit payUnit : orderPayList){
            mDataList.add(payUnit.getMapData());
        }

        for (int i = 0; i < orderPayList.length; i++) {
            mDataList.get(i).put("Select",  i == payFlag ? R.drawable.btn_insurance_pay_check : R.drawable.btn_insurance_uncheck);
        }
    }

    /**
     * Exactly 1f clears dim-behind, and any other alpha sets it. So popShow's 0.7 dims the window,
     * and the dismiss listener's 1f restores it.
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

    public void popShow(View view){
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        setWindowBackground(0.7f);
    }

    public void onPlayClickListener(SimplePlayBtnClickListener simplePlayBtnClickListener){
        this.mSimplePlayBtnClickListener = simplePlayBtnClickListener;
    }

}
