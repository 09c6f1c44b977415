/*
 * Lets the user type a message for their unit and send it, then switches the host activity to view
 * 0 on success. The host is captured in onAttach and cast to ActSalesmanMessageCenter, so this
 * fragment can only live in that activity. The click listener is wired in onActivityCreated, after
 * onCreateView has found the edit box and button. A send builds a post map with the unit ID, a
 * fixed title and the typed text, and hands it to an inner async task. That task's onPostExecute
 * either switches views or shows an error dialog.
 */
package com.belmevik.salesman.message;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.salesman.ActSalesmanMessageCenter;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesMessageSend extends Fragment {

    private EditText mEdit;
    private Button   mBtnSend;
    /**
     * Assigned in onAttach and used by onPostExecute to leave this screen after a successful send.
     */
    ActSalesmanMessageCenter mActivity;


    public FragSalesMessageSend() {
        // Required empty public constructor
    }

    public static FragSalesMessageSend newInstance() {
        FragSalesMessageSend fragment = new FragSalesMessageSend();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_sales_message_send, container, false);

        mEdit = (EditText) view.findViewById(R.id.frag_sales_message_send_edit);
        mBtnSend = (Button) view.findViewById(R.id.frag_sales_message_send_btn);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSend();
    }

    private void setSend() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is rejected with a dialog before any request is made; otherwise the
                // same text is converted again and sent.
                if (!ComFunc.Obj2Str(mEdit.getText()).isEmpty()) {
                    sendMessage(ComFunc.Obj2Str(mEdit.getText()));
                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "发送消息内容为空！");
                }
            }
        });
    }

    private void sendMessage(String msg) {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("PUID", GlobalData.getUserData("UnitID"));
        // Every message carries this same fixed title, and only MsgContent changes between sends.
        postSet.put("MsgTitle", "普通消息");
        postSet.put("MsgContent", msg);

        HttpMessageAsync httpMessage = new HttpMessageAsync();
        httpMessage.setPostData("oalapp_SendMsg", postSet);
        try {
            // A malformed URL is only logged on this path, so the user sees no dialog and the text
            // stays in the box.
            httpMessage.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    class HttpMessageAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // False means the request itself failed; true with ErrorCode zero means the server
            // accepted the message, and the host then shows its view 0.
            if (aBoolean) {
                if (ErrorCode.intValue() == 0) {
                    mActivity.switchViewType(0);
                } else {
                    ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "发送消息失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "网络错误！");
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity, so
        // mActivity is never of another type.
        mActivity = (ActSalesmanMessageCenter) activity;
    }
}
