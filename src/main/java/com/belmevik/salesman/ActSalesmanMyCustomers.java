/*
 * Shows a salesman's paged, searchable customer list inside a pull-to-refresh list view.
 * getMyCustList sends the user ID, search text, page index and page size to a server call. Its
 * callback either replaces the rows (page 1) or appends them to mDataList, which the single
 * adapter reads directly. PageIndex and mStrSeach are shared state: search, swipe-refresh, restart
 * and unfollow set PageIndex to 1 before fetching, load-more increments it, and a failed
 * later-page fetch rolls it back. Row actions open the customer's details, confirm an unfollow, or
 * invite the customer by phone.
 */
package com.belmevik.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpSalemanMyCustomer;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.PhoneUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the search button and the two navigation panels wired in
 * setupView.
 */
public class ActSalesmanMyCustomers extends BaseActivity implements
        View.OnClickListener {
    RefreshLvLayout mSwipeView;
    LinearLayout mLLayBody, mLlaySeach;
    ImageView mImgBg;
    FragTitle mTitleFrag;
    /**
     * The adapter is built on this same list object, so every clear or addAll here must be
     * followed by notifyDataSetChanged for the view to match.
     */
    List<Map<String,Object>> mDataList = new ArrayList<>();
    AdpSalemanMyCustomer adapter;
    /**
     * PageItems is the page size sent with each request and the divisor used to decide whether
     * more pages may exist; PageIndex is 1-based, and 1 means the callback replaces rows instead
     * of appending.
     */
    int PageItems = 20, PageIndex = 1;
    EditText mSearchEdit;
    ImageButton mSearchIbtn;
    RelativeLayout mRlaySale,mRlayFollow;
    /**
     * Sent as the "String" filter on every fetch; when a page-1 result is empty, it also decides
     * which empty-state image is shown.
     */
    String mStrSeach="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupView must run before getMyCustList, because the fetch and its callbacks use
        // mLLayBody, mRlaySale, mLlaySeach, mSwipeView and mImgBg. The request is asynchronous, so
        // setupListView still builds the adapter before any rows arrive.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_customer);

        setupView();
        getMyCustList();
        setFragTitle();
        setSwipeview();
        setupListView();
    }

    @Override
    protected void onRestart(){
        // Returning to this screen reloads the first page unfiltered, so changes made in details
        // or scan screens show up; the search box is cleared to match the cleared filter.
        super.onRestart();
        PageIndex=1;
        mStrSeach="";
        mSearchEdit.setText("");
        getMyCustList();
    }
    private void setFragTitle() {
        // The left button leaves through backAct4Flag; the right button opens the QR scanner with
        // ACT_QCID set to 1 and request code 0.
        mTitleFrag = FragTitle.newInstance("我的客户");
        mTitleFrag.setLeft(true, "", R.drawable.nav_back);
        mTitleFrag.setRight(true, "", R.drawable.nav_add);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActSalesmanMyCustomers.this);
            }
        });
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("ACT_QCID", 1);
                // 扫一扫
                ComActFun.nextAct4Flag(ActSalesmanMyCustomers.this, CaptureActivity.class, bundle, 0);
            }
        });

        ComFunc.setupFragment(this, R.id.act_my_cust_flay_title, mTitleFrag);
    }

    private void setupView() {

        mSwipeView = (RefreshLvLayout) findViewById(R.id.act_my_cust_swipe);

        mLLayBody = (LinearLayout) findViewById(R.id.act_my_cust_llay_body);
        mLlaySeach = (LinearLayout) findViewById(R.id.act_my_cust_llay_search);

        mRlaySale = (RelativeLayout) findViewById(R.id.act_my_cust_rlay_sale);
        mRlayFollow = (RelativeLayout) findViewById(R.id.act_my_cust_rlay_follow);
        mSearchEdit = (EditText) findViewById(R.id.act_my_cust_edit_search);
        mSearchIbtn = (ImageButton) findViewById(R.id.act_my_cust_ibtn_search);
        mImgBg = (ImageView) findViewById(R.id.act_my_cust_img_bg);

        // Each view is null-checked before listeners are attached, so a layout without one of them
        // only loses that action.
        if (mRlaySale != null) {
            mRlaySale.setOnClickListener(this);
        }

        if (mRlayFollow != null)
            mRlayFollow.setOnClickListener(this);
        if (mSearchIbtn != null) {
            mSearchIbtn.setOnClickListener(this);
        }

        if (mSearchEdit != null) {
            mSearchEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            boolean ret = false;
                            // Only the IME search action is consumed; every other action returns
                            // false and falls through to the default handling.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                PageIndex = 1;
                                mStrSeach = mSearchEdit.getText().toString();
                                // An empty query still resets PageIndex and mStrSeach but sends no
                                // request, so the rows already shown stay.
                                if (!mStrSeach.isEmpty()) {

                                    getMyCustList();
                                }
                                ret = true;
                            }
                            return ret;
                        }
                    });
        }
    }

    private void setSwipeview() {
        if (null != mSwipeView) {
            // Posting defers the spinner until the view is attached and laid out, so it shows
            // during the first load.
            mSwipeView.post(new Runnable() {

                @Override
                public void run() {
                    mSwipeView.setRefreshing(true);
                }
            });
            mSwipeView
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                        @Override
                        public void onRefresh() {
                            // A pull-down drops any search filter and reloads from page 1,
                            // clearing the box so the UI matches the empty filter.
                            PageIndex = 1;
                            mStrSeach="" ;
                            mSearchEdit.setText("");
                            getMyCustList();
                        }
                    });

            mSwipeView.setOnLoadListener(new RefreshLayout.OnLoadListener() {

                @Override
                public void onLoad() {

                    // After a 500 ms delay the next page is requested. setLoading(false) runs
                    // right after the asynchronous request is queued, not when its result arrives.
                    mSwipeView.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            PageIndex++;
                            getMyCustList();
                            mSwipeView.setLoading(false);
                        }
                    }, 500);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_my_cust_ibtn_search:

                // Mirrors the keyboard search action, so both entry points behave the same,
                // including skipping the request for empty text.
                PageIndex = 1;
                mStrSeach = mSearchEdit.getText().toString();
                if (!mStrSeach.isEmpty()) {

                    getMyCustList();
                }
                break;
            case R.id.act_my_cust_rlay_sale:

                // Opens ActSalesMySalesman with a slide-in-from-right transition.
                Intent intent = new Intent(ActSalesmanMyCustomers.this, ActSalesMySalesman.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                break;
            case R.id.act_my_cust_rlay_follow:
                // 伙伴车辆：业务员经手投保的车辆及其保单
                ComActFun.nextAct4Flag(ActSalesmanMyCustomers.this, ActSalesCustAuto.class, null, null);
                break;
            default:
                break;
        }
    }

    private void getMyCustList() {
        // When offline, the body shows the no-network background and the sale panel and search bar
        // are hidden. No request is made and PageIndex is left as it was.
        if (!NetUtils.isConnected(ActSalesmanMyCustomers.this)) {
            mLLayBody.setBackgroundResource(R.drawable.img_no_network);
            mRlaySale.setVisibility(View.GONE);
            mLlaySeach.setVisibility(View.GONE);
            return;
        } else {
            mLlaySeach.setVisibility(View.VISIBLE);
            mRlaySale.setVisibility(View.VISIBLE);
        }

        Map<String, String> postSet = new HashMap<String, String>();
        postSet.put("ID", GlobalData.getUserData("UserID"));
        postSet.put("String", mStrSeach);
        // Page values are sent as decimal strings; for example, page 2 with size 20 sends "2" and
        // "20".
        postSet.put("PageIndex", String.format("%s", PageIndex));
        postSet.put("PageItems", String.format("%s", PageItems));
        HttpGeneralItemsRequest httpRequest = new HttpGeneralItemsRequest(
                "oalapp_FindCustomer3", "BuUser/API", postSet,
                new HttpItemsAsyncCallBack() {

                    @Override
                    public void onPreCallBack() {
                        mSwipeView.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mList) {

                        // Stopping the spinner is posted to the view's queue rather than called
                        // directly.
                        mSwipeView.post(new Runnable() {

                            @Override
                            public void run() {
                                mSwipeView.setRefreshing(false);
                            }
                        });

                        // For page 1, old rows are cleared and the adapter notified first, so an
                        // empty result leaves an empty list, not stale rows.
                        if (PageIndex == 1) {
                            // 刷新
                            if (!mDataList.isEmpty()) {
                                mDataList.clear();
                                if (null != adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            if (mList.size() > 0) {
                                // Resource id 0 removes the empty-state image once there are rows.
                                mImgBg.setImageResource(0);
                            } else {
                                // With no filter, the "no customers" image is shown; with a
                                // filter, the "no search results" image. The return skips
                                // appending and the bottom-loading update.
                                if (mStrSeach.isEmpty()) {
                                    mImgBg.setImageResource(R.drawable.img_mycustomer_no_customer);
                                } else {
                                    mImgBg.setImageResource(R.drawable.insu_count_no_search_data);
                                }
                                return;
                            }
                        } else {
                            // An empty later page leaves the list and the bottom-loading flag
                            // unchanged.
                            if (mList.size() <= 0) {
                                return;
                            }
                        }
                        // 刷新成功
                        mDataList.addAll(mList);
                        // A total that is not a multiple of the page size means the last page came
                        // back short, so load-more is turned off. For example, 20+20+7 = 47 and 47
                        // % 20 = 7 turns it off, while 40 % 20 = 0 keeps it on; if no rows remain,
                        // the next load simply returns empty.
                        if (mDataList.size() % PageItems > 0) {
                            mSwipeView.setBottomEnabled(false);
                        } else {
                            mSwipeView.setBottomEnabled(true);
                        }
                        // The adapter already exists by now, so this only notifies it of the
                        // appended rows.
                        setupListView();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        // Undoing the increment makes the next load-more request the same page
                        // again; page 1 is never decremented.
                        if (PageIndex > 1) PageIndex--;
                        mSwipeView.post(new Runnable() {

                            @Override
                            public void run() {
                                mSwipeView.setRefreshing(false);
                            }
                        });
                    }
                });
        putItemsAsyncTask(httpRequest);
    }

    private void setupListView() {

        // The adapter is created only once, on mDataList. Later calls just notify it. Its three
        // listeners, in order, handle unfollow, opening details, and the phone action, and each
        // receives a row position in mDataList.
        ListView mList = (ListView) this.findViewById(R.id.act_my_cust_list);
        if (mList != null) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            else {
                adapter = new AdpSalemanMyCustomer(mDataList, this, null, new SimpleTouchListener() {
                    @Override
                    public void onItemTouch(final int id) {
                        // An unfollow is sent only after the user confirms in the dialog.
                        ComFunc.showTxtSelDlg(ActSalesmanMyCustomers.this, "提示",
                                "确定取消关注？", "取消", "确定",
                                new SimpleFuncListener() {
                                    @Override
                                    public void run() {
                                        cancelFollowList(id);
                                    }
                                });
                    }
                }, new SimpleTouchListener() {
                    @Override
                    public void onItemTouch(int postion) {
                        Map<String, Object> oMap = mDataList.get(postion);
                        Bundle bundle = new Bundle();
                        // Every field of the row is converted to a string and copied into the
                        // Bundle, so the details screen gets the whole record under the server's
                        // key names.
                        for (Map.Entry<String, Object> dataset : oMap
                                .entrySet()) {
                            bundle.putString(dataset.getKey(),
                                    ComFunc.Obj2Str(dataset.getValue()));
                        }
                        ComActFun.nextAct4Res(ActSalesmanMyCustomers.this,
                                ActSalesMyCustomerDetails.class, 0, bundle);
                    }

                }, new SimpleTouchListener() {
                    @Override
                    public void onItemTouch(final int id) {
                        // 电话
                            if (!NoDoubleClickUtils.isFastClick()) {
                                // 电话
                                String tel = ComFunc.Obj2Str(mDataList.get(id).get("Tel"));
                                Boolean isShow = false;
                                String context = "";

                                // An empty number asks the user to add one, and a number failing
                                // isMobileNO asks for a correction. A valid mobile number is
                                // invited right away, without a dialog.
                                if (tel.isEmpty()) {
                                    isShow = true;
                                    context = "该客户暂无手机号,是否完善？";
                                } else if(!tel.isEmpty()&&!PhoneUtil.isMobileNO(tel)){
                                    isShow = true;
                                    context = "该客户手机号有误，是否立即修改？";
                                }else {
                                    inviteCust(id, tel);
                                }

                                if (isShow) {
                                    ComFunc.showTxtSelDlg(ActSalesmanMyCustomers.this, "提示",
                                            context, "取消", "确定",
                                            new SimpleFuncListener() {
                                                @Override
                                                public void run() {
                                                    // Confirming either prompt opens the same details
                                                    // screen as a row tap, where the number can be
                                                    // edited.
                                                    Map<String, Object> oMap = mDataList.get(id);
                                                    Bundle bundle = new Bundle();
                                                    for (Map.Entry<String, Object> dataset : oMap
                                                            .entrySet()) {
                                                        bundle.putString(dataset.getKey(),
                                                                ComFunc.Obj2Str(dataset.getValue()));
                                                    }
                                                    ComActFun.nextAct4Res(ActSalesmanMyCustomers.this,
                                                            ActSalesMyCustomerDetails.class, 0, bundle);
                                                }
                                            }
                                    );
                                }
                            }
                    }
                });
                mList.setAdapter(adapter);
            }
        }
    }

    private void inviteCust(int postion, String tel) {
        Map<String, String> postSet = new HashMap<String, String>();
        // The customer is identified by the row's UserID and invited at the number already checked
        // by the caller.
        postSet.put("AuID", ComFunc.Obj2Str(mDataList.get(postion).get("UserID")));
        postSet.put("InvitePhone", tel);

        InviteCust inviteCust = new InviteCust();
        inviteCust.setPostData("oaluser_InviteUser", postSet);
        try {
            // The endpoint is built from linkApiUrl() plus "CarUser/API". A malformed URL is only
            // printed, so nothing is sent and no toast appears.
            inviteCust.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the request finishes, the ErrorInfo text from GetItemsHttpData is shown as a toast,
     * whatever the success flag.
     */
    class InviteCust extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ToastUtil.showToast(ActSalesmanMyCustomers.this,ErrorInfo);
        }


    }

    private void cancelFollowList(int postion) {

        Map<String, String> postSet = new HashMap<String, String>();
        // The pair to unlink is the row customer's UserID and the logged-in user's UnitID.
        postSet.put("AUID", ComFunc.Obj2Str(mDataList.get(postion).get("UserID")));
        postSet.put("BUID", GlobalData.getUserData("UnitID"));

        HttpGeneralItemsRequest httpRequest = new HttpGeneralItemsRequest(
                "oalapp_DelAuBu", "BuCarUser/API",
                postSet, new HttpItemsAsyncCallBack() {

            @Override
            public void onPreCallBack() {
                mSwipeView.setRefreshing(true);
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mList) {
                mSwipeView.setRefreshing(false);
                // On success, rows are cleared and page 1 is refetched. mStrSeach is kept, so an
                // active search stays applied.
                mDataList.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                getMyCustList();

            }

            @Override
            public void onFailed(String ErrorInfo) {
                mSwipeView.setRefreshing(false);
                // A failure leaves the list as it was and shows the server's error text under a
                // "cancel failed" title.
                ComFunc.showTxtChkDlg(ActSalesmanMyCustomers.this, "取消失败",
                        ErrorInfo);
            }
        });
        putItemsAsyncTask(httpRequest);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not held-key repeats, runs backAct4Flag. Every back event
        // still returns true, so the default back handling never runs; other keys go to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            ComActFun.backAct4Flag(ActSalesmanMyCustomers.this);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
