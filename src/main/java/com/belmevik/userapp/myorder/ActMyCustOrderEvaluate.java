/*
 * Lets the user rate an order, pick evaluation tags, add an optional remark and submit it.
 * onCreate reads OrderID, builds the title bar and loads the tag list from "oalapp_GetItemList".
 * Each returned row's itemvalue becomes one tag. Rating changes update ratingCount, and tag clicks
 * toggle a tag and keep mEvalSelList in step. Submit validates, then posts to
 * "oalapp_ProductOrderEvalCreate3". mAsyncFlag is set in onPreCallBack and cleared on success and
 * on failure; both requests share it, so neither starts while the other is in flight.
 */
package com.belmevik.userapp.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.RatingBar;
import com.belmevik.userapp.view.widget.Tag;
import com.belmevik.userapp.view.widget.TagListView;
import com.belmevik.userapp.view.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMyCustOrderEvaluate extends BaseActivity {

    private RatingBar ratingBar;
    private TagListView tagListView;
    private EditText remarkEt;
    private TextView submit;
    private List<Tag> mTags = new ArrayList<>();
    private String orderID;
    /**
     * True while a request is in flight. A tap that arrives during that time is ignored.
     */
    private boolean mAsyncFlag;
    /**
     * Stays 0 until the rating bar reports a change; checkData rejects 0.
     */
    private float ratingCount;
    /**
     * Titles of the currently checked tags, in click order; httpSubmit joins them into EvalMarks.
     */
    private List<String> mEvalSelList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_cust_order_evaluate);
        recvData();
        setFragTitle();
        initView();
        getHttpData();
        initListener();
    }

    private void initListener() {
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                ratingCount = RatingCount;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkData())
                    httpSubmit();
            }
        });
        tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                tagView.setCheckEnable(true);

                // The model tag's flag is read before toggling. Unchecked means highlight it and
                // add its title. Checked means restore the plain colour and remove the first equal
                // title.
                boolean b = tag.isChecked();
                if (!b) {
                    tagView.setTextColor(getResources().getColor(R.color.color_active));
                    mEvalSelList.add(tag.getTitle());
                } else {
                    tagView.setTextColor(getResources().getColor(R.color.color_slight_black));
                    mEvalSelList.remove(tag.getTitle());
                }
                // The view and the model are flipped together, so the next click reads the new
                // state.
                tagView.setChecked(!b);
                tag.setChecked(b ? false : true);
            }
        });
    }

    /**
     * 检查信息
     */
    private boolean checkData(){
        // The checks run in order: order ID, then rating, then at least one tag. Only the first
        // failure is shown, and the remark is never required.
        boolean chk = false;
        if (TextUtils.isEmpty(orderID)) {
            ToastUtil.showToast(this, "数据有误暂时不能操作！");
        } else if (ratingCount == 0) {
            ComFunc.showTxtChkDlg(this, "订单详情", "请先打分");
        } else if (mEvalSelList.size() <= 0) {
            ComFunc.showTxtChkDlg(this, "订单详情", "还未进行服务评价");
        } else
            chk = true;

        return chk;
    }

    /**
     * 评价服务
     */
    private void httpSubmit() {
        // The empty branch makes a repeated tap a no-op while the submit or tag request is
        // pending.
        if (mAsyncFlag) {

        } else if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        } else {
            Map<String, String> postMap = new HashMap<String, String>();
            postMap.put("OrderID", orderID);
            // The float is sent as text, for example 4.0 becomes "4.0".
            postMap.put("FinalScore", "" + ratingCount);
            postMap.put("Content", remarkEt.getText().toString());
            postMap.put("UserID", GlobalData.getUserData("UserID"));
            StringBuilder evalMarks = new StringBuilder();
            // The titles are joined with commas and no trailing comma, for example [A, B, C]
            // becomes "A,B,C". checkData guarantees at least one entry.
            for (int i = 0; i < mEvalSelList.size(); i++) {
                if (i != mEvalSelList.size() - 1)
                    evalMarks.append(mEvalSelList.get(i)).append(",");
                else
                    evalMarks.append(mEvalSelList.get(i));
            }
            postMap.put("EvalMarks", evalMarks.toString());

            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ProductOrderEvalCreate3", "Product/API",
                    postMap, new HttpItemAsyncCallBack() {

                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {
                    mAsyncFlag = false;
                    Bundle b = new Bundle();
                    b.putInt("ACT_TYPE", 5);
                    // On success the screen returns to MainActivity with the same ACT_TYPE 5 and
                    // CLEAR_TOP extras as onBackPressed.
                    ComActFun.nextAct4Flag(ActMyCustOrderEvaluate.this, MainActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                    ToastUtil.showToast(ActMyCustOrderEvaluate.this, ErrorInfo);
                }

            }));
        }
    }

    private void initView(){
        ratingBar = (RatingBar) findViewById(R.id.act_cust_order_evaluate_body_rating_bar);
        tagListView = (TagListView) findViewById(R.id.act_cust_order_evaluate_body_tag_listview);
        remarkEt = (EditText) findViewById(R.id.act_cust_order_evaluate_body_et);
        submit = (TextView) findViewById(R.id.act_cust_order_evaluate_tv_submit);
    }

    /**
     * 获取标签
     */
    private void getHttpData(){
        if (mAsyncFlag) {

        } else if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        } else {
            Map<String, String> postMap = new HashMap<String, String>();
            // The single quotes are part of the value that is sent.
            postMap.put("CODE", "'EvalMarks'");

            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetItemList", "DfcmPublic/API",
                    postMap, new HttpItemsAsyncCallBack() {

                @Override
                public void onPreCallBack() {
                    mAsyncFlag = true;
                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {
                    mAsyncFlag = false;
                    // Each row is appended to mTags as one unchecked tag titled by its itemvalue,
                    // converted with ComFunc.Obj2Str.
                    for (int i = 0; i < mDataList.size(); i++) {
                        Tag tag = new Tag();
                        tag.setTitle(ComFunc.Obj2Str(mDataList.get(i).get("itemvalue")));
                        mTags.add(tag);
                    }
                    tagListView.setTags(mTags);
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    mAsyncFlag = false;
                    ToastUtil.showToast(ActMyCustOrderEvaluate.this, ErrorInfo);
                }

            }));
        }
    }

    /**
     * 设置Titile
     */
    private void setFragTitle(){
        FragTitle fragTitle = FragTitle.newInstance("评价");
        fragTitle.setupUnderLine(true);
        fragTitle.setLeft(true, "", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActMyCustOrderEvaluate.this.onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_cust_order_evaluate_flay_title, fragTitle);
    }

    private void recvData(){
        Bundle b = getIntent().getExtras();
        if(b != null){
            // A missing key gives "" and missing extras leave null; checkData's isEmpty rejects
            // both.
            orderID = b.getString("OrderID","");
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this method does not finish the screen itself.
        // FLAG_ACTIVITY_CLEAR_TOP removes it when MainActivity is already lower in the task.
        Intent intent = new Intent(this, MainActivity.class);
        Bundle b = new Bundle();
        b.putInt("ACT_TYPE", 5);
        intent.putExtras(b);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
