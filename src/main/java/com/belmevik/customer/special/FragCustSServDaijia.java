/*
 * Shows a fixed list of service hotlines, each with a name, a number and an icon, and lets the
 * user call one of them. Each TelUnit becomes a map in mDataList, and a SimpleAdapter binds those
 * maps to the list, so list positions follow mUnitList order. Tapping a row opens a confirmation
 * dialog. Confirming starts a direct call and then posts an apply-service record with the chosen
 * number to the backend. setListView needs the inflated mListview, so it runs from
 * onActivityCreated, after onCreateView.
 */
package com.belmevik.customer.special;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustSServDaijia extends Fragment {

    private ListView mListview = null;
    /**
     * Row maps that back the adapter; the click handler, the dialog and startTelIntent all read
     * the number back from here by list position.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Source rows in display order; each entry becomes one list row with its title, number and
     * icon resource.
     */
    TelUnit[] mUnitList = new TelUnit[]{
            new TelUnit("滴滴代驾", "400-766-6999",R.drawable.didi_daijia),
            new TelUnit("爱代驾", "400-878-0819", R.drawable.ai_daijia),
            new TelUnit("安达代驾", "0571-87228816", R.drawable.andaqiche_daijia),
            new TelUnit("易顺代驾", "13900000000",R.drawable.yishun_daijia),
            new TelUnit("e代驾", "400-810-3939", R.drawable.e_daijia),
            new TelUnit("杭州长途代驾", "400-600-2559",R.drawable.img_default),
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_specialserv_daijia, container, false);
        mListview = (ListView) view.findViewById(R.id.frag_specialserv_daijia_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is filled here rather than in onCreateView because setListView needs both
        // mListview and getActivity() for the adapter.
        setListView();
    }

    public void setListView() {
        for (TelUnit aUnit : mUnitList) {
            mDataList.add(aUnit.getMapData());
        }
        // SimpleAdapter copies "title" and "value" into the two TextViews and treats the int under
        // "tittleIcon" as a drawable resource for the ImageView; these keys must match the ones
        // getMapData writes.
        mListview.setAdapter(new SimpleAdapter(getActivity(), mDataList, R.layout.listlay_daijia_view,
                new String[]{"title", "value", "tittleIcon"},
                new int[]{
                        R.id.include_list_context_tv_title,
                        R.id.include_list_context_tv_value,
                        R.id.listlay_insu_view_img_icon
                }));

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mDataList directly, e.g. tapping the third row reads the third
                // TelUnit's number.
                showDialog(position, ComFunc.Obj2Str(mDataList.get(position).get("value")));
            }
        });
    }

    /**
     * pos and tel point to the same row: pos drives the body text and the call, and tel is what
     * gets reported.
     */
    public void showDialog(final int pos,final String tel) {
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("确定拨打 " + ComFunc.Obj2Str(mDataList.get(pos).get("value")) + " 代驾电话？");
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                startTelIntent(pos);
                requestHttp(tel);
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    public void startTelIntent(int pos) {
        // ACTION_CALL places the call straight away instead of opening the dialer, which Android
        // permits only with the CALL_PHONE permission; the number follows "tel:" as stored, dashes
        // included.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ComFunc.Obj2Str(mDataList.get(pos).get("value"))));
        getActivity().startActivity(intent);
    }

    public void requestHttp(String tel) {
        Map<String, String> postSet = new HashMap<>();
        // Requester fields are read from GlobalData when the user confirms; Type stays "3" for
        // every row here, and only ServiceTel varies.
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", GlobalData.getUserData("RealName"));
        postSet.put("AUTel", GlobalData.getUserData("Tel"));
        postSet.put("Type", "3");							// 服务分类
        postSet.put("TypeName", "代驾服务");
        postSet.put("ServiceTel", tel);
        postSet.put("Remark", "");
        GetItemHttpData httpAsync = new GetItemHttpData();
        httpAsync.setPostData("oalapp_ApplyService", postSet);
        try {
            // If linkApiUrl yields a malformed URL, only the stack trace is printed and no record
            // is sent, although the call has already been started.
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "UserService/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one hotline; getMapData turns it into the key layout that setListView's adapter
     * expects.
     */
    class TelUnit {
        String mTitle, mTelNum;
        int mTitleIcon;

        TelUnit(String title, String tel, int titleIcon) {
            mTitle = title;
            mTelNum = tel;
            mTitleIcon = titleIcon;
        }

        Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("title", mTitle);
            tempSet.put("value", mTelNum);
            tempSet.put("tittleIcon",mTitleIcon);
            return tempSet;
        }
    }
}
