/*
 * Lets the current user share a link aimed at either customers or salespeople. The link can go out
 * by the SMS contact list, a WeChat chat, WeChat Moments, or a direct invite SMS to a typed phone
 * number. Each channel tile stores a channel code in ParameterFlag and calls shareCode, which
 * fetches a share string into mParameter. Its callback then fetches the URL and content template
 * for the current mKey, and ShareType dispatches on ParameterFlag and clears it. mKey comes from
 * the launching intent's position or from the two audience tabs. The invite button sends only
 * while the phone field holds a number that PhoneUtil accepts.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.PhoneUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.httpInterface.ExtensioninformationAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.WXShareTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesShare extends BaseActivity {
    private SwipeRefreshLayout mSwipe;
    private TextView mTvShareSales,mTvShareCust;
    private TextView mTvInvite;
    private TextView mTvLook;
    /**
     * Gates only the WeChat chat tile. shareCode clears it and WeixinShareAnalys sets it again
     * when the request returns, so taps on that tile are ignored while a share-string request
     * runs.
     */
    Boolean ShareFlag = true;
    /**
     * False while the field holds a valid number, and true when it does not or while an invite
     * request runs. The invite click requires it to be false.
     */
    Boolean InviteFlag = false;
    /**
     * Channel code of the last tapped tile ("1" SMS list, "2" WeChat chat, "3" invite, "4"
     * Moments), kept until ShareType consumes and clears it.
     */
    String ParameterFlag = "";
    String mShortMessage = "1";
    String mWeixin = "2";
    String mInvite = "3";
    String mFriends = "4";
    /**
     * mCustKey and mSalesKey select which URL and content getExtensioninforData returns. mKey
     * holds the selected one and starts on the customer key.
     */
    String mCustKey = "SalesmanToOwnerShare";
    String mSalesKey = "SalesmanSharedValue";
    /**
     * Share string from the first request, joined to the fetched URL with "/".
     */
    String mParameter = "";
    String tempUrl = "";
    String tempCotent = "";
    String mKey = mCustKey;
    private RelativeLayout mRlayWeiXin,mRlayFriends,mRlayMailList;
    private EditText mEditInput;
    private Handler mHandler = new Handler();
    private ScrollView mScrollView;
    int mPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sales_share);
        setupTitleFrag();
        initView();//初始化
        // Must run after initView, because the tabs it styles are looked up there.
        revcIntent();//接收Intent
        setupUI(findViewById(R.id.act_sales_share));//页面布局监听
        selectShareUser();
        setEditText();
        setShareClassify();
        setInviteTv();
    }
    private void revcIntent() {
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            // A position of 0, which is also the default when the key is missing, selects the
            // customer audience, and any other value selects salespeople. setClassifyBg styles its
            // first argument inactive and its second active.
            mPosition = bundle.getInt("position", 0);
            if (mPosition == 0) {
                mKey = mCustKey;
                setClassifyBg(mTvShareSales,mTvShareCust);
            }else {
                mKey = mSalesKey;
                setClassifyBg(mTvShareCust,mTvShareSales);
            }
        }
    }
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("分享");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Same exit path as the hardware back key in onKeyDown.
                ComActFun.backAct4Flag(ActSalesShare.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_share_flay, tempFrag);
    }
    private void initView() {
        mSwipe = (SwipeRefreshLayout)findViewById(R.id.act_sales_share_swipe);
        // The swipe gesture is disabled, so this layout only serves as a busy spinner that the
        // requests switch on and off.
        mSwipe.setEnabled(false);
        mTvInvite = (TextView) findViewById(R.id.act_sales_share_tv_invite);
        mTvShareCust = (TextView) findViewById(R.id.act_sales_share_tv_cust);
        mTvShareSales = (TextView) findViewById(R.id.act_sales_share_tv_sales);
        mRlayWeiXin = (RelativeLayout)findViewById(R.id.act_sales_share_rlay_weixin);
        mRlayFriends = (RelativeLayout)findViewById(R.id.act_sales_share_rlay_weixin_friends);
        mRlayMailList = (RelativeLayout)findViewById(R.id.act_sales_share_rlay_address);
        mEditInput = (EditText) findViewById(R.id.act_sales_share_edit_input_phone);
        mScrollView = (ScrollView) findViewById(R.id.act_sales_share_srcollview);
        mTvLook = (TextView) findViewById(R.id.act_cust_share_tv_look);
        if (mTvLook != null) {
            mTvLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComActFun.nextAct4Flag(ActSalesShare.this, ActInviteSuccess.class, null,null);
                }
            });
        }
    }
    private void selectShareUser() {
        if (mTvShareCust != null) {
            mTvShareCust.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching tabs only changes mKey and the styling. The new key takes effect
                    // the next time getShareUrl runs.
                    mKey = mCustKey;
                    setClassifyBg(mTvShareSales,mTvShareCust);
                }
            });
        }
        if (mTvShareSales != null) {
            mTvShareSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKey = mSalesKey;
                    setClassifyBg(mTvShareCust,mTvShareSales);
                }
            });
        }
    }
    private void setShareClassify() {
        if (mRlayWeiXin != null) {
            mRlayWeiXin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ShareFlag) {
                        ParameterFlag = mWeixin;
                        shareCode();
                    }
                }
            });
        }
        if (mRlayMailList != null) {
            mRlayMailList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParameterFlag = mShortMessage;
                    shareCode();
                }
            });
        }
        if (mRlayFriends != null) {
            mRlayFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParameterFlag = mFriends;
                    shareCode();
                }
            });
        }
    }
    private void setEditText() {
        if (mEditInput != null) {
            mEditInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String strTel = s.toString().replace(" ","").replace("-","");
                    // Validation runs on the field text without spaces and dashes, the same text
                    // the invite click checks, so both always agree on the same input.
                    if (PhoneUtil.isMobileNO(strTel)) {
                        // A valid number styles the invite button as active and clears InviteFlag.
                        // Anything else greys the button and sets InviteFlag, which blocks the
                        // click.
                        mTvInvite.setTextColor(getResources().getColor(R.color.color_white));
                        mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_active);
                        InviteFlag = false;
                    }else {
                        mTvInvite.setTextColor(getResources().getColor(R.color.color_text_grey));
                        mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_unactive);
                        InviteFlag = true;
                    }
                }
            });
            mEditInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls to the bottom 100 ms after the tap rather than at once, so the
                    // scroll runs after the click has been handled and the input area ends up in
                    // view.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 100);
                }
            });
        }
    }
    private void setInviteTv() {
        if (mTvInvite != null) {
            mTvInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the number again at click time as well as InviteFlag. After a send,
                    // the callback clears InviteFlag, but the emptied field still fails this
                    // check, so no new invite goes out.
                    if (!InviteFlag && PhoneUtil.isMobileNO(mEditInput.getText().toString().replace(" ","").replace("-",""))) {
                        ParameterFlag = mInvite;
                        shareCode();
                    }
                }
            });
        }
    }
    private void setClassifyBg(TextView UnActivetv,TextView Activetv) {
        UnActivetv.setBackgroundResource(R.drawable.shape_round_line_bg);
        UnActivetv.setTextColor(getResources().getColor(R.color.color_backblack));
        Activetv.setBackgroundResource(R.drawable.shape_btn_settings);
        Activetv.setTextColor(getResources().getColor(R.color.color_white));
    }
    /*
    邀请短信发送HTTP
     */
    private void inviteHttp(String Url) {
        // Sets InviteFlag before posting so further invite clicks are ignored until InviteAnalys
        // finishes. The posted Url joins the share URL and mParameter: a base of "base" and a
        // share string of "abc" give "base/abc".
        mSwipe.setRefreshing(true);
        InviteFlag = true;
        Map<String,String> postMap = new HashMap<String, String>();
        postMap.put("UserID",GlobalData.getUserData("UserID"));
        postMap.put("Phone",mEditInput.getText().toString().replace(" ","").replace("-",""));
        postMap.put("Url",Url+"/"+mParameter);
        InviteAnalys sendInvite = new InviteAnalys();
        sendInvite.setPostData("oaluser_ShareUserSms",postMap);
        try {
            sendInvite.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            // Only the spinner is reset on this path.
            mSwipe.setRefreshing(false);
            e.printStackTrace();
        }
    }

    class InviteAnalys extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTvInvite.setText("发送中...");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipe.setRefreshing(false);
            mTvInvite.setText("发送邀请短信");
            // Clearing the field fires the text watcher, which greys the button and sets
            // InviteFlag. The following lines then restyle the button and clear the flag.
            mEditInput.setText("");
            mTvInvite.setTextColor(getResources().getColor(R.color.color_backblack));
            mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_unactive);
            InviteFlag = false;
            // The send counts as successful only when the request succeeded and ErrorCode is 0.
            // Otherwise the server's ErrorInfo is shown.
            if (aBoolean && ErrorCode == 0) {
                ComFunc.showTxtChkDlg(ActSalesShare.this,"提示","发送成功！");
            }else {
                ComFunc.showTxtChkDlg(ActSalesShare.this,"提示",ErrorInfo);
            }
        }
    }
    /*
    分享参数获取HTTP
     */
    private void shareCode() {
        // Cleared for every channel, not just the WeChat tile that checks it.
        ShareFlag = false;
        Map<String, String> postMap = new HashMap<String, String>();
        // The request is keyed by the current user ID, and the ShareString in its response becomes
        // mParameter.
        postMap.put("AUID", GlobalData.getUserData("UserID"));
        WeixinShareAnalys weixinShare = new WeixinShareAnalys();
        weixinShare.setPostData("oalapp_BuildShareInfo", postMap);
        try {
            weixinShare.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /*
    分享第一步参数
     */
    class WeixinShareAnalys extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Restored whether or not the request succeeded. On failure the chain stops here and
            // ParameterFlag keeps its code until the next tile tap overwrites it.
            ShareFlag = true;
            if (aBoolean && ErrorCode == 0) {
                mParameter = ComFunc.Obj2Str(getXmlData().get("ShareString"));
                getShareUrl();
            }
        }
    }

    /*
    获取分享URL和Content
     */
    private void getShareUrl() {
        // mKey is read when this first request returns, not when the tile was tapped, so a tab
        // switch in between changes which content is fetched.
        ExtensioninformationAsyc.getExtensioninforData(mKey, new AccessDataAsycInterface() {
            @Override
            public void AsycReserve() {
                mSwipe.setRefreshing(true);
            }

            @Override
            public void AsycExceptional() {
                mSwipe.setRefreshing(false);
            }

            @Override
            public void AsycResultMap(Boolean Result, int StatusCode, Map<String, Object> mData) {
                mSwipe.setRefreshing(false);
                if (Result && StatusCode ==0) {
                    tempUrl = ComFunc.Obj2Str(mData.get("Url"));
                    // The content template is filled from user data before dispatch, and the raw
                    // URL is kept for joining with mParameter.
                    tempCotent = setupContent(ComFunc.Obj2Str(mData.get("Content")));
                    ShareType();
                }else {
                    ToastUtil.showToast(ActSalesShare.this,"网络错误！");
                }
            }

            @Override
            public void AsycResultList(Boolean Result, int StatusCode, List<Map<String, Object>> mList) {

            }
        });
    }
    /*
    分享公共文本组:$字符分组，$前面是内容的格式化输出  $ 后面用"," 分组 取逗号后面的文本去 用户信息中查找
     */
    private String setupContent(String content) {
        String[] tempStr = null;
        String[] strKey = null;
        // Null or empty content returns "".
        if (content != null && !content.isEmpty()) {
            if (content.contains("$")) {
                // Splits the template into at most five pieces. Piece 0 is a format string and
                // piece 1 a comma list of user-data keys; later pieces are ignored. For example,
                // "Hi %s, call %s$Name,Phone" yields the keys Name and Phone, and the result is
                // the format filled with GlobalData.getUserData for each key in order.
                tempStr = content.split("\\$", 5);
                if (tempStr[1].contains(",")) {
                    strKey = tempStr[1].split(",");
                }else {
                    strKey = new String[]{tempStr[1]};
                }
            }else {
                // Text without "$" is returned unchanged.
                return content;
            }
            String[] strData = new String[strKey.length];
            for (int i = 0; i < strKey.length; i++) {
                strData[i] = GlobalData.getUserData(strKey[i]);
            }

            // One to five keys are supported. With more than five, no case matches and the method
            // returns "".
            switch (strKey.length) {
                case 1:
                    return String.format(tempStr[0], strData[0]);
                case 2:
                    return String.format(tempStr[0], strData[0], strData[1]);
                case 3:
                    return String.format(tempStr[0], strData[0], strData[1], strData[2]);
                case 4:
                    return String.format(tempStr[0], strData[0], strData[1], strData[2], strData[3]);
                case 5:
                    return String.format(tempStr[0], strData[0], strData[1], strData[2], strData[3], strData[4]);
            }
        }
        return "";
    }
    /*
    分享方式分类
     */
    private void ShareType() {
        if (!ParameterFlag.isEmpty()) {
            switch (ParameterFlag) {
                case "1"://短信
                    Bundle bundle = new Bundle();
                    // ActPhoneList receives the joined share URL under "URL".
                    bundle.putString("URL", tempUrl + "/" + mParameter);
                    ComActFun.nextAct4Flag(this, ActPhoneList.class, bundle, null);
                    break;
                case "2"://微信
                    WXShareTools.WXShare(this, 0, tempUrl + "/" + mParameter, tempCotent
                            , "享受“养尊处优”的私人定制服务，为您的爱车保驾护航", "imgurl");
                    break;
                case "3"://邀请
                    // The invite passes the raw URL, because inviteHttp appends mParameter itself.
                    inviteHttp(tempUrl);
                    break;
                case "4"://朋友圈
                    // Same call as the chat share except for mode 1 and an empty description.
                    WXShareTools.WXShare(this, 1, tempUrl + "/" + mParameter, tempCotent, "", "imgurl");
                    break;
            }
        }else {
            if (ParameterFlag.equals("2")) {
                ComFunc.showTxtChkDlg(this,"提示","分享失败");
            }
        }
        // Cleared after every dispatch, so a later response without a new tile tap dispatches
        // nothing.
        ParameterFlag = "";
    }
    /*
    页面布局监听，隐藏软件盘
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Hide keyboard
                    ComFunc.hideKeyboard(ActSalesShare.this);
                    // Returning false lets the touch continue to the view's own handling after the
                    // keyboard is hidden.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion gives every descendant that is not an EditText the keyboard-hiding
            // listener, however deep it sits.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /*
     * Back
     * */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed here and leaves through backAct4Flag.
                ret = true;
                ComActFun.backAct4Flag(this);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
