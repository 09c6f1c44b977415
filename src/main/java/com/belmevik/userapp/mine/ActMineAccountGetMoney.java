/*
 * Collects a withdrawal request (account type, name, account number and amount) and posts it to
 * the UserAccount API. onCreate starts a request for the list of account types, reads the balance
 * and the authorised name from the intent, sets up the title bar and then binds the views. When a
 * non-empty type list arrives, a popup is built from it, and picking an entry sets the shown type
 * name and the Type code. Submitting runs the checks one after another before sending.
 * GetSalesmanIntroAsync handles the reply by stopping the busy indicator and showing a dialog.
 */
package com.belmevik.userapp.mine;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的账户_申请提现
 */
public class ActMineAccountGetMoney extends BaseActivity {
    EditText mNameEdit = null;
    EditText mNumEdit = null;
    EditText mNumPrice = null;
    EditText mPassEdit = null;
    TextView mTvTitle;
    TextView mTvBody0;
    TextView mTvBody1;
    TextView mTvGetMoney;
    TextView mType;
    ScrollView mScrollView;
    /**
     * This handler is bound to the looper of the thread that constructs the activity;
     * fullScrollList uses it only to delay a scroll.
     */
    Handler mHandler = new Handler();
    SwipeRefreshLayout mSwipeView;
    LinearLayout mLlay;

