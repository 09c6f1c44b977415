/*
 * Shows the remark of the item held by the host activity in an editable field and saves it to the
 * server when the host asks. onAttach stores the host, so it must run before onActivityCreated,
 * which fills the field from the host's itemMap and registers the save listener. A save posts the
 * user, item and remark to the API through an HTTP task. Its callbacks drive the swipe layout's
 * spinner, write the saved remark back into itemMap, switch the host to view type 0, or show an
 * error dialog.
 */
package com.belmevik.userapp.salesdetails;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.ActMyFollowSalesDetail;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragMyFollowSalesRemark extends Fragment {

    /**
     * Used only as a busy indicator while saving; its pull gesture is disabled in
     * onActivityCreated.
     */
    private SwipeRefreshLayout mSwipeview;
    private EditText mEdit;

    /**
     * Set in onAttach; every read of itemMap and every host call goes through this reference.
     */
    ActMyFollowSalesDetail mActivity = null;

    public FragMyFollowSalesRemark() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_my_follow_sales_remark, container, false);

        BindViews(rootView);

        return rootView;
    }

    private void BindViews(View rootView) {
        mEdit = (EditText) rootView.findViewById(R.id.frag_my_follow_sales_remark_edit);
        mSwipeview = (SwipeRefreshLayout)rootView.findViewById( R.id.frag_my_follow_sales_remark_swipeview);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mEdit.setText(ComFunc.Obj2Str(mActivity.itemMap.get("AURemark")));
        // Turning the gesture off stops a user pull from refreshing, while setRefreshing can still
        // show the spinner during a save.
        mSwipeview.setEnabled(false);
        
        // The save runs only when the host activity invokes this listener.
        mActivity.setRemarkClickListener(new SimpleFuncListener() {
            @Override
            public void run() {
                updataRemarkInfo();
            }
        });
    }

    private void updataRemarkInfo() {
        Map<String,String> postSet = new HashMap<String,String>();
        postSet.put("UserID",GlobalData.getUserData("UserID"));
        postSet.put("BUID",ComFunc.Obj2Str(mActivity.itemMap.get("BUID")));
        // The remark sent is the field's text at the moment the host triggers the save.
        postSet.put("AURemark", ComFunc.Obj2Str(mEdit.getText()));

        HttpUpdataRemarkInsuInfo httpInfo = new HttpUpdataRemarkInsuInfo();
        // The action name and the field map are handed to the HTTP task, which posts them to the
        // CarUser API URL built below.
        httpInfo.setPostData("oalapp_RemarkMyFollow", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            // A malformed URL means the task never starts, so the spinner is forced off here and
            // nothing is sent.
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    class  HttpUpdataRemarkInsuInfo extends  GetItemHttpData{
        @Override
        protected void onPreExecute() {
            mSwipeview.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            // False means the request itself failed; on true, ErrorCode 0 is success and any other
            // code shows the server's ErrorInfo.
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    // The field is read again on completion, so text typed while the request was
                    // in flight is what gets stored locally.
                    mActivity.itemMap.put("AURemark", ComFunc.Obj2Str(mEdit.getText()));
                    mActivity.switchViewType(0);
                }
                else {
                    ComFunc.showTxtChkDlg(getActivity(), "更改备注", ErrorInfo);
                }
            }
            else {
                ComFunc.showTxtChkDlg(getActivity(), "更改备注", "更改备注失败");
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type throws ClassCastException here.
        mActivity = (ActMyFollowSalesDetail)activity;
    }

}
