/*
 * Hosts a claims flow that swaps a title fragment and a body fragment in two containers according
 * to viewType, giving a small stack of list, then detail, then order or send. switchViewType
 * records the type and builds fresh fragments for both containers. backPrev is reached from the
 * back key and from every title's back button, and walks the stack back one step; only the list
 * step leaves the activity. The fragments share state through this activity's fields:
 * mAccVehicleId picks the record, mDetailData holds the fetched record, and mAccDetailsList holds
 * editable rows. modifyAccVehicleState posts a state change for the record in mDetailData.
 */
package com.belmevik.salesman.accVehicle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesAccVehicle extends BaseActivity {
    public static final int TYPE_ACC_LIST = 0; // 理赔服务
    public static final int TYPE_ACC_DETAIL = 1; // 理赔详情
    public static final int TYPE_ACC_ORDER = 2; //理赔订单
    public static final int TYPE_ACC_SEND = 3; //赠送
    /**
     * Starts at the list type, so onCreate shows the list screen first.
     */
    int viewType = TYPE_ACC_LIST;
    private FragTitle mTitleFrag;
    String mAccVehicleId;
    Map<String, Object> mDetailData;
    /**
     * Rows whose "value" entries are overwritten by saveData2Map; cleared on entering the list
     * view and on leaving the activity from it, so edits do not carry over between records.
     */
    public List<Map<String, Object>> mAccDetailsList = new ArrayList<>();
    int pageIndicator;
    String str;
    int curPosition = -1;
    /**
     * Set true in onPreCallBack and false in both onSuccess and onFailed; modifyAccVehicleState
     * skips any new request while it is set.
     */
    boolean mAsyncFlag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accident_vehicle);
        switchViewType(viewType);
    }

    /**
     * Every call creates new fragment instances, replacing whatever the title and body containers
     * held, so a screen shown again reloads from the shared fields rather than keeping its old
     * views.
     */
    public void switchViewType(int type) {
        viewType = type;
        switch (type) {
            case TYPE_ACC_LIST:
                mAccDetailsList.clear();
                setAccListFrag();
                break;
            case TYPE_ACC_DETAIL:
                setAccDetailFrag();
                break;
            case TYPE_ACC_ORDER:
                setAccOrderFrag();
                break;
            case TYPE_ACC_SEND:
                setAccSendFrag();
                break;
            default:
                break;
        }
    }

    /**
     * The detail body reads mAccVehicleId and fills mDetailData, which the order and send screens
     * and modifyAccVehicleState then rely on.
     */
    private void setAccDetailFrag() {
        mTitleFrag = FragTitle.newInstance("理赔详情");
        mTitleFrag.setLeft(true, "", R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_body, new FragAccVehicleDetails());
    }

    private void setAccOrderFrag() {
        mTitleFrag = FragTitle.newInstance("理赔订单");
        mTitleFrag.setLeft(true, "", R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_body, new FragAccVehicleOrder());
    }


    private void setAccListFrag() {
        mTitleFrag = FragTitle.newInstance("理赔服务");
        mTitleFrag.setLeft(true, "", R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_body, new FragAccVehicleList());
    }

    private void setAccSendFrag() {
        mTitleFrag = FragTitle.newInstance("赠送");
        mTitleFrag.setLeft(true, "", R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                backPrev();
            }
        });
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_sales_acc_vehicle_body, new FragAccVehicleSend());
    }


    @Override
    public void onBackPressed() {
        backPrev();
    }

    /**
     * Back goes order or send to detail, then detail to list, then list out of the activity; an
     * unknown type leaves at once.
     */
    private void backPrev() {
        switch (viewType) {
            case TYPE_ACC_LIST:
                mAccDetailsList.clear();
                ComActFun.backAct4Flag(this);
                break;
            case TYPE_ACC_DETAIL:
                switchViewType(TYPE_ACC_LIST);
                break;
            case TYPE_ACC_ORDER:
                // The order and send screens take text input, so the keyboard is hidden before the
                // detail screen replaces them.
                ComFunc.hideKeyboard(this);
                switchViewType(TYPE_ACC_DETAIL);
                break;
            case TYPE_ACC_SEND:
                ComFunc.hideKeyboard(this);
                switchViewType(TYPE_ACC_DETAIL);
                break;
            default:
                ComActFun.backAct4Flag(this);
                break;
        }
    }

    /**
     * Requires mDetailData to have been fetched, since the record ID is read from its "cl_ID"
     * entry. A successful reply is ignored; only a failure is shown, in a dialog.
     */
    protected void modifyAccVehicleState(String state) {
        if (!mAsyncFlag) {
            Map<String, String> postMap = new HashMap<>();
            postMap.put("ID", ComFunc.Obj2Str(mDetailData.get("cl_ID")));
            postMap.put("UserID", GlobalData.getUserData("UserID"));  //UserID
            postMap.put("UserName", GlobalData.getUserData("RealName"));  //RealName
            postMap.put("State", state);
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_DsCaseModify3", "DsCaseInfo/API", postMap, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    mAsyncFlag = false;
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                    ComFunc.showTxtChkDlg(ActSalesAccVehicle.this, "事故详情", ErrorInfo);
                }
            }));
        }
    }

    /**
     * Precondition: the EditText's tag holds its row index in mAccDetailsList. After each edit the
     * full text is stored under that row's "value"; for example, tag 2 and text "abc" give
     * mAccDetailsList.get(2).put("value", "abc").
     */
    public void saveData2Map(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int position = ComFunc.Obj2Int(et.getTag());
                str = et.getText().toString();
                Log.i("Str", s.toString());
                mAccDetailsList.get(position).put("value", str);
            }
        });


    }
}
