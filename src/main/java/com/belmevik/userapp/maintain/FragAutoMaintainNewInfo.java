/*
 * Form fragment for adding a maintenance record, with rows defined by the MaintainNewInfoData
 * table and copied as maps into mDataList. Tapping a row dispatches on its "type": a date picker
 * writes the value directly, while text and number rows open ActGeneralEditText, whose result
 * comes back through the callback registered on the host in onAttach. On start, getLpn asks
 * "oalapp_getUserAuto" for the user's plate and fills row 0. The host's title action checks that
 * every keyed row has a value, then posts all of them as "oalapp_NewBy"; success switches the host
 * to view type 0.
 */
package com.belmevik.userapp.maintain;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belmevik.adapter.AdpAutoMaintaintain;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgDatePicker;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAutoMaintainNewInfo extends Fragment {

    /**
     * Row type codes held in each map's "type"; setSwitchType handles 0 to 2, so TYPE_SEL rows and
     * the -1 separator do nothing when tapped.
     */
    private static final int TYPE_TIME = 0;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_NUM = 2;
    private static final int TYPE_SEL = 3;

    private SwipeRefreshLayout mSwip;
    private ListView mListview;
    /**
     * Filled once in setListview in table order, so index i matches MaintainNewInfoData[i], which
     * updataListView relies on.
     */
    List<Map<String,Object>> mDataList = new ArrayList<>();
    ActAutoMaintain mActivity = null;

    public FragAutoMaintainNewInfo() {

    }

    public static FragAutoMaintainNewInfo newInstance() {
        return (new FragAutoMaintainNewInfo());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_auto_maintain_new_info, container, false);
        mListview = (ListView) view.findViewById(R.id.frag_auto_maintain_new_info_listview);
        mSwip = (SwipeRefreshLayout) view.findViewById(R.id.frag_auto_maintain_new_info_swip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // getLpn runs first, but its reply is handled by a later UI-thread callback, so by then
        // setListview has filled row 0 and set the adapter.
        getLpn();
        setListview();
        setFragTitleListener();
    }

    private void setFragTitleListener(){

        mActivity.setTitleListener(new SimpleFuncListener() {
            @Override
            public void run() {

                // Rows with an empty key (the separator) are skipped; any keyed row with an empty
                // value stops submission with a prompt naming its title. For example, a blank
                // Mileage row blocks the post.
                for(Map<String,Object> dataSet : mDataList) {

                    if(!ComFunc.Obj2Str(dataSet.get("key")).isEmpty() &&
                            ComFunc.Obj2Str(dataSet.get("value")).isEmpty()){

                        ComFunc.showTxtChkDlg(mActivity,"提示","请完善" +
                                ComFunc.Obj2Str(dataSet.get("title")));
                        return;
                    }
                }
                updataListView();
            }
        });
    }

    private void setListview() {

        // Each table entry becomes a fresh map, so edits change mDataList and leave the table
        // untouched.
        for(MaintainNewInfoUtil dataSet : MaintainNewInfoData)
            mDataList.add(dataSet.getMap());

        if (mListview != null) {

            adapter = new AdpAutoMaintaintain(mActivity,mDataList);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // "type" is stored as an Integer, turned to text and parsed back; the
                    // separator's -1 matches no case.
                    setSwitchType(Integer.parseInt(ComFunc.Obj2Str(
                            mDataList.get(position).get("type"))),position);
                }
            });
        }
    }

    /**
     * Null until setListview runs; the edit callback and the date picker dereference it, and
     * HttpgetLpnAsync checks it.
     */
    BaseAdapter adapter;
    private void setSwitchType(int type,int postion){

        DlgDatePicker dataDlg;
        Bundle extras;
        switch (type){

            case TYPE_TIME:
                dataDlg = new DlgDatePicker(mActivity);
                // The picker starts from the row's current value and writes the chosen date back
                // only on confirm.
                dataDlg.setTimeString(ComFunc.Obj2Str(mDataList.get(postion).get("value")));
                dataDlg.setRightListener(new SimpleFuncListener() {
                    @Override
                    public void run() {
                        mDataList.get(postion).put("value",dataDlg.getDateStr());
                        adapter.notifyDataSetChanged();
                    }
                });
                dataDlg.show();
                break;

            case TYPE_TEXT:
                extras = new Bundle();
                // ACT_AUTO is set only for the plate row. ACT_NUM carries the row index so the
                // result can be written back to the same row, and the row type is the request
                // code.
                if(mDataList.get(postion).get("key").equals("LPN"))
                    extras.putBoolean("ACT_AUTO",true);
                extras.putString("ACT_TITLE","请设置" + mDataList.get(postion).get("title"));
                extras.putString("ACT_VALUE",ComFunc.Obj2Str(mDataList.get(postion).get("value")));
                extras.putInt("ACT_NUM",postion);
                ComActFun.nextAct4ResFlag(mActivity,
                        ActGeneralEditText.class,type,extras,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;

            case TYPE_NUM:
                extras = new Bundle();
                extras.putString("ACT_TITLE","请设置" + mDataList.get(postion).get("title"));
                extras.putString("ACT_VALUE",ComFunc.Obj2Str(mDataList.get(postion).get("value")));
                extras.putInt("ACT_NUM",postion);
                // Number rows differ from text rows only by this ACT_LIMIT extra and by never
                // setting ACT_AUTO.
                extras.putString("ACT_LIMIT","A");
                ComActFun.nextAct4ResFlag(mActivity,
                        ActGeneralEditText.class,type,extras,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = (ActAutoMaintain) activity;
        // Registered on the host during attach; position indexes mDataList, and the list is
        // redrawn only when the returned text differs from the stored value.
        mActivity.setMaintainNewInfoSimpleEditCallBack(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {

                String strValue = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                if(!strValue.equals(resStr)){

                    mDataList.get(position).put("value",resStr);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getLpn(){

        // The plate is looked up by the global UserID, not by a fragment argument; a malformed URL
        // turns the spinner off at once.
        mSwip.setRefreshing(true);
        Map<String,String> postSet = new HashMap<>();
        postSet.put("UserID",GlobalData.getUserData("UserID"));
        HttpgetLpnAsync getLpn = new HttpgetLpnAsync();
        getLpn.setPostData("oalapp_getUserAuto",postSet);
        try {

            getLpn.execute(new URL(GlobalData.linkApiUrl() + "Auto/API"));
        } catch (MalformedURLException e) {

            e.printStackTrace();
            mSwip.setRefreshing(false);
        }
    }

    private void updataListView() {

        mSwip.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        // The body always carries AUID from the global UserID and an empty BUID, then one entry
        // per keyed row. For example, Mileage "1200" becomes Mileage=1200, and the separator row
        // adds nothing.
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("BUID", "");
        for(int i = 0; i < MaintainNewInfoData.length; i++){

            String key = ComFunc.Obj2Str(mDataList.get(i).get("key"));
            if(!key.isEmpty())
                postSet.put(key,ComFunc.Obj2Str(mDataList.get(i).get("value")));
        }
        HttpMaintainDetailsAsync httpMaintain = new HttpMaintainDetailsAsync();
        httpMaintain.setPostData("oalapp_NewBy", postSet);

        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "BaoYang/API"));
        } catch (MalformedURLException e) {

            e.printStackTrace();
            mSwip.setRefreshing(false);
        }
    }

    /**
     * Uses GetItemHttpData, unlike the list requests. Success returns the host to view type 0, and
     * any failure keeps the form open with a dialog.
     */
    class HttpMaintainDetailsAsync extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            mSwip.setRefreshing(false);
            if (aBoolean) {

                if (ErrorCode.intValue() == 0) {
                    mActivity.switchViewType(0);
                } else
                    ComFunc.showTxtChkDlg(mActivity, "温馨提示", "添加保养信息失败！");
            } else
                ComFunc.showTxtChkDlg(mActivity, "温馨提示", "网络错误！");
        }
    }

    /**
     * Only the first returned record's LPN is used, filling the plate row. Failures and empty
     * replies leave the row unchanged without a message.
     */
    class HttpgetLpnAsync extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            mSwip.setRefreshing(false);
            if (aBoolean) {

                if (ErrorCode.intValue() == 0){

                    if(!getXmlData().isEmpty()){

                        mDataList.get(0).put("value",getXmlData().get(0).get("LPN"));
                        if(adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Constructor order is type, key, title, hint, unit. The -1 row with an empty key is a
     * separator and is excluded from validation and from the posted data.
     */
    MaintainNewInfoUtil [] MaintainNewInfoData = {

            new MaintainNewInfoUtil(1,"LPN","车牌号","请输入车牌号",""),
            new MaintainNewInfoUtil(2,"Mileage","行驶里程","已行驶里程","公里"),
            new MaintainNewInfoUtil(-1,"","","",""),
            new MaintainNewInfoUtil(0,"Time","保养时间","请选择保养时间",""),
            new MaintainNewInfoUtil(1,"BUName","保养商家","",""),
            new MaintainNewInfoUtil(2,"BUTel","商家联系电话","",""),
            new MaintainNewInfoUtil(1,"Info","保养项目","",""),
            new MaintainNewInfoUtil(2,"Price","保养费用","","元")
    };

    class MaintainNewInfoUtil{

        public MaintainNewInfoUtil(int type,String key,String title,String hint,String Unit){

            mType = type;
            mKey = key;
            mTitle = title;
            mHint = hint;
            mUnit = Unit;
        }

        int mType;
        String mKey;
        String mTitle;
        String mHint;
        String mUnit;

        /**
         * ACT_TYPE is true only for a negative type, that is the separator; "line" is always
         * "middle", and the unit is stored under "right".
         */
        public Map<String,Object> getMap(){

            Map<String,Object> tempSet = new HashMap<>();
            tempSet.put("ACT_TYPE",mType < 0);
            tempSet.put("line","middle");
            tempSet.put("type",mType);
            tempSet.put("title",mTitle);
            tempSet.put("key",mKey);
            tempSet.put("hint",mHint);
            tempSet.put("right",mUnit);
            return tempSet;
        }
    }
}
