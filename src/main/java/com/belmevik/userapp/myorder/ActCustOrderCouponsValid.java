/*
 * Shows the coupons a user can apply to an order and lets them tick any number of them while
 * keeping a running discount total. The order's BUID, the previously chosen coupon ids and their
 * total come in through the extras. Coupons are fetched from the Coupons API and fetched again on
 * pull-to-refresh. Selection state is kept both in each row's IsSelected flag and in the
 * mSelCoupons id list, and discountMoney changes on every toggle. The use button returns the ids
 * and the total to the caller, while back goes through ComActFun.backAct4Flag instead.
 */
package com.belmevik.userapp.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCustOrderCouponsValid  extends BaseActivity{

    private SwipeRefreshLayout mSwipe;
    private ListView listView;
    private TextView selectTv;
    private TextView useBtn;
    MyAdapter adapter;
    /**
     * True while a request is running; setupSwipe sets and clears it, so refreshes cannot start
     * overlapping requests.
     */
    private boolean mAsyncFlag;
    private List<Map<String, Object>> mData = new ArrayList<>();
    private String buId;
    /**
     * UCPID values of the ticked coupons; this stays null until setupListView runs if the caller
     * passed none.
     */
    private ArrayList<String> mSelCoupons;
    /**
     * Sum of the Price of the ticked coupons, seeded from the caller's total when the caller
     * passed a selection.
     */
    private double discountMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_order_coupons_valid);

        // Extras go first because initView reads discountMoney and getHttpData needs buId.
        recvData();

        setupFragTitle();
        initView();
        getHttpData();
        initListener();
    }

    private void initListener() {
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHttpData();
            }
        });
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                Bundle b=new Bundle();
                b.putStringArrayList("selCoupons",mSelCoupons);
                b.putDouble("accountMoney",discountMoney);
                intent.putExtras(b);
                ComActFun.backAct4Res(ActCustOrderCouponsValid.this,RESULT_OK,intent);
            }
        });
    }

    /**
     * Skipped while a request is running. With no network a toast appears, and without a BUID
     * nothing is sent. The swipe spinner is turned on in onPreCallBack and off in both outcomes,
     * which also clears mAsyncFlag.
     */
    private void getHttpData() {
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(this)) {
                ToastUtil.showToast(this, mNoNetwork);
            } else {
                if (TextUtils.isEmpty(buId)) {
                    return;
                }
                Map<String, String> postMap = new HashMap<>();
                postMap.put("AUID", GlobalData.getUserData("UserID"));
                postMap.put("PUID", buId);
                postMap.put("Type", "1");
                postMap.put("SourceType","2");
                postMap.put("State", "0");
                postMap.put("Remark", "");
                HttpGeneralItemsRequest request = new HttpGeneralItemsRequest(
                        "oalapp_ListCouponByUser3",
                        "Coupons/API",
                        postMap,
                        new HttpItemsAsyncCallBack() {
                            @Override
                            public void onPreCallBack() {
                                setupSwipe(true);
                            }

                            @Override
                            public void onSuccess(List<Map<String, Object>> mDataList) {
                                setupSwipe(false);
                                // The new list replaces the old one, which is why setupListView
                                // restores the IsSelected flags from mSelCoupons.
                                mData = mDataList;
                                setupListView();
                            }

                            @Override
                            public void onFailed(String ErrorInfo) {
                                setupSwipe(false);
                                ToastUtil.showToast(ActCustOrderCouponsValid.this, ErrorInfo);
                            }
                        }
                );

                putItemsAsyncTask(request);
            }
        }
    }

    /**
     * Runs after each successful fetch and rebuilds the adapter and click listener each time.
     */
    private void setupListView() {
        // mark coupons that were already selected before opening this screen
        if (mSelCoupons != null && mSelCoupons.size()>0) {
            for (String id : mSelCoupons) {
                for (int i=0; i < mData.size(); i++) {
                    if (TextUtils.equals(ComFunc.Obj2Str(mData.get(i).get("UCPID")),id)) {
                        mData.get(i).put("IsSelected", true);
                    }
                }
            }
            // The total shown here is the one passed in; it is not recomputed from the prices of
            // the matched rows.
            setmoneyText();
        }else {
            // An empty list lets the click handler add ids without a null check.
            mSelCoupons = new ArrayList<>();
        }
        if (listView != null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String id = ComFunc.Obj2Str(mData.get(i).get("UCPID"));
                    // A missing IsSelected counts as unticked, so the first tap on a row selects
                    // it.
                    if (mData.get(i).get("IsSelected") != null && (boolean) mData.get(i).get("IsSelected")) {
                        mData.get(i).put("IsSelected",false);
                        // ArrayList.remove by object drops only the first matching id.
                        mSelCoupons.remove(id);
                        String money = ComFunc.Obj2Str(mData.get(i).get("Price"));
                        if (!TextUtils.isEmpty(money)) {
                            // BigDecimal keeps the running total exact in decimal: adding 0.1 and
                            // then 0.2 gives 0.3, whereas plain doubles give 0.30000000000000004.
                            // A blank Price leaves the total unchanged.
                            discountMoney = BigDecimal.valueOf(discountMoney).subtract(BigDecimal.valueOf(ComFunc.Obj2Double(money))).doubleValue();
                        }
                    }else {
                        mData.get(i).put("IsSelected",true);
                        mSelCoupons.add(id);
                        String money = ComFunc.Obj2Str(mData.get(i).get("Price"));
                        if (!TextUtils.isEmpty(money)) {
                            discountMoney = BigDecimal.valueOf(discountMoney).add(BigDecimal.valueOf(ComFunc.Obj2Double(money))).doubleValue();
                        }
                    }
                    setmoneyText();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void setmoneyText() {
        // A total of zero or less shows the prompt instead of an amount.
        if (discountMoney > 0) {
            selectTv.setText("优惠 ￥" + discountMoney);
            selectTv.setTextColor(getResources().getColor(R.color.color_red));
        }else {
            selectTv.setText("请勾选优惠券");
            selectTv.setTextColor(getResources().getColor(R.color.color_unactive));
        }
    }

    private void setupSwipe(boolean flag) {
        mAsyncFlag = flag;
        mSwipe.setRefreshing(flag);
    }

    private void setupFragTitle() {
        FragTitle fragTitle = FragTitle.newInstance("可用优惠券");
        fragTitle.setupUnderLine(true);
        fragTitle.setLeft(true,"", R.drawable.nav_back);
        fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this,R.id.act_cust_order_coupons_valid_fl_title,fragTitle);
    }

    private void initView() {
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_cust_order_coupons_valid_swipe);
        listView = (ListView) findViewById(R.id.act_cust_order_coupons_valid_listview);
        selectTv = (TextView)findViewById(R.id.act_cust_order_coupons_valid_select);
        useBtn = (TextView)findViewById(R.id.act_cust_order_coupons_valid_bottom_use);
        // discountMoney is zero or positive at this point, so the button starts enabled.
        useBtn.setEnabled(discountMoney>=0);
    }

    private void recvData() {
        Bundle b=getIntent().getExtras();
        if (b!=null) {
            buId = b.getString("BUID","");
            mSelCoupons = b.getStringArrayList("selCoupons");
            // getDouble returns 0 when the key is missing, which leaves discountMoney at 0.
            double yhMoney = b.getDouble("YHMoneyStr");
            if (mSelCoupons != null && mSelCoupons.size()>0) {
                // The caller's total is taken only together with a non-empty selection, so an
                // amount without any ids is ignored.
                if (yhMoney>0){
                    discountMoney = yhMoney;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        ComActFun.backAct4Flag(this);
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ActCustOrderCouponsValid.this).inflate(R.layout.listlay_cust_order_coupons_valid,viewGroup,false);
                holder.selChkBox = (ImageView)view.findViewById(R.id.listlay_cust_order_coupons_vaild_limit_checkbox);
                holder.type = (TextView)view.findViewById(R.id.listlay_cust_order_coupons_vaild_type);
                holder.limit = (TextView)view.findViewById(R.id.listlay_cust_order_coupons_vaild_limit);
                holder.limitDate = (TextView)view.findViewById(R.id.listlay_cust_order_coupons_vaild_limit_date);
                holder.couponsMoney = (TextView)view.findViewById(R.id.listlay_cust_order_coupons_vaild_money);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            holder.couponsMoney.setText("￥" + ComFunc.Obj2Str(mData.get(i).get("Price")));
            holder.type.setText(ComFunc.Obj2Str(mData.get(i).get("Title")));
            holder.limit.setText(ComFunc.Obj2Str(mData.get(i).get("Content")));
            String overTime  = ComFunc.Obj2Str(mData.get(i).get("OverTime"));
            // The expiry line is blank when OverTime is empty; otherwise the date is reformatted
            // as yyyy-MM-dd after a label.
            holder.limitDate.setText(TextUtils.isEmpty(overTime)? "":"截止日期: " + DateUtil.getDate2Format(overTime,"yyyy-MM-dd"));
            // Both branches set the image because a recycled view still shows the previous row's
            // checkbox state.
            if (mData.get(i).get("IsSelected") != null && (boolean)mData.get(i).get("IsSelected")) {
                holder.selChkBox.setImageResource(R.drawable.chkbox_selected);
            }else {
                holder.selChkBox.setImageResource(R.drawable.chkbox_unselected);
            }
            return view;
        }

        class ViewHolder {
            ImageView selChkBox;
            TextView type;
            TextView limit;
            TextView limitDate;
            TextView couponsMoney;
        }
    }
}
