/*
 * Composes text and sends it as either a message to chosen customers or a notification, depending
 * on the boolean argument. The other arguments carry recipient names and IDs separated by
 * semicolons: the names are shown in the recipient line, and the IDs are posted as AUIDList. The
 * static mMessage keeps the draft while the user leaves to pick customers through
 * switchActiveType(2, ...), restores it when the fragment is recreated, and clears it after a
 * successful send. Both send paths post to MessageCenter/API, show the refresh indicator until the
 * reply, finish the activity on success, and show a toast on a server error code.
 */
package com.belmevik.userapp.messagecentre;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.userapp.R;
import com.belmevik.userapp.main.ActMessageCenter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 自定义群发信息页面
 */
public class FragSendMessage extends Fragment {
    // 传递参数用的key
    static final String ARG_PARAM1 = "PARAM1";
    /**
     * Keys for the recipient name list and the matching ID list.
     */
    static final String ARG_RARAM2 = "PARAM2";
    static final String ARG_RARAM3 = "PARAM3";
    // 消息记录
    public static String mMessage = "";
    // 界面组件
    private EditText mEditMessage;
    private Button mBtnSend;
    private ImageView mImgAdd;
    private RelativeLayout mRlay;
    private TextView mTextCust;
    // 是否为发送通知，以及收件人的名字及id
    boolean mParamTitle = false;
    /**
     * Both strings are semicolon-separated; names are for display, IDs are sent to the server.
     */
    String mParamCustom = "";
    String mParamCustID = "";

    ActMessageCenter myActivity;
    SwipeRefreshLayout mSwipe;

    public static FragSendMessage newInstance(Boolean param1, String param2,String param3) {
        Log.i("send mess", "" + param2);
        FragSendMessage fragment = new FragSendMessage();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putString(ARG_RARAM2, param2);
        args.putString(ARG_RARAM3,param3);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (ActMessageCenter) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamTitle = getArguments().getBoolean(ARG_PARAM1);
            mParamCustom = getArguments().getString(ARG_RARAM2);
            mParamCustID = getArguments().getString(ARG_RARAM3);
            Log.i("send mess", "" + mParamCustom);
        }
    }

    //绑定布局组件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_send_message, container, false);
        mTextCust = (TextView) view.findViewById(R.id.frag_send_message_tv_cust);
        mEditMessage = (EditText) view.findViewById(R.id.frag_send_message_edit);
        mImgAdd = (ImageView) view.findViewById(R.id.frag_send_message_img_add);
        mBtnSend = (Button) view.findViewById(R.id.frag_message_send_btn);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_message_swipe);
        mRlay = (RelativeLayout) view.findViewById(R.id.frag_send_message_rlay_cust);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //如果mParamTitle为true，说明是发送通知的fragment
        if (mParamTitle) {
            mBtnSend.setText("发送通知");
            mRlay.setVisibility(View.GONE);
            mEditMessage.setHint("请输入发送内容如：免费洗车啦！本店限量发放20张洗车券，先到先得，火速来抢！");
        }
        //判断内容是否为空
        if (mEditMessage.getText().toString().isEmpty() && mMessage.isEmpty()) {
            // The button is disabled only when there is no typed text and no saved draft.
            mBtnSend.setEnabled(false);
        }
        //用户曾输入过的内容会显示在界面上（发过的显示不了）
        if (!mMessage.isEmpty()) {
            mEditMessage.setText(mMessage);
            // Puts the cursor at the end of the restored draft.
            mEditMessage.setSelection(mMessage.length());
        }
        // The swipe view serves only as a sending indicator.
        mSwipe.setEnabled(false);
        // The text watcher is added after the draft is restored, so setText above does not fire
        // it; the button's initial state comes from the check above.
        setAddCust();
        setupCustText();
        setEditText();
        setSend();
    }

    /**
     * 显示要发送的人的信息
     */
    private void setupCustText() {
        // Shows the semicolon list with commas, so "A;B" becomes "A,B"; an empty list leaves the
        // layout's default text.
        String nameStr = mParamCustom.replace(";",",");
        if (!nameStr.isEmpty()) {
            mTextCust.setText(Html.fromHtml("<font color='gray'>收件人: </font>" +
                    "<font color='black'>" + nameStr + "</font>"));
        }
    }

    /**
     * 按钮监听发送功能，如果是发信息则进入发送信息方法sendMessage()
     */
    private void setSend() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mParamTitle chooses between a notification and a message to the chosen
                // recipients.
                if (mParamTitle) {
                    sendNotification();
                } else {
                    sendMessage();
                }
            }
        });
    }

    /**
     * 添加收件人：保存已输入的内容，然后进入客户选择页面
     */
    private void setAddCust() {
        if (mImgAdd != null) {
            mImgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-empty field is saved, so clearing the text keeps the earlier
                    // draft; the current recipients are passed on so the selection page can
                    // pre-check them.
                    if (!mEditMessage.getText().toString().isEmpty()) {
                        mMessage = mEditMessage.getText().toString();
                    }
                    //type=2 进入客户选择页面
                    //传递名字和id过去
                    myActivity.switchActiveType(2, mParamCustom,mParamCustID);
                }
            });
        }
    }

    /**
     * 对输入的内容进行监听，根据是否有输入启用或禁用发送按钮
     */
    private void setEditText() {
        mEditMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts as input, including spaces.
                if (s.length() > 0) {
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setEnabled(false);
                }
            }
        });
    }

    /**
     * 发送信息的方法
     */
    private void sendMessage() {
        mSwipe.setRefreshing(true);

        Map<String, String> postSet = new HashMap<>();
        // The ID list is sent exactly as received, still separated by semicolons.
        String auidList = mParamCustID;//接收消息的人的id
        postSet.put("SID", GlobalData.getUserData("UserID"));
        postSet.put("AUIDList", auidList);
        postSet.put("Title", "普通消息");
        postSet.put("Content", mEditMessage.getText().toString());
        postSet.put("Type", "0");
        postSet.put("URL", "");

        SendMessageAsync messageAsync = new SendMessageAsync();
        messageAsync.setPostData("oalapp_SendMessage", postSet);
        try {
            messageAsync.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            // No task runs on a bad URL, so the indicator is reset here instead of in
            // onPostExecute.
            mSwipe.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * 发送通知的方法
     */
    private void sendNotification() {
        mSwipe.setRefreshing(true);

        Map<String, String> postSet = new HashMap<>();
        // A notification posts only the sender's own UserID as AUID and has no recipient list.
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("Title", "通知");
        postSet.put("Content", mEditMessage.getText().toString());
        postSet.put("Type", "0");
        postSet.put("URL", "");

        SendNotificationAsync notificationAsync = new SendNotificationAsync();
        notificationAsync.setPostData("oalapp_SendNotice", postSet);
        try {
            notificationAsync.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            mSwipe.setRefreshing(false);
            e.printStackTrace();
        }
    }

    class SendNotificationAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipe.setRefreshing(false);
            // When the request itself fails, only the indicator is cleared: no toast appears and
            // the draft stays.
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Clears the static draft so the next visit starts empty, then closes the host
                    // activity.
                    mMessage = "";
                    myActivity.finish();
                } else {
                    ToastUtil.showToast(getActivity(), "发送通知失败");
                }
            }
        }
    }

    class SendMessageAsync extends GetItemsHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipe.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // Same success path as the notification: drop the draft and close the
                    // activity.
                    mMessage = "";
                    myActivity.finish();
                } else {
                    ToastUtil.showToast(myActivity, "发送消息失敗");
                }
            }
        }
    }

}