    /**
     * The balance is kept as text taken from the intent. When submitting, it is parsed both as a
     * double and as a BigDecimal.
     */
    String money;
    private String mAuthName;
    /**
     * Holds the value code of the chosen account type. It stays empty until a popup item is
     * picked, and submission refuses an empty value.
     */
    String Type = "";
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Each row is read by key: itemname is shown to the user and itemvalue is sent. The popup, its
     * adapter and the item click handler all read this same list.
     */
    List<Map<String, Object>> mIndexData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_account_get_money);

        getIndex();
        recvIntent();
        setFragTitle();
        setupView();
    }

    private void recvIntent(){
        Bundle bundle=this.getIntent().getExtras();
        if(bundle != null) {
            // The default "0" and the default "" only apply when the key is missing. Without any
            // extras, both fields keep their null initial values.
            money = bundle.getString("money","0");
            mAuthName = bundle.getString("authName","");
        }
    }

    /**
     * 初始化界面
     */
    private void setupView() {
        mNameEdit = (EditText) findViewById(R.id.act_mine_account_get_money_edit_value1);
        // The name field is read-only and prefilled, so the later non-empty check on it fails only
        // when the authorised name is empty.
        mNameEdit.setEnabled(false);
        mNameEdit.setText(mAuthName);
        mNumEdit = (EditText) findViewById(R.id.act_mine_account_get_money_edit_value2);
        mNumPrice = (EditText) findViewById(R.id.act_mine_account_get_money_edit_value3);
        mPassEdit = (EditText) findViewById(R.id.act_mine_account_get_money_edit_value4);
        mTvTitle = (TextView) findViewById(R.id.act_mine_account_get_money_tv_title);
        mTvBody0 = (TextView) findViewById(R.id.act_mine_account_get_money_tv_body0);
        mTvBody1 = (TextView) findViewById(R.id.act_mine_account_get_money_tv_body1);
        mTvGetMoney = (TextView) findViewById(R.id.act_mine_account_get_money_tv_bot);
        mType = (TextView) findViewById(R.id.act_mine_account_get_money_tv_value0);
        mLlay = (LinearLayout) findViewById(R.id.act_mine_account_get_money_llay_item0);
        mScrollView = (ScrollView)findViewById(R.id.act_mine_account_get_money_scrollview);
        mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_mine_account_get_money_swipe);
        // Swiping is turned off, so this layout serves only as a busy indicator while a submission
        // is in progress.
        mSwipeView.setEnabled(false);
        if (mTvTitle != null) {
            String source = "为了您的财产安全,请使用<font color=\"#ff571a\">本人账号"+ "</font>";
            mTvTitle.setText(Html.fromHtml(source));
        }

        if (mTvBody0 != null) {
            // The balance is inserted into HTML markup; for example, money "12.5" is shown as
            // 目前账户余额12.5元 in the highlight colour.
            String source = "目前账户余额<font color=\"#ff571a\">" + money + "元"+ "</font>";
            mTvBody0.setText(Html.fromHtml(source));
        }

        if (mTvBody1 != null) {
            mTvBody1.setText("提交申请后我们会为您尽快处理,请耐心等待");
        }

        if (mNumPrice != null) {
            mNumPrice.setOnClickListener(fullScrollList);
        }

        if (mPassEdit != null) {
            mPassEdit.setOnClickListener(fullScrollList);
        }

        if (mLlay != null) {
            // Tapping the type row opens the popup, but only after setupPop has built it.
            mLlay.setOnClickListener(typeSelListener);
        }

        if (mTvGetMoney != null) {
            mTvGetMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applicationGetMoney();
                }
            });
        }
    }

    /**
     * 设置标题栏
     */
    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("申请提现");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        // The right-hand text button runs the next listener below, which opens the withdrawal
        // record screen.
        tempFrag.setRight(true, "提现记录", 0);

        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                startActivity(new Intent(ActMineAccountGetMoney.this, ActMineAccountGetMoneyRecord.class));
            }
        });

        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMineAccountGetMoney.this);
            }
        });

        ComFunc.setupFragment(this, R.id.act_mine_account_get_money_flay, tempFrag);
    }

    /**
     * 获取账户类型
     */
    private void getIndex() {
        Map<String, String> map = new HashMap<>();
        // The single quotes are part of the value that is sent.
        map.put("CODE", "'PayMentType'");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetItemList",
                "DfcmPublic/API", map, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // When the list is empty, and likewise when onFailed runs, popupWindow stays null.
                // Tapping the type row then does nothing, Type stays empty and submission is
                // refused.
                if (!data.isEmpty()) {
                    mIndexData = data;
                    setupPop();
                }

            }

            @Override
            public void onFailed(String eorrMsg) {
            }
        }));
    }

    /**
     * 设置账户类型弹窗
     */
    private void setupPop() {
        popupWindowView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_new_preinsu_list, null);
        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // shown.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // On dismiss, the value passed to setWindowBackground is put back to 1f, undoing the 0.7f
        // set when the popup opens.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });

        popupWindow.setAnimationStyle(R.style.popupAnimation);

        // A tap on the popup's outer layout closes the popup.
        RelativeLayout rlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_new_preinsu_list_rlay);
        rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_new_preinsu_list_listview);
        PopAdapter adapter = new PopAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes mIndexData directly, because PopAdapter shows rows in
                // list order; tapping the third row reads mIndexData.get(2).
                popupWindow.dismiss();
                mType.setText(ComFunc.Obj2Str(mIndexData.get(i).get("itemname")));
                Type = ComFunc.Obj2Str(mIndexData.get(i).get("itemvalue"));
            }
        });
    }

    /**
     * 检查申请，并提交申请提现
     */
    private void applicationGetMoney() {
        // Only the first failing check shows its message, so the user sees one problem at a time
        // in this order.
        if (!NetUtils.isConnected(ActMineAccountGetMoney.this)) {
            ToastUtil.showToast(ActMineAccountGetMoney.this, mNoNetwork);
        } else if (Type.isEmpty()) {
            ComFunc.showTxtChkDlg(this, "温馨提示", "账户类型未选!");
        } else if (mNameEdit.getText().toString().isEmpty()) {
            ComFunc.showTxtChkDlg(this, "温馨提示", "账户名字未填!");
        } else if (mNumEdit.getText().toString().isEmpty()) {
            ComFunc.showTxtChkDlg(this, "温馨提示", "账户账号未填!");
        } else if (mNumPrice.getText().toString().isEmpty()) {
            ComFunc.showTxtChkDlg(this, "温馨提示", "提现金额未填!");
        } else if (Double.parseDouble(money) <= 0) {
            ToastUtil.showToast(this,"您的余额不足");
        } else if (!isAmount(mNumPrice.getText().toString())) {
            ComFunc.showTxtChkDlg(this, "温馨提示", "提现金额格式不正确!");
        } else if (new BigDecimal(money).compareTo(new BigDecimal(mNumPrice.getText().toString())) == -1) {
            ToastUtil.showToast(this,"您的余额不足！");
        }
        else {
            // The indicator stays on until onPostExecute runs or the URL cannot be built.
            mSwipeView.setRefreshing(true);
            Map<String, String> postSet = new HashMap<>();

            postSet.put("UserID", GlobalData.getUserData("UserID"));
            postSet.put("PUID", "");
            // AccTypeName sends the type name shown on screen; AccType below sends its code.
            postSet.put("AccTypeName", mType.getText().toString());
            postSet.put("AccName", mNameEdit.getText().toString());
            postSet.put("AccType", Type);
            postSet.put("AccCode", mNumEdit.getText().toString());
            postSet.put("AccExt", "-1");
            postSet.put("Remark", "");
            postSet.put("ApplyMoney", mNumPrice.getText().toString());

            GetSalesmanIntroAsync getAsync = new GetSalesmanIntroAsync();
            getAsync.setPostData("oalapp_UserApplyMoneyByAccount3", postSet);
            try {
                // The endpoint is the base API address plus UserAccount/API. A malformed URL turns
                // the indicator off and nothing is sent.
                getAsync.execute(
                        new URL(GlobalData.linkApiUrl() + "UserAccount/API"));
            } catch (MalformedURLException e) {
                mSwipeView.setRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Any text that BigDecimal can parse counts as an amount, for example "12.50" or "1E2"; "abc"
     * and "" do not.
     */
    private boolean isAmount(String text) {
        try {
            new BigDecimal(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 点击账户滑动到底部
     */
    View.OnClickListener fullScrollList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The 100 ms delay posts the scroll to run after the click has been handled, rather
            // than inside it.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 100);
        }
    };

    /**
     * 账户类型选择
     */
    View.OnClickListener typeSelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupWindow != null) {
                // The popup is centred in the window; mType only supplies the window it attaches
                // to.
                popupWindow.showAtLocation(mType, Gravity.CENTER, 0, 0);
                setWindowBackground(0.7f);
            }
        }
    };

    /**
     * 监听实体键盘返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the first back press so the event is consumed; all other keys get the
        // default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(this);
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    /**
     * 通过com.belmevik.http访问申请提现
     */
    class GetSalesmanIntroAsync extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeView.setRefreshing(false);

            if (aBoolean) {
                if (ErrorCode == 0) {
                    ComFunc.showTxtChkDlg(ActMineAccountGetMoney.this, "温馨提示", "申请已提交!", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            ComActFun.backAct4Flag(ActMineAccountGetMoney.this);
                        }
                    });
                } else {
                    ComFunc.showTxtChkDlg(ActMineAccountGetMoney.this, "温馨提示", ErrorInfo);
                }
            } else ComFunc.showTxtChkDlg(ActMineAccountGetMoney.this, "温馨提示！", "申请提现失败!");
        }
    }

    /**
     * popwindow的adapter
     */
    class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The expression equals the list size for every non-negative size, and gives 0 for an
            // empty list.
            return mIndexData.size() <= 0 ? 0 : mIndexData.size();
        }

        @Override
        public Object getItem(int i) {
            return mIndexData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                // Rows are recycled, and the text is set on every call so a reused row never shows
                // an old type name.
                convertView = LayoutInflater.from(ActMineAccountGetMoney.this).inflate(R.layout.pop_preinsu_list_item, viewGroup, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.pop_preinsu_list_item_tv);
            tv.setText(ComFunc.Obj2Str(mIndexData.get(i).get("itemname")));
            return convertView;
        }
    }
}
