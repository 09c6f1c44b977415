/*
 * Lists a maintenance record's fields from the host ActAutoMaintain's mDetailsMap and lets the
 * user edit them when the activity's mAddble allows. onAttach keeps the activity and registers an
 * edit callback, and onActivityCreated builds one row map per maintainList entry plus the adapter.
 * Taps route by row type: date rows open a picker, text and number rows launch ActGeneralEditText
 * for a result, and the photo row asks the activity to change view. A changed value, from either
 * the picker or the callback, updates the row and is sent as a one-field oalapp_ModifyBy request
 * keyed by BYID.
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
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragAutoMaintainDetails extends Fragment {

    private ListView mListview;

    ActAutoMaintain mActivity = null;

    private List<Map<String,Object>> mDataList = new ArrayList<>();
    private SwipeRefreshLayout mSwip;

    /**
     * These codes are stored in each row's "type", and the text and number codes also serve as the
     * edit activity's request code.
     */
    private final int TYPE_TIME  = 0;
    private final int TYPE_NUM   = 3;
    private final int TYPE_VALUE = 1;
    private final int TYPE_PIC   = 2;
    /**
     * Array order fixes list positions, which travel out as ACT_NUM and come back as the callback
     * position; rows with type -1 match no case in switchType, so tapping them does nothing.
     */
    MaintainUtil[] maintainList = {
            new MaintainUtil("LPN","车牌号",TYPE_VALUE,"请输入车牌号",""),
            new MaintainUtil("Mileage","行驶里程",TYPE_NUM,"已行驶的里程","公里"),
            new MaintainUtil("","",-1,"",""),
            new MaintainUtil("Time","保养时间",TYPE_TIME,"请选择保养时间",""),
            new MaintainUtil("BUName","保养商家",TYPE_VALUE,"",""),
            new MaintainUtil("BUTel","商家联系电话",TYPE_VALUE,"",""),
            new MaintainUtil("Info","保养项目",TYPE_VALUE,"",""),
            new MaintainUtil("Price","保养费用",TYPE_NUM,"","元"),
            new MaintainUtil("","",-1,"",""),
            new MaintainUtil("","保养照片",TYPE_PIC,"","")
    };

    /**
     * One row's definition: the key in mDetailsMap that also names the request field, plus title,
     * type, hint and unit.
     */
    class MaintainUtil {
        String mKey,mTitle,mHint,mUnit;
        int mType;
        public MaintainUtil(String key,String title,int type,String hint,String unit){
            mKey = key;
            mTitle = title;
            mType = type;
            mHint = hint;
            mUnit = unit;
        }
        /**
         * Reads the current value from mActivity.mDetailsMap, so onAttach must have run first;
         * "ACT_TYPE" is true only for rows with a negative type.
         */
        public Map<String,Object> getMap() {
            Map<String,Object> tempSet = new HashMap<>();
            tempSet.put("value", ComFunc.Obj2Str(mActivity.mDetailsMap.get(mKey)));
            tempSet.put("key",mKey);
            tempSet.put("title",mTitle);
            tempSet.put("hint",mHint);
            tempSet.put("type",mType);
            tempSet.put("line","middle");
            tempSet.put("right",mUnit);
            tempSet.put("ACT_TYPE",mType<0);
            return tempSet;
        }
    }

    public static FragAutoMaintainDetails newInstance() {
        FragAutoMaintainDetails fragment = new FragAutoMaintainDetails();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_auto_maintain_details, container, false);
        mListview = (ListView)view.findViewById(R.id.frag_auto_maintain_details_liatview);
        mSwip = (SwipeRefreshLayout)view.findViewById(R.id.frag_auto_maintain_details_swipe);
        return view;
    }

    BaseAdapter adapter;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListview();
    }

    private void setListview() {
        // A null detail map leaves mDataList empty, but the adapter is still attached and shows an
        // empty list.
        if(mActivity.mDetailsMap!=null){
            for(MaintainUtil dataSet:maintainList) {
                mDataList.add(dataSet.getMap());
            }
        }
        if(mDataList!=null && mListview!=null) {
            adapter = new AdpAutoMaintaintain(getActivity(), mDataList);
            mListview.setAdapter(adapter);
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The type is stored as an Integer, so it is turned into a string and parsed
                    // back.
                    int type = Integer.parseInt(ComFunc.Obj2Str(mDataList.get(position).get("type")));
                    switchType(type,position);
                }
            });
        }
    }

    private void switchType(int type, int postion) {
        Bundle bundle = new Bundle();
        switch (type){
            case TYPE_TIME:
                // When mAddble is false, taps on date, text and number rows do nothing.
                if(mActivity.mAddble) {
                    final DlgDatePicker dataDlg = new DlgDatePicker(getActivity());
                    dataDlg.setTimeString(ComFunc.Obj2Str(mDataList.get(postion).get("value")));
                    dataDlg.setRightListener(new SimpleFuncListener() {
                        String strValue;
                        @Override
                        public void run() {
                            strValue = ComFunc.Obj2Str(mDataList.get(postion).get("value"));
                            // Only a changed date updates the row, posts it to the server and
                            // refreshes the list.
                            if (!strValue.equals(dataDlg.getDateStr())) {
                                mDataList.get(postion).put("value", dataDlg.getDateStr());
                                updataListView(postion, dataDlg.getDateStr());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dataDlg.show();
                }
                break;
            case TYPE_NUM:
            case TYPE_VALUE:
                if(mActivity.mAddble) {
                    // The plate number row passes an extra ACT_AUTO flag to the edit screen.
                    if(mDataList.get(postion).get("key").equals("LPN")){
                        bundle.putBoolean("ACT_AUTO",true);
                    }
                    bundle.putString("ACT_TITLE", "请设置" + mDataList.get(postion).get("title"));
                    bundle.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(postion).get("value")));
                    // The row position rides along so the result can be written back to the same
                    // row.
                    bundle.putInt("ACT_NUM", postion);
                    if(type==TYPE_NUM){
                        // Number rows pass the ACT_LIMIT value "A" to the edit screen.
                        bundle.putString("ACT_LIMIT", "A");
                    }
                    // The request code is the row type, 1 for text or 3 for number.
                    ComActFun.nextAct4ResFlag(getActivity(), ActGeneralEditText.class, type, bundle,Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
            case TYPE_PIC:
                // The photo row hands control to the activity with view type 3.
                mActivity.switchViewType(3);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActAutoMaintain)activity;
        // The activity calls this with the row position and the edited string once the edit screen
        // returns.
        mActivity.setMaintainDetailsSimpleEditCallBack(new SimpleEditCallBack() {
            String strValue;
            @Override
            public void onEditCallback(int position, String resStr) {
                strValue = ComFunc.Obj2Str(mDataList.get(position).get("value"));
                // An unchanged value sends nothing and leaves the list as it is.
                if (!strValue.equals(resStr)) {
                    mDataList.get(position).put("value", resStr);
                    updataListView(position, resStr);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts BYID plus the single changed field, e.g. editing Mileage to "12000" sends {BYID,
     * Mileage: "12000"}, and shows the spinner until onPostExecute.
     */
    private void updataListView(int position,String str) {
        mSwip.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BYID", ComFunc.Obj2Str(mActivity.mDetailsMap.get("BYID")));
        postSet.put(ComFunc.Obj2Str(mDataList.get(position).get("key")), str);

        HttpMaintainDetailsAsync httpMaintain = new HttpMaintainDetailsAsync();
        httpMaintain.setPostData("oalapp_ModifyBy", postSet);
        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "BaoYang/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    class HttpMaintainDetailsAsync extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A failed request shows a network error dialog, a nonzero ErrorCode shows a
            // modify-failed dialog, and success shows nothing.
            mSwip.setRefreshing(false);
            if (aBoolean) {
                if(ErrorCode.intValue() != 0) {
                    ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "修改保养信息失败！");
                }
            }
            else {
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络错误！");
            }
        }
    }
}
