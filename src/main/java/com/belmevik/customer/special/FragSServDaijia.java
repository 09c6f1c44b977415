/*
 * Shows a fixed list of service hotlines as title-and-number rows and lets the user call one after
 * confirming. onCreateView does all the setup: it refills mListMap from mUnitList, sets the
 * adapter and registers the click handler. Confirming in the dialog starts a direct call, then
 * posts a Type "3" apply-service record carrying the chosen number to UserService/API.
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

public class FragSServDaijia extends Fragment {

    private ListView mListview = null;
    /**
     * Row maps shared by the adapter, the click handler, the dialog and startIntent, indexed by
     * list position.
     */
    List<Map<String, Object>> mListMap = new ArrayList<>();
    /**
     * Rows in display order; entries carry no icon, matching the two-field row layout below.
     */
    TelUnit[] mUnitList = new TelUnit[]{
            new TelUnit("滴滴代驾", "400-766-6999"),
            new TelUnit("爱代驾", "400-878-0819"),
            new TelUnit("e代驾", "400-810-3939"),
            new TelUnit("浙顺代驾", "400-079-6736"),
            new TelUnit("安达汽车代驾", "0571-87228816"),
            new TelUnit("易顺代驾", "13900000000"),
            new TelUnit("杭州长途代驾", "400-600-2559"),
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mListMap is cleared, so each onCreateView on the same instance rebuilds the whole
        // table once.
        mListMap.clear();
        for (TelUnit aUnit : mUnitList) {
            mListMap.add(aUnit.getMapData());
        }

        View view = inflater.inflate(R.layout.frag_specialserv_daijia, container, false);
        mListview = (ListView) view.findViewById(R.id.frag_specialserv_daijia_listview);
        // Only "title" and "value" are bound, so each row needs just the two TextViews.
        mListview.setAdapter(new SimpleAdapter(getActivity(), mListMap, R.layout.listlay_insu_view,
                new String[]{"title", "value"},
                new int[]{
                        R.id.include_list_context_tv_title,
                        R.id.include_list_context_tv_value
                }));

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mListMap, e.g. the fourth row yields the fourth TelUnit's
                // number.
                showDialog(position, ComFunc.Obj2Str(mListMap.get(position).get("value")));
            }
        });
        return view;
    }

    /**
     * The body text rereads the number from mListMap by pos, so it shows the same string that
     * startIntent dials and that tel reports.
     */
    public void showDialog(final int pos, final String tel) {
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("确定拨打 " + ComFunc.Obj2Str(mListMap.get(pos).get("value")) + " 代驾电话？");
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                startIntent(pos);
                requestHttp(tel);
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    public void startIntent(int pos) {
        // ACTION_CALL dials at once without opening the dialer and needs the CALL_PHONE
        // permission; the stored number, dashes included, follows "tel:".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ComFunc.Obj2Str(mListMap.get(pos).get("value"))));
        getActivity().startActivity(intent);
    }

    public void requestHttp(String tel) {
        Map<String, String> postSet = new HashMap<>();
        // User fields come from GlobalData at send time, so they reflect whoever is logged in when
        // the user confirms.
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", GlobalData.getUserData("RealName"));
        postSet.put("AUTel", GlobalData.getUserData("Tel"));
        postSet.put("Type", "3");                            // 服务分类
        postSet.put("TypeName", "代驾服务");
        postSet.put("ServiceTel", tel);
        postSet.put("Remark", "");
        GetItemHttpData httpAsync = new GetItemHttpData();
        httpAsync.setPostData("oalapp_ApplyService", postSet);
        try {
            // A malformed URL only prints the stack trace, and no record is sent after the call
            // has started.
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "UserService/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one hotline; getMapData produces the "title"/"value" map the adapter binds.
     */
    class TelUnit {
        String mTitle, mTelNum;

        TelUnit(String title, String tel) {
            mTitle = title;
            mTelNum = tel;
        }

        Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("title", mTitle);
            tempSet.put("value", mTelNum);
            return tempSet;
        }
    }
}
