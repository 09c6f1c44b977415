/*
 * Runs the share screen. Each of the four share actions first records which action was chosen,
 * then requests a share code from the API, then fetches the link and message text, and only then
 * acts on the recorded action. Control passes from shareCode to WeixinShareAnalys, then
 * getShareUrl, then ShareType. ParameterFlag, mParameter, tempUrl and tempCotent are activity
 * fields that carry state between these asynchronous steps. The SMS invite path also needs a valid
 * mobile number in the input box, which InviteFlag and the button's look track, and InviteAnalys
 * restores the button when the send completes.
 */
package com.belmevik.customer;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.belmevik.userapp.ActInviteSuccess;
import com.belmevik.userapp.ActPhoneList;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 分享界面
*/
public class ActCustShare extends AppCompatActivity {
    /*获取id*/
    private RelativeLayout mRlayWeiXin;   //微信分享
    private RelativeLayout mRlayAddaress;   //地址复制
    private RelativeLayout mRlayFriends;   //朋友圈
    private EditText mEditInput;   //输入框
    private TextView mTvInvite;    //发送邀请按钮
    private TextView mTvLook;         //点击查看
    private ScrollView mScrollView;    //滚动ScrollView
    private SwipeRefreshLayout mSwipe;    //下拉刷新控件
    /*声明变量*/
    Boolean ShareFlag = true;
    /**
     * InviteFlag true blocks the invite button. It is set while the typed number is not a valid
     * mobile number and while an invite request is in flight. It is cleared when the number
     * becomes valid or when the request finishes.
     */
    Boolean InviteFlag = false;
    /**
     * Link and message text from the latest getShareUrl response; ShareType builds each shared
     * link from tempUrl plus "/" plus mParameter.
     */
    String tempUrl = "";
    String tempCotent = "";
    /**
     * Pending share action. A click sets it before shareCode, and ShareType reads and then clears
     * it once both responses have arrived; empty means nothing is pending.
     */
    String ParameterFlag = "";
    /**
     * Action codes stored in ParameterFlag; their values must match the case labels in ShareType
     * ("1" to "4").
     */
    String mAddaress = "1";
    String mWeixin = "2";
    String mInvite = "3";
    String mFriends = "4";
    /*声明常量*/
    String mCustKey = "CustomerSharedValue";
    /*声明对象*/
    String mParameter = ""; //分享需要传入的参数，分享码
    /**
     * Key sent to getExtensioninforData to select the share link and content.
     */
    String mKey = mCustKey;
    /**
     * Created with the activity, so it posts to the main thread; used only for the delayed scroll
     * of the input box.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_share);

        setupTitleFrag();
        // initView must run before the setup calls below because they read the view fields it
        // fills; each setup skips a view that was not found.
        initView();
        // setupUI runs after setContentView so the whole inflated tree gets the keyboard-hiding
        // touch listener; views added later do not get it.
        setupUI(findViewById(R.id.act_cust_share));
        setEditText();
        setShareClassify();
        setInviteTv();
    }

    /*
    设置标题栏
     */
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("分享");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Same call as the hardware back key in onKeyDown, so both exits behave alike.
                ComActFun.backAct4Flag(ActCustShare.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_cust_share_flay, tempFrag);
    }

    /*
    findviewbyid
     */
    private void initView() {
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_cust_share_swipe);
        // Pull-to-refresh is off, but getShareUrl still drives the spinner through setRefreshing
        // as a loading indicator.
        mSwipe.setEnabled(false); //禁止下拉刷新
        mTvInvite = (TextView) findViewById(R.id.act_cust_share_tv_invite);
        mRlayWeiXin = (RelativeLayout) findViewById(R.id.act_cust_share_rlay_weixin);
        mRlayAddaress = (RelativeLayout) findViewById(R.id.act_cust_share_rlay_address);
        mRlayFriends = (RelativeLayout) findViewById(R.id.act_cust_share_rlay_weixin_friends);
        mEditInput = (EditText) findViewById(R.id.act_cust_share_edit_input_phone);
        mScrollView = (ScrollView) findViewById(R.id.act_cust_share_srcollview);
        mTvLook = (TextView) findViewById(R.id.act_cust_share_tv_look);

        if (mTvLook != null) {
            mTvLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ComActFun.nextAct4Flag(ActCustShare.this, ActInviteSuccess.class, null, null);
                }
            });
        }
    }

    /*
    设置分享的种类
     */
    private void setShareClassify() {
        if (mRlayWeiXin != null) {
            mRlayWeiXin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both WeChat entries check that WeChat is installed before requesting a share
                    // code; the address entry does not.
                    if (!ComFunc.isWeixinAvilible(ActCustShare.this)) {
                        ToastUtil.showToast(ActCustShare.this, "未检测到您的微信");
                    } else {
                        // Only this entry checks ShareFlag, which is false while a share-code
                        // request is pending, so repeated taps here start no second request.
                        if (ShareFlag) {
                            ParameterFlag = mWeixin;
                            shareCode();
                        }
                    }
                }
            });
        }
        if (mRlayAddaress != null) {
            mRlayAddaress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParameterFlag = mAddaress;
                    shareCode();
                }
            });
        }
        if (mRlayFriends != null) {
            mRlayFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ComFunc.isWeixinAvilible(ActCustShare.this)) {
                        ToastUtil.showToast(ActCustShare.this, "未检测到您的微信");
                    } else {
                        ParameterFlag = mFriends;
                        shareCode();
                    }
                }
            });
        }
    }

    /*
    获取分享的链接地址
     */
    private void getShareUrl() {
        // Second request of the chain, reached only after a share code is stored in mParameter.
        // The callback stops the spinner on every outcome, and on success it stores the link and
        // formatted text before dispatching.
        ExtensioninformationAsyc.getExtensioninforData(mKey, new AccessDataAsycInterface() {
            @Override
            public void AsycReserve() {
                //下拉刷新开始
                mSwipe.setRefreshing(true);
            }

            @Override
            public void AsycExceptional() {
                //异常处理
                mSwipe.setRefreshing(false);

            }

            @Override
            public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {
                //下拉刷新停止
                mSwipe.setRefreshing(false);

                // On failure a toast is shown and ParameterFlag keeps its value until the next
                // click overwrites it, since only ShareType clears it.
                if (aBoolean && ErrorCode == 0) {
                    tempUrl = ComFunc.Obj2Str(mMap.get("Url"));
                    tempCotent = setupContent(ComFunc.Obj2Str(mMap.get("Content")));
                    ShareType();
                } else {
                    ToastUtil.showToast(ActCustShare.this, "网络错误！");

                }
            }

            @Override
            public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {
            }
        });
    }

    /*
    设置分享时发送的content，"$"后为逗号分隔的用户数据键，依次填入格式串
     */
    private String setupContent(String content) {
        // Null or empty content gives ""; content without "$" is returned unchanged.
        if (content == null || content.isEmpty()) {
            return "";
        }

        String tempStr[] = null;
        String strKey[]=null;

        if (content.contains("$")) {
            // Example: "Hi %s, code %s$Name,Code" splits into the format "Hi %s, code %s" and the
            // key list "Name,Code". Pieces after a second "$" are never read.
            tempStr = content.split("\\$", 5);  //分割出"$"前后的数据
            if (tempStr[1].contains(",")) {
                strKey = tempStr[1].split(",");
            } else {
                strKey = new String[]{tempStr[1]};
            }
        } else {
            return content;
        }
        String[] strData = new String[strKey.length];
        assert strKey != null;
        for (int i = 0; i < strKey.length; i++) {
            // Each key is looked up in the stored user data, and the values fill the format's
            // placeholders in key order.
            strData[i] = GlobalData.getUserData(strKey[i]);
        }
        // String.format needs the values as separate arguments, so each count from 1 to 5 has its
        // own call. More than five keys, or zero keys (a key list of just "," splits to an empty
        // array), returns "".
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
            default:
                return "";
        }
    }

    /*
    判断点击按钮，根据不同的点击进行分享
     */
    private void ShareType() {
        // Dispatches the action recorded before the share-code request, using the link and text
        // just loaded.
        if (!ParameterFlag.isEmpty()) {
            switch (ParameterFlag) {
                case "1":   //地址分享
                    Bundle bundle = new Bundle();
                    // The share code becomes the last path segment: tempUrl "x" and code "AB" give
                    // "x/AB".
                    bundle.putString("URL", tempUrl + "/" + mParameter);
                    ComActFun.nextAct4Flag(ActCustShare.this, ActPhoneList.class, bundle, null);
                    break;
                case "2":   //微信分享
                    // The second argument is 0 here and 1 for the moments entry; the link and text
                    // are the same, and only the fixed subtitle differs.
                    WXShareTools.WXShare(ActCustShare.this, 0, tempUrl + "/" + mParameter, tempCotent,
                            "享受“养尊处优”的私人定制服务，为您的爱车保驾护航", "imgurl");
                    break;
                case "3":   //短信邀请
                    // Passes the bare link, because inviteHttp appends the share code itself.
                    inviteHttp(tempUrl);//邀请逻辑代码
                    break;
                case "4":  //朋友圈分享
                    WXShareTools.WXShare(ActCustShare.this, 1, tempUrl + "/" + mParameter, tempCotent,
                            "", "imgurl");
                    break;
            }
        } else if (ParameterFlag.equals("2")) {
            ComFunc.showTxtChkDlg(ActCustShare.this,"提示","分享失败");
        }
        // Cleared after every dispatch, so a later response that arrives without a new click
        // shares nothing.
        ParameterFlag = "";
    }

    /*
    设置EditText监听事件
     */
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
                    // Spaces and dashes are stripped so that a number typed with separators is
                    // checked by its digits alone.
                    String phone = s.toString().replace(" ", "").replace("-", "");
                    if (PhoneUtil.isMobileNO(phone)) {
                        mTvInvite.setTextColor(getResources().getColor(R.color.color_white));
                        mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_active);
                        // A valid number enables the invite button and clears InviteFlag; any
                        // other input greys the button and sets the flag.
                        InviteFlag = false;
                    } else {
                        mTvInvite.setTextColor(getResources().getColor(R.color.color_text_grey));
                        mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_unactive);
                        InviteFlag = true;
                    }
                }
            });
            mEditInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scroll to the bottom is posted 100 ms later instead of running inside
                    // the click handler.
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

    /*
    设置邀请Textview监听事件
     */
    private void setInviteTv() {
        if (mTvInvite != null) {
            mTvInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is checked again here rather than relying on InviteFlag alone,
                    // because InviteAnalys clears the flag after emptying the box.
                    if (!InviteFlag && PhoneUtil.isMobileNO(mEditInput.getText().toString().replace(" ", "").replace("-", ""))) {
                        ParameterFlag = mInvite;
                        shareCode();
                    }
                }
            });
        }
    }

    /*
    邀请好友的网路请求
     */
    private void inviteHttp(String shareUrl) {
//短信邀请
        InviteFlag = true;
        // Posts the user id, the stripped number and an invite link built from shareUrl and
        // mParameter to the SMS operation.
        Map<String, String> postMap = new HashMap<>(); //必要参数
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        postMap.put("Phone", mEditInput.getText().toString().replace(" ", "").replace("-", ""));
        postMap.put("Url", shareUrl + "/" + mParameter + " ");
        InviteAnalys sendInvite = new InviteAnalys();
        sendInvite.setPostData("oaluser_ShareUserSms", postMap);
        try {
            sendInvite.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives the invite button around the request. It shows a sending label first, then resets the
     * box and button and reports success or ErrorInfo in a dialog. ErrorCode and ErrorInfo come
     * from GetItemHttpData.
     */
    class InviteAnalys extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTvInvite.setText("发送中...");

        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mTvInvite.setText("发送邀请短信");
            // Emptying the box runs the text watcher at once, which greys the button and sets
            // InviteFlag; the next three lines then override that colour and clear the flag.
            mEditInput.setText("");
            mTvInvite.setTextColor(getResources().getColor(R.color.color_backblack));
            mTvInvite.setBackgroundResource(R.drawable.share_btn_invite_unactive);
            InviteFlag = false;
            if (aBoolean && ErrorCode == 0) {
                ComFunc.showTxtChkDlg(ActCustShare.this,"提示","发送成功！");
            } else {
                ComFunc.showTxtChkDlg(ActCustShare.this,"提示",ErrorInfo);
            }
        }
    }

    /*
    分享的通用网路请求,用户获得分享码的网路请求
     */
    private void shareCode() {
        // First request of the chain; ShareFlag stays false until its response arrives.
        ShareFlag = false;
        Map<String, String> postMap = new HashMap<>(); //必要参数
        postMap.put("AUID", GlobalData.getUserData("UserID"));
        WeixinShareAnalys weixinShare = new WeixinShareAnalys();
        weixinShare.setPostData("oalapp_BuildShareInfo", postMap);
        try {
            weixinShare.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it stores the share code and starts getShareUrl. On failure the pending action is
     * never sent and no message is shown.
     */
    class WeixinShareAnalys extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Reset before the result check so a failed request does not leave the WeChat entry
            // blocked.
            ShareFlag = true;
            if (aBoolean && ErrorCode == 0) {
                mParameter = ComFunc.Obj2Str(getXmlData().get("ShareString"));
                //加载分享的url和内容
                getShareUrl();
            }
        }
    }

    //点击屏幕隐藏键盘
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Each non-text view, whether a container or not, hides the keyboard when touched;
            // returning false lets the touch continue to the view's own handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ComFunc.hideKeyboard(ActCustShare.this);
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into each child so every view below the root gets the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed here and routed through backAct4Flag, the same call the title bar's
        // back button uses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ComActFun.backAct4Flag(this);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
