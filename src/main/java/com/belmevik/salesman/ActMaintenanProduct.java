/*
 * Loads the products of the current user's unit through a chain of asynchronous requests and shows
 * them as one flat list with sale-state toggles. onCreate starts a refresh, which fetches the
 * product list, then a detail list for each combo product, then an option list for each accessory
 * detail. Shared counters decide when every reply in a stage has arrived. Only after the last
 * stage ends does setListview run sortData, which merges the three result lists into mDataList and
 * mMoreMap for the adapter. Tapping a sale-state control in the adapter calls saleOverState, which
 * updates that row in place on success.
 */
package com.belmevik.salesman;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.belmevik.adapter.AdpMaintenanProduct;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.httpInterface.MaintentenanDetailsAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleMaintenanStrListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMaintenanProduct extends BaseActivity {

    /**
     * The swipe gesture is disabled in setSwipview, so this layout only serves as the loading
     * spinner.
     */
    private SwipeRefreshLayout mSwipe;
    private NoScrollListView mList;
    /**
     * Top-level product rows from the first request, kept as returned and later tagged in place by
     * sortData with price, ACT_TYPE and NoDetail.
     */
    private List<Map<String, Object>> mProductList;
    /**
     * Detail rows of all combo products, gathered across every detail reply and ordered within
     * each reply by the four addType passes; rows of different products share this list and are
     * matched back by ProductID.
     */
    private List<Map<String, Object>> mProductDetails = new ArrayList<>();
    /**
     * Option rows fetched per accessory detail, each priced for the user's role; sortData matches
     * them to a detail through ProductID and ProductItemID.
     */
    private List<Map<String, Object>> mConfigDetails = new ArrayList<>();
    /**
     * Flat list handed to the adapter; each row's ACT_TYPE marks its kind: 0 product header, 1
     * detail or option, 2 plain product line, 3 blank spacer, 4 expander for hidden optional rows.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * Maps a ProductID to the list of its optional rows, which stay out of mDataList and are
     * passed to the adapter separately next to the expander row.
     */
    private Map<String, Object> mMoreMap = new HashMap<>();
    /**
     * Created in setListview; saleOverState uses it to redraw after a sale-state change made from
     * one of its rows.
     */
    AdpMaintenanProduct adapter;

    /**
     * The title fragment, the view lookups and the first load run in this order because
     * setSwipview needs mSwipe from setupView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_maintenan_product);
        setFragmentTitle();
        setupView();
        setSwipview();
    }

    /**
     * Puts the title fragment into the header container; its back button calls
     * ComActFun.backAct4Flag with this activity.
     */
    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("产品中心");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMaintenanProduct.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_maintenan_product_flay, tempFrag);
    }

    private void setupView() {
        mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_maintenan_product_swipe);
        mList = (NoScrollListView) findViewById(R.id.act_maintenan_product_listview);
    }

    private void setSwipview() {
        if (mSwipe != null) {
            // With pulling disabled, the only load is the direct onRefresh call below, made once
            // when the activity is created; the spinner is turned on first so it shows for the
            // whole request chain.
            mSwipe.setEnabled(false);
            setRefreshing(true);
            mSwipe.setOnRefreshListener(onRefreshListener);
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Posting to the view queues the change on the UI thread, so onCreate and the network
     * callbacks can all call this in the same way.
     */
    private void setRefreshing(final Boolean isRefresh) {
        if (mSwipe != null) {
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(isRefresh);
                }
            });
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a connection the chain is not started and the spinner stops right away;
            // otherwise the product list request begins the load.
            if (!NetUtils.isConnected(ActMaintenanProduct.this)) {
                ToastUtil.showToast(ActMaintenanProduct.this, mNoNetwork);
                setRefreshing(false);
            } else {
                getProductList();
            }
        }
    };

    /**
     * First stage of the chain: requests the products of the user's unit, counts the combo
     * products that need details and sends one detail request for each.
     */
    private void getProductList() {
        Map<String, String> map = new HashMap<>();
        // The unit comes from the stored user data under UnitID.
        map.put("BUID", GlobalData.getUserData("UnitID"));

        MaintentenanDetailsAsyc.getMaintenanData("oalapp_ProductListByBU3", "Product/API", map, new AccessDataAsycInterface() {
            @Override
            public void AsycReserve() {

            }

            @Override
            public void AsycExceptional() {

            }

            @Override
            public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {

            }

            @Override
            public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {
                // A false flag or a nonzero ErrorCode ends loading with nothing shown, because
                // setListview is not reached in those cases.
                if (aBoolean) {
                    if (ErrorCode == 0) {
                        // An empty list also stops the spinner without calling setListview, so no
                        // adapter is set.
                        if (mData.isEmpty()) {
                            setRefreshing(false);
                            return;
                        }
                        mProductList = mData;
                        // For example, three products of which two have IsCombo "1" make ListSize
                        // 2 and send two detail requests; the non-combo product is handled later
                        // in sortData.
                        for (Map<String, Object> mapSet : mData) {
                            String IsCombo = ComFunc.Obj2Str(mapSet.get("IsCombo"));
                            if (TextUtils.equals(IsCombo, "1")) {
                                if (!NetUtils.isConnected(ActMaintenanProduct.this)) {
                                    ToastUtil.showToast(ActMaintenanProduct.this, mNoNetwork);
                                    // Losing the connection mid-loop stops any further requests;
                                    // ListSize then counts only the requests actually sent.
                                    break;
                                } else {
                                    ListSize++;
                                    getProductDetailList(ComFunc.Obj2Str(mapSet.get("ProductID")));
                                }
                            }
                        }
                        // When no product is a combo there are no later stages, so the list is
                        // built straight from mProductList.
                        if (ListSize == 0) {
                            setRefreshing(false);
                            setListview();
                        }
                    } else {
                        setRefreshing(false);
                    }
                } else {
                    setRefreshing(false);
                }
            }
        }, this);
    }

    /**
     * Stage counters: ListSize counts detail requests sent and Detailnum the detail replies
     * handled; Confignum counts option requests sent and ConfigDetails the option replies handled.
     * Each stage finishes when its reply count reaches its request count.
     */
    int ListSize = 0;
    int Detailnum = 0;
    int Confignum = 0;
    int ConfigDetails = 0;

    /**
     * Second stage: fetches the detail rows of one combo product and sorts them into
     * mProductDetails. Once every detail reply is in, it starts the option requests.
     */
    private void getProductDetailList(String ProductID) {
        Map<String, String> map = new HashMap<>();
        map.put("ProductID", ProductID);
        MaintentenanDetailsAsyc.getMaintenanData("oalapp_ProductDetailList3",
                "Product/API", map, new AccessDataAsycInterface() {
                    @Override
                    public void AsycReserve() {

                    }

                    @Override
                    public void AsycExceptional() {
                    }

                    @Override
                    public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {

                    }

                    @Override
                    public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {
                        if (aBoolean) {
                            // Only replies with a true flag are counted; a reply with an error
                            // code still counts as handled, it just adds no rows.
                            Detailnum++;
                            if (ErrorCode == 0) {
                                // The four passes over the same reply append rows grouped as
                                // required accessories (cAndm), required non-accessories (mNotc),
                                // optional accessories (cNotm) and optional non-accessories
                                // (NotcNotm); sortData lays out each product's rows in this order.
                                if (!mData.isEmpty()) {
                                    for (Map<String, Object> mapSet : mData) {
                                        String IsConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                        String IsMust = ComFunc.Obj2Str(mapSet.get("IsMust"));

                                        //1-配件 且 必选
                                        if (TextUtils.equals(IsConfig, "1") && TextUtils.equals(IsMust, "1")) {
                                            mapSet.put("addType", "cAndm");
                                            mProductDetails.add(mapSet);
                                        }
                                    }

                                    for (Map<String, Object> mapSet : mData) {
                                        String IsConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                        String IsMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                        String price;
                                        String saleRoles;
                                        //不是配件 且 必选
                                        if (!TextUtils.equals(IsConfig, "1") && TextUtils.equals(IsMust, "1")) {
                                            // Role "cz" reads the B2CPrice column and any other
                                            // role reads B2BPrice; the chosen value is copied
                                            // under the single key price.
                                            if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                                                saleRoles = "B2CPrice";
                                            } else {
                                                saleRoles = "B2BPrice";
                                            }
                                            price = ComFunc.Obj2Str(mapSet.get("" + saleRoles + ""));
                                            mapSet.put("price", price);
                                            mapSet.put("addType", "mNotc");
                                            mProductDetails.add(mapSet);
                                        }
                                    }

                                    // Accessory rows get no price in these passes; their options
                                    // are priced in getProductConfiglList instead.
                                    for (Map<String, Object> mapSet : mData) {
                                        String IsConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                        String IsMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                        //非必选 且 配件
                                        if (TextUtils.equals(IsConfig, "1") && !TextUtils.equals(IsMust, "1")) {
                                            mapSet.put("addType", "cNotm");
                                            mProductDetails.add(mapSet);
                                        }
                                    }

                                    for (Map<String, Object> mapSet : mData) {
                                        String IsConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                        String IsMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                        String price;
                                        String saleRoles;
                                        //不是必选 不是配件
                                        if (!TextUtils.equals(IsConfig, "1") && !TextUtils.equals(IsMust, "1")) {
                                            if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                                                saleRoles = "B2CPrice";
                                            } else {
                                                saleRoles = "B2BPrice";
                                            }
                                            price = ComFunc.Obj2Str(mapSet.get("" + saleRoles + ""));
                                            mapSet.put("price", price);
                                            mapSet.put("addType", "NotcNotm");
                                            mProductDetails.add(mapSet);
                                        }
                                    }
                                }
                            }
                                // Runs only on the reply that brings Detailnum up to ListSize, so
                                // option requests start once all details are collected. With
                                // ListSize 2, the first reply only stores rows and the second
                                // triggers this block.
                                if (Detailnum == ListSize) {
                                    for (Map<String, Object> mapSet : mProductDetails) {
                                        String IsConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                        if (TextUtils.equals(IsConfig, "1")) {
                                            Confignum++;
                                            // As in the first stage, a lost connection stops
                                            // further option requests; the return also skips the
                                            // Confignum check below.
                                            if (!NetUtils.isConnected(ActMaintenanProduct.this)) {
                                                ToastUtil.showToast(ActMaintenanProduct.this, mNoNetwork);
                                                return;
                                            } else {
                                                getProductConfiglList(ComFunc.Obj2Str(mapSet.get("ID")));
                                            }
                                        }
                                    }
                                    // No accessory details means there is no third stage, so the
                                    // list is built now.
                                    if (Confignum == 0) {
                                        setRefreshing(false);
                                        setListview();
                                    }
                                }
                        } else {
                            setRefreshing(false);
                        }

                    }
                }, this);

    }

    /**
     * Third stage: fetches the option rows for one accessory detail, keyed by the detail's ID, and
     * builds the list after the last reply.
     */
    private void getProductConfiglList(String ID) {
        Map<String, String> map = new HashMap<>();
        map.put("ProductDetailID", ID);
        MaintentenanDetailsAsyc.getMaintenanData("oalapp_ProductDetailSelectList3", "Product/API", map, new AccessDataAsycInterface() {
            @Override
            public void AsycReserve() {

            }

            @Override
            public void AsycExceptional() {

            }

            @Override
            public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap) {

            }

            @Override
            public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData) {
                if (aBoolean) {
                    // Counted once per reply with a true flag, matching the single Confignum
                    // increment made for each request.
                    ConfigDetails++;
                    if (ErrorCode == 0) {
                        if (!mData.isEmpty()) {
                            for (Map<String, Object> mapSet : mData) {
                                String price;
                                String saleRoles;
                                if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                                    saleRoles = "B2CPrice";
                                } else {
                                    saleRoles = "B2BPrice";
                                }
                                price = ComFunc.Obj2Str(mapSet.get("" + saleRoles + ""));
                                mapSet.put("price", price);
                                mConfigDetails.add(mapSet);
                            }
                        }
                    }
                    // For example, with Confignum 3 the third handled reply stops the spinner and
                    // builds the list from all collected rows.
                    if (ConfigDetails == Confignum) {
                        setRefreshing(false);
                        setListview();
                    }
                } else {
                    setRefreshing(false);
                }

            }
        }, this);

    }

    /**
     * Flattens the three fetched lists into mDataList: a leading spacer, then for each product its
     * header row followed by its detail rows or a plain line, and a spacer after it. The rows are
     * the fetched map objects themselves, tagged in place.
     */
    private void sortData() {
        mDataList.add(getBlankMap());
        for (Map<String, Object> mapList : mProductList) {
            String IsCombo = ComFunc.Obj2Str(mapList.get("IsCombo"));
            String saleRoles;
            if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                saleRoles = "B2CPrice";
            } else {
                saleRoles = "B2BPrice";
            }
            String price = ComFunc.Obj2Str(mapList.get("" + saleRoles + ""));
            mapList.put("price", price);
            String proIDL = ComFunc.Obj2Str(mapList.get("ProductID"));

            mapList.put("ACT_TYPE", 0);
            // IsCombo "0" marks a product with no details; any other value except "1" also takes
            // the plain-line branch below, but without NoDetail.
            if (TextUtils.equals(IsCombo, "0")) {
                mapList.put("NoDetail", "yes");
            }
            mDataList.add(mapList);

            // Only combo products are expanded; each detail of this product is placed according to
            // its addType.
            if (TextUtils.equals(IsCombo, "1")) {
                for (Map<String, Object> mapDetails : mProductDetails) {
                    String proIDD = ComFunc.Obj2Str(mapDetails.get("ProductID"));
                    String addType = ComFunc.Obj2Str(mapDetails.get("addType"));
                    String ID = ComFunc.Obj2Str(mapDetails.get("ID"));

                    if (TextUtils.equals(proIDL, proIDD)) {
                        // A required accessory shows its option rows directly in the visible list,
                        // namely those whose ProductID and ProductItemID equal this product and
                        // this detail ID.
                        if (TextUtils.equals(addType, "cAndm")) {
                            for (Map<String, Object> mapConfig : mConfigDetails) {
                                String proIDC = ComFunc.Obj2Str(mapConfig.get("ProductID"));
                                String IDD = ComFunc.Obj2Str(mapConfig.get("ProductItemID"));
                                if (TextUtils.equals(proIDC, proIDD) && TextUtils.equals(IDD, ID)) {
                                    mapConfig.put("ACT_TYPE", 1);
                                    mapConfig.put("isSel", false);
                                    mapConfig.put("addType", addType);
                                    mapConfig.put("IsCombo", IsCombo);
                                    mDataList.add(mapConfig);
                                }
                            }
                        }

                        // A required non-accessory detail shows as a single row.
                        if (TextUtils.equals(addType, "mNotc")) {
                            mapDetails.put("ACT_TYPE", 1);
                            mapDetails.put("isSel", false);
                            mDataList.add(mapDetails);
                        }

                        // Optional rows produced by this one detail; they go into mMoreMap rather
                        // than mDataList, so only the expander row is visible for them.
                        List<Map<String, Object>> mDataMore = new ArrayList<>();

                        if (TextUtils.equals(addType, "cNotm")) {
                            for (Map<String, Object> mapConfig : mConfigDetails) {
                                String proIDC = ComFunc.Obj2Str(mapConfig.get("ProductID"));
                                String IDD = ComFunc.Obj2Str(mapConfig.get("ProductItemID"));
                                if (TextUtils.equals(proIDC, proIDD) && TextUtils.equals(IDD, ID)) {
                                    mapConfig.put("ACT_TYPE", 1);
                                    mDataMore.add(mapConfig);
                                }
                            }
                        }

                        if (TextUtils.equals(addType, "NotcNotm")) {
                            mapDetails.put("ACT_TYPE", 1);
                            mDataMore.add(mapDetails);
                        }

                        // The first detail with optional rows creates the map entry and one
                        // ACT_TYPE 4 expander row; later details of the same product only append
                        // to that entry. For example, a NotcNotm detail followed by a cNotm detail
                        // with two options gives one expander and a hidden list of three rows.
                        if (!mDataMore.isEmpty() && mMoreMap.containsKey(proIDD)) {
                            ((List<Map<String, Object>>) mMoreMap.get(proIDD)).addAll(mDataMore);
                        } else if (!mDataMore.isEmpty()) {
                            mMoreMap.put(proIDD, mDataMore);
                            Map<String, Object> map = new HashMap<>();
                            map.put("ACT_TYPE", 4);
                            map.put("isSel", false);
                            map.put("isMore", "yes");
                            map.put("ProductID", proIDD);
                            map.put("icon", R.drawable.preinsu_img_below);

                            mDataList.add(map);
                        }


                    }
                }
            } else {
                // A non-combo product gets an extra ACT_TYPE 2 row after its header, carrying
                // ProductDesc as Name, SCPrice and the price for the user's role.
                Map<String, Object> map = new HashMap<>();
                map.put("isSel", false);
                map.put("Name", ComFunc.Obj2Str(mapList.get("ProductDesc")));
                String roles;
                if (TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                    roles = "B2CPrice";
                } else {
                    roles = "B2BPrice";
                }
                map.put("SCPrice", ComFunc.Obj2Str(mapList.get("SCPrice")));
                map.put("price", ComFunc.Obj2Str(mapList.get("" + roles + "")));
                map.put("ProductID", ComFunc.Obj2Str(mapList.get("ProductID")));
                map.put("ACT_TYPE", 2);
                mDataList.add(map);
            }


            // The spacer closes each product's block, so the list alternates spacer, block,
            // spacer.
            mDataList.add(getBlankMap());

        }
    }

    /**
     * Spacer row; only ACT_TYPE is set.
     */
    private Map<String, Object> getBlankMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("ACT_TYPE", 3);
        return map;
    }

    /**
     * Called when the last stage finishes; sortData appends to mDataList and mMoreMap, adding to
     * any rows already there.
     */
    private void setListview() {
        sortData();
        if (mList != null) {
            // The adapter gets this same mDataList, so the position it reports indexes this list
            // and saleOverState can update that row directly.
            adapter = new AdpMaintenanProduct(ActMaintenanProduct.this, mDataList, mMoreMap, new SimpleMaintenanStrListener() {
                @Override
                public void onMaintenanStrListener(String productID, String over, int position) {

                    if (!NetUtils.isConnected(ActMaintenanProduct.this)) {
                        ToastUtil.showToast(ActMaintenanProduct.this, mNoNetwork);
                    } else {
                        saleOverState(productID, over, position);
                    }
                }
            });
            mList.setAdapter(adapter);
        }

    }

    /**
     * Sends the new SaleOverState for one product. On success it stores the value as IsOver on the
     * tapped row and redraws; on failure the row is left unchanged and only a message is shown.
     */
    private void saleOverState(String ProductID, final String over, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("ProductID", ProductID);
        map.put("SaleOverState", over);

        putItemAsyncTask(new HttpGeneralItemRequest(
                "oalapp_ProductSaleStateChage3",
                "Product/API",
                map,
                new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        mDataList.get(position).put("IsOver", over);
                        adapter.notifyDataSetChanged();

                        // over "0" shows the put-on-shelf message, and any other value shows the
                        // take-off message.
                        String tempStr = TextUtils.equals(over, "0") ? "上架成功" : "下架成功";
                        ToastUtil.showToast(ActMaintenanProduct.this, tempStr);
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        ToastUtil.showToast(ActMaintenanProduct.this, "操作失敗");
                    }
                }));
    }

}
