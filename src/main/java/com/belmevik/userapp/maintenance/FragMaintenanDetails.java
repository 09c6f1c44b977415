/*
 * Shows a shop's maintenance products as one list and lets the user tick items, totals their price
 * and passes the ticked items to the order screen. The list starts with the shop row; each product
 * then gets a header, its item rows and, when it has optional items, a row that leads to them.
 * Loading chains three request rounds: the product list, then one detail request per combo
 * product, then one config request per configurable detail. Counter fields decide when the last
 * reply of a round has arrived, and only then is setListview called. sortData turns the
 * accumulated lists into rows and fills mDateMap and mMoreMap, which nextActData later reads to
 * collect the ticked rows. Prices use the B2BPrice key when the user's Roles value is set and is
 * not "cz", and B2CPrice otherwise.
 */
package com.belmevik.userapp.maintenance;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevik.adapter.AdpMaintenanDetails;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.httpInterface.MaintentenanDetailsAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be ActMaintenanShop, because onAttach casts to it; the shop map must
 * arrive through newInstance, because onActivityCreated writes into it.
 */
public class FragMaintenanDetails extends BaseFragment {
    private SwipeRefreshLayout mSwipe;
    private NoScrollListView mList;
    private TextView mTvPrice;
    private TextView mTvPlay;
    /**
     * Products from the first request, in server order. It stays null until that request returns a
     * non-empty list; sortData and nextActData both walk it.
     */
    private List<Map<String, Object>> mProductList;
    /**
     * Details of every combo product, appended as replies arrive. Each reply's rows are added
     * grouped by addType in the order cAndm, mNotc, cNotm, NotcNotm.
     */
    private List<Map<String, Object>> mProductDetails = new ArrayList<>();
    /**
     * Config options of every configurable detail, gathered from all config replies. sortData
     * matches each option to its detail by ProductID and ProductItemID.
     */
    private List<Map<String, Object>> mConfigDetails = new ArrayList<>();
    /**
     * Rows given to the adapter: the shop row (ACT_TYPE 0) and a type 4 row, followed by each
     * product's block as sortData appends it.
     */
    private List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * ProductID mapped to that product's optional entries (cNotm options and NotcNotm details). It
     * is passed to the adapter, and nextActData reads it for type 5 rows.
     */
    private Map<String, Object> mMoreMap = new HashMap<>();
    /**
     * ProductID mapped to that product's own block of rows, the same rows appended to mDataList;
     * nextActData walks these blocks per product.
     */
    private Map<String, Object> mDateMap = new HashMap<>();

    private Map<String, Object> mShopData;
    /**
     * Bundle key under which newInstance stores the shop map and onCreate reads it back.
     */
    private static final String SHOPDATA = "param1";

    private AdpMaintenanDetails adapter;

    /**
     * Set in onAttach. It serves as the Context for every request, toast, colour lookup and
     * navigation below.
     */
    ActMaintenanShop myActivity;

    /**
     * The map is stored as Serializable, so it must be a Serializable Map such as HashMap, or the
     * cast throws.
     */
    public static FragMaintenanDetails newInstance(Map<String, Object> param1) {
        FragMaintenanDetails fragment = new FragMaintenanDetails();
        Bundle args = new Bundle();
        args.putSerializable(SHOPDATA, (Serializable) param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast back to the map type that newInstance stored.
            mShopData = (Map<String, Object>) getArguments().getSerializable(SHOPDATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_maintenan_details, container, false);
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_maintenan_details_swipe);
        mList = (NoScrollListView) view.findViewById(R.id.frag_maintenan_details_listview);
        mTvPrice = (TextView) view.findViewById(R.id.frag_maintenan_details_tv_price);
        mTvPlay = (TextView) view.findViewById(R.id.frag_maintenan_details_tv_play);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mShopData must be set here, or put throws. The shop map itself becomes the first row,
        // typed 0, and is changed in place.
        mShopData.put("ACT_TYPE", 0);
        mDataList.add(mShopData);

        Map<String, Object> map1 = new HashMap<>();
        // A row holding only ACT_TYPE 4, the same kind that sortData appends after each product
        // block.
        map1.put("ACT_TYPE", 4);
        mDataList.add(map1);

        // Loading starts here, after onCreateView has found mSwipe.
        setSwipview();
    }

    private void setSwipview() {
        if (mSwipe != null) {
            // The pull gesture is switched off, so the only load is the direct onRefresh call
            // below.
            mSwipe.setEnabled(false);
            setRefreshing(true);
            mSwipe.setOnRefreshListener(onRefreshListener);
            // Called directly to start the first load, with the spinner already requested.
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Posting runs the change later from the view's message queue on the UI thread; isRefresh is
     * final so the Runnable can capture it.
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
            // When offline, nothing is requested: only the toast shows and the spinner stops.
            if (!NetUtils.isConnected(myActivity)) {
                ToastUtil.showToast(myActivity, mNoNetwork);
                setRefreshing(false);
                return;
            }
            getProductList();
        }
    };

    private void getProductList() {
        Map<String, String> map = new HashMap<>();
        map.put("BUID", ComFunc.Obj2Str(mShopData.get("BUID")));
        // Only AsycResultList reacts to the reply; the other three callbacks are empty.
        MaintentenanDetailsAsyc.getMaintenanData("oalapp_ProductList3", "Product/API", map, new AccessDataAsycInterface() {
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
                    if (ErrorCode == 0) {
                        if (!mData.isEmpty()) {
                            // Kept for sortData and nextActData even when no product is a combo.
                            mProductList = mData;
                            for (Map<String, Object> mapSet : mData) {
                                String isCombo = ComFunc.Obj2Str(mapSet.get("IsCombo"));
                                if (TextUtils.equals(isCombo, "1")) {
                                    // Going offline mid-loop stops sending. Requests already sent
                                    // are counted in ListSize, so their replies can still complete
                                    // the round.
                                    if (!NetUtils.isConnected(myActivity)) {
                                        ToastUtil.showToast(myActivity, mNoNetwork);
                                        break;
                                    }
                                    // Counted before the send, so that Detailnum is later compared
                                    // with the number of requests actually made.
                                    ListSize++;
                                    getProductDetailList(ComFunc.Obj2Str(mapSet.get("ProductID")));

                                }

                            }

                            // With no combo product there is nothing pending, because non-combo
                            // products need no details, so the list is built at once.
                            if (ListSize == 0) {
                                setRefreshing(false);
                                setListview();
                            }
                        } else {
                            // An empty product list still builds the list. mProductList is not
                            // assigned here, so sortData adds no product rows.
                            setRefreshing(false);
                            setListview();
                        }
                    } else {
                        // A non-zero ErrorCode, like a failed reply below, only stops the spinner;
                        // no list is built.
                        setRefreshing(false);
                    }
                } else {
                    setRefreshing(false);
                }

            }
        }, myActivity);

    }

    /**
     * Fetches one combo product's details, sorts them into mProductDetails by IsConfig and IsMust,
     * and the reply that brings Detailnum to ListSize starts the config round.
     */
    private void getProductDetailList(String ProductID) {

        Map<String, String> map = new HashMap<>();
        map.put("ProductID", ProductID);

        MaintentenanDetailsAsyc.getMaintenanData("oalapp_ProductDetailList3", "Product/API", map, new AccessDataAsycInterface() {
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
                // The count rises for every reply, failed or not, so the last reply to arrive
                // always reaches the completion check below.
                Detailnum++;
                if (aBoolean) {
                    if (ErrorCode == 0) {
                        if (!mData.isEmpty()) {
                            // The four passes split the reply into the four IsConfig/IsMust
                            // combinations, so each row lands in exactly one of them. Running them
                            // separately keeps each reply's rows grouped by type in
                            // mProductDetails.
                            for (Map<String, Object> mapSet : mData) {
                                String isConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                String isMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                // First pass: configurable and required details, tagged cAndm. No
                                // price is set here, because their prices come from their config
                                // options.
                                if (TextUtils.equals(isConfig, "1") && TextUtils.equals(isMust, "1")) {
                                    mapSet.put("addType", "cAndm");
                                    mProductDetails.add(mapSet);

                                }
                            }


                            for (Map<String, Object> mapSet : mData) {
                                String isConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                String isMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                // Second pass: required but not configurable, tagged mNotc and
                                // priced by role. Example: a Roles value of "cz" or empty reads
                                // B2CPrice; any other Roles value reads B2BPrice.
                                if (!TextUtils.equals(isConfig, "1") && TextUtils.equals(isMust, "1")) {
                                    String B2CPrice;
                                    boolean notisCZ = !TextUtils.equals(GlobalData.getUserData("Roles"), "cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"));
                                    if (notisCZ) {
                                        B2CPrice = "B2BPrice";

                                    } else {
                                        B2CPrice = "B2CPrice";

                                    }

                                    mapSet.put("price", ComFunc.Obj2Str(mapSet.get(B2CPrice)));
                                    mapSet.put("addType", "mNotc");
                                    mProductDetails.add(mapSet);

                                }
                            }


                            for (Map<String, Object> mapSet : mData) {
                                String isConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                String isMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                // Third pass: configurable but optional, tagged cNotm. sortData
                                // puts their options into the product's more list.
                                if (TextUtils.equals(isConfig, "1") && !TextUtils.equals(isMust, "1")) {
                                    mapSet.put("addType", "cNotm");
                                    mProductDetails.add(mapSet);
                                }
                            }

                            for (Map<String, Object> mapSet : mData) {
                                String isConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                String isMust = ComFunc.Obj2Str(mapSet.get("IsMust"));
                                // Fourth pass: neither configurable nor required, tagged NotcNotm
                                // and priced as in the second pass. Any IsMust other than "1",
                                // including a missing one, counts as optional.
                                if (!TextUtils.equals(isConfig, "1") && !TextUtils.equals(isMust, "1")) {
                                    String B2CPrice;
                                    boolean notisCZ = !TextUtils.equals(GlobalData.getUserData("Roles"), "cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"));
                                    if (notisCZ) {
                                        B2CPrice = "B2BPrice";

                                    } else {
                                        B2CPrice = "B2CPrice";

                                    }

                                    mapSet.put("price", ComFunc.Obj2Str(mapSet.get(B2CPrice)));
                                    mapSet.put("addType", "NotcNotm");
                                    mProductDetails.add(mapSet);

                                }


                            }


                        }
                    }
                } else {
                    // A failed reply stops the spinner but has already been counted in Detailnum,
                    // so the check below can still move the load on.
                    setRefreshing(false);
                }

                        // Only the reply that brings Detailnum to ListSize runs this, and it
                        // covers the details of all products. Example: three combo products give
                        // ListSize 3; the third reply to arrive, whichever product it belongs to,
                        // sends one config request for each detail with IsConfig "1".
                        if (Detailnum == ListSize) {
                            for (Map<String, Object> mapSet : mProductDetails) {
                                String isConfig = ComFunc.Obj2Str(mapSet.get("IsConfig"));
                                if (TextUtils.equals(isConfig, "1")) {
                                    Confignum++;
                                    // When offline, the toast shows and the remaining config
                                    // requests are not sent.
                                    if (!NetUtils.isConnected(myActivity)) {
                                        ToastUtil.showToast(myActivity, mNoNetwork);
                                        return;
                                    }
                                    getProductConfiglList(ComFunc.Obj2Str(mapSet.get("ID")));
                                }
                            }

                            // No configurable detail means no config round, so the list is built
                            // now.
                            if (Confignum == 0) {
                                setRefreshing(false);
                                setListview();
                            }


                        }

            }
        }, myActivity);

    }

    /**
     * Load counters for the three request rounds. ListSize counts detail requests, Detailnum
     * counts all their replies, Confignum counts config requests and ConfigDetails counts
     * their successful replies. The list is built only when a reply count reaches its request
     * count. They are only ever incremented, so each fragment instance runs one load.
     */
    int ListSize = 0;
    int Detailnum = 0;

    int Confignum = 0;


    int ConfigDetails = 0;

    /**
     * Fetches the selectable options of one configurable detail, prices each by role and appends
     * it to mConfigDetails; the reply that brings ConfigDetails to Confignum builds the list.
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
                    // Counted before the ErrorCode check, so a reply with an error code still
                    // counts toward completion while adding no rows.
                    ConfigDetails++;
                    if (ErrorCode == 0) {
                        if (!mData.isEmpty()) {
                            for (Map<String, Object> mapSet : mData) {
                                String B2CPrice;
                                boolean notisCZ = !TextUtils.equals(GlobalData.getUserData("Roles"), "cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"));
                                if (notisCZ) {
                                    B2CPrice = "B2BPrice";

                                } else {
                                    B2CPrice = "B2CPrice";

                                }

                                mapSet.put("price", ComFunc.Obj2Str(mapSet.get(B2CPrice)));
                                mConfigDetails.add(mapSet);
                            }
                        }
                    }

                    // Example: four configurable details give Confignum 4, and the fourth
                    // successful reply stops the spinner and builds the list.
                    if (ConfigDetails == Confignum) {

                        setRefreshing(false);
                        setListview();
                    }
                } else {
                    // A failed reply is not counted in ConfigDetails; only the spinner stops.
                    setRefreshing(false);
                }

            }
        }, myActivity);

    }


    /**
     * Builds one block of rows per product, in mProductList order: a type 1 header, item rows
     * (type 2 for combos, one type 3 row otherwise), at most one type 5 row, and a closing type 4
     * row. Each block goes into mDataList and into mDateMap under its ProductID.
     */
    private void sortData() {
        if (mProductList!=null) {
            for (Map<String, Object> mapList : mProductList) {
                List<Map<String, Object>> tempData = new ArrayList<>();
                String IsCombo = ComFunc.Obj2Str(mapList.get("IsCombo"));//确认是否为套餐  1 是  0否
                String B2CPrice;
                boolean notisCZ = !TextUtils.equals(GlobalData.getUserData("Roles"), "cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"));
                if (notisCZ) {
                    B2CPrice = "B2BPrice";

                } else {
                    B2CPrice = "B2CPrice";

                }
                // The product header carries the role-based price under "price", like the item
                // rows.
                mapList.put("price", ComFunc.Obj2Str(mapList.get(B2CPrice)));
                String proIDL = ComFunc.Obj2Str(mapList.get("ProductID"));

                mapList.put("ACT_TYPE", 1);
                // Only an IsCombo of exactly "0" sets NoDetail; any value other than "1" still
                // takes the single-row branch below.
                if (TextUtils.equals("0", IsCombo)) {
                    mapList.put("NoDetail", "yes");
                }
                tempData.add(mapList);
                if (TextUtils.equals(IsCombo, "1")) {
                    List<Map<String, Object>> mDataMore = new ArrayList<>();
                    // Details are matched to the product by ProductID. Because mProductDetails is
                    // grouped by addType per reply, the rows appear in that order.
                    for (Map<String, Object> mapDetails : mProductDetails) {
                        String proIDD = ComFunc.Obj2Str(mapDetails.get("ProductID"));
                        String addType = ComFunc.Obj2Str(mapDetails.get("addType"));
                        String ID = ComFunc.Obj2Str(mapDetails.get("ID"));
                        String name = ComFunc.Obj2Str(mapDetails.get("Name"));

                        if (TextUtils.equals(proIDL, proIDD)) {
                            if (TextUtils.equals(addType, "cAndm")) {//必选可配置的

                                // A required configurable detail is not shown itself. Each config
                                // option with the same ProductID and a ProductItemID equal to the
                                // detail's ID becomes a type 2 row, carrying the detail's Name as
                                // Mainname. All options of one detail are added together, which
                                // nextActData relies on when it counts groups.
                                for (Map<String, Object> mapConfig : mConfigDetails) {
                                    String proIDC = ComFunc.Obj2Str(mapConfig.get("ProductID"));
                                    String IDD = ComFunc.Obj2Str(mapConfig.get("ProductItemID"));
                                    if (TextUtils.equals(proIDC, proIDD) && TextUtils.equals(IDD, ID)) {
                                        mapConfig.put("ACT_TYPE", 2);
                                        mapConfig.put("isSel", false);
                                        mapConfig.put("addType", addType);
                                        mapConfig.put("Mainname", name);
                                        mapConfig.put("IsCombo", IsCombo);
                                        tempData.add(mapConfig);
                                    }
                                }

                            }

                            // A required fixed detail is shown as its own unticked type 2 row; its
                            // addType was already set in getProductDetailList.
                            if (TextUtils.equals(addType, "mNotc")) {//必选不可配置的
                                mapDetails.put("IsCombo", IsCombo);
                                mapDetails.put("ACT_TYPE", 2);
                                mapDetails.put("isSel", false);
                                tempData.add(mapDetails);
                            }

                            // Optional configurable options go into mDataMore instead of tempData,
                            // so they are reached only through the type 5 row.
                            if (TextUtils.equals(addType, "cNotm")) {//可选可配置
                                for (Map<String, Object> mapConfig : mConfigDetails) {
                                    String proIDC = ComFunc.Obj2Str(mapConfig.get("ProductID"));
                                    String IDD = ComFunc.Obj2Str(mapConfig.get("ProductItemID"));
                                    if (TextUtils.equals(proIDC, proIDD) && TextUtils.equals(IDD, ID)) {
                                        mapConfig.put("ACT_TYPE", 2);
                                        mapConfig.put("isSel", false);
                                        mapConfig.put("Mainname", name);
                                        mapConfig.put("IsCombo", IsCombo);
                                        mapConfig.put("addType", addType);

                                        mDataMore.add(mapConfig);

                                    }
                                }

                            }


                            // An optional fixed detail also goes into mDataMore rather than into
                            // the product's own rows.
                            if (TextUtils.equals(addType, "NotcNotm")) {//可选不可配置

                                mapDetails.put("ACT_TYPE", 2);
                                mapDetails.put("isSel", false);
                                mapDetails.put("addType", addType);
                                mapDetails.put("IsCombo", IsCombo);
                                mDataMore.add(mapDetails);

                            }

                            // mDataMore is shared by all details of a product. So mMoreMap holds
                            // every optional entry for a ProductID, and one ACT_TYPE 5 row is
                            // added for the product.
                            if (!mDataMore.isEmpty() && !mMoreMap.containsKey(proIDD)) {
                                mMoreMap.put(proIDD, mDataMore);

                                Map<String, Object> map = new HashMap<>();
                                map.put("ACT_TYPE", 5);
                                map.put("isSel", false);
                                map.put("isMore", "yes");
                                map.put("ProductID", proIDD);
                                map.put("icon", R.drawable.preinsu_img_below);
                                tempData.add(map);

                            }


                        }

                    }

                } else {
                    // A non-combo product gets a single type 3 row built from ProductDesc, SCPrice
                    // and the role price, and that row is the only one that can be ticked for it.
                    Map<String, Object> map = new HashMap<>();
                    map.put("isSel", false);
                    map.put("Name", ComFunc.Obj2Str(mapList.get("ProductDesc")));
                    boolean notisCZ1 = !TextUtils.equals(GlobalData.getUserData("Roles"), "cz") && !TextUtils.isEmpty(GlobalData.getUserData("Roles"));
                    if (notisCZ1) {
                        B2CPrice = "B2BPrice";

                    } else {
                        B2CPrice = "B2CPrice";

                    }
                    map.put("SCPrice", ComFunc.Obj2Str(mapList.get("SCPrice")));
                    map.put("price", ComFunc.Obj2Str(mapList.get(B2CPrice)));
                    map.put("ProductID", ComFunc.Obj2Str(mapList.get("ProductID")));
                    map.put("ACT_TYPE", 3);
                    tempData.add(map);

                }

                // Closing row for every block, the same bare type 4 row that follows the shop row.
                Map<String, Object> map = new HashMap<>();
                map.put("ACT_TYPE", 4);
                tempData.add(map);
                // mDateMap keeps only the product's own rows; its optional entries stay in
                // mMoreMap under the same ProductID.
                mDateMap.put(proIDL, tempData);
                mDataList.addAll(tempData);

            }
        }
    }

    /**
     * Builds the rows, creates a new adapter over these fields and wires the order button. The
     * adapter's callback recomputes the total after a row is tapped.
     */
    private void setListview() {
        sortData();

        if (mList != null) {
            adapter = new AdpMaintenanDetails(myActivity, mDataList, mMoreMap, mDateMap, new SimpleImgListener() {
                @Override
                public void run(int position) {
                    calculatedPrice();
                }
            });
            mList.setAdapter(adapter);

        }

        // placeOrder runs even when mList is null.
        placeOrder();
    }

    /**
     * Total of the ticked rows, set by calculatedPrice. placeOrder blocks ordering while it is 0
     * or less, and nextActData passes it on.
     */
    double mPrice;

    /**
     * Sums "price" over the rows of the adapter's list that carry isSel and have it true. Example:
     * ticked prices "120.00" and " 35.5" give 155.5 once spaces are removed; a blank price counts
     * as 0.00.
     */
    private void calculatedPrice() {
        mPrice = 0;
        for (Map<String, Object> mapSet : adapter.mDataList) {
            if (mapSet.get("isSel") != null) {
                // isSel must hold a Boolean. A price that is not numeric after space removal makes
                // Double.valueOf throw NumberFormatException.
                Boolean isSel = (Boolean) mapSet.get("isSel");
                String price = ComFunc.Obj2Str(mapSet.get("price")).replaceAll(" ", "");
                if (TextUtils.isEmpty(price)) {
                    price = "0.00";
                }

                if (isSel) {
                    mPrice = Arith.add(mPrice, Double.valueOf(price));

                }
            }

        }

        // A positive total is shown in red and the button is styled active; otherwise the prompt
        // text is shown and the button and text use the inactive colours.
        if (mPrice > 0) {
            mTvPrice.setTextColor(getResources().getColor(R.color.color_red));
            mTvPrice.setText("￥" + mPrice);

            mTvPlay.setBackgroundResource(R.drawable.shape_btn_settings);
            mTvPlay.setTextColor(myActivity.getResources().getColor(R.color.color_white));


        } else {
            mTvPlay.setTextColor(myActivity.getResources().getColor(R.color.color_text_grey));
            mTvPlay.setBackgroundResource(R.drawable.shape_integral_mall_exchange_unactive);
            mTvPrice.setTextColor(getResources().getColor(R.color.color_unactive));
            mTvPrice.setText("请至少选择一个服务项目");
        }


    }

    /**
     * Only attaches the click handler. The handler reads mPrice at click time, so it sees the
     * latest calculatedPrice result.
     */
    private void placeOrder() {
        mTvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrice <= 0) {
                    ToastUtil.showToast(myActivity, "请选择有效的套餐");
                    return;
                }
                nextActData();


            }
        });
    }


    /**
     * Collects ticked rows per product from mDateMap and mMoreMap into mNextData, each group
     * preceded by its product's type 1 row. It checks required choices, then opens
     * ActMaintenanOrder with the rows, the total as text and the shop map.
     */
    private void nextActData() {
        List<Map<String, Object>> mNextData = new ArrayList<>();
        for (Map<String, Object> mapSet : mProductList) {
            String productID = ComFunc.Obj2Str(mapSet.get("ProductID"));
            List<Map<String, Object>> tempList = (List<Map<String, Object>>) mDateMap.get(productID);
            // A product without a block in mDateMap is skipped.
            if (tempList==null) {
                continue;
            }
            // i counts ticked cAndm rows, candmSize counts cAndm groups (runs of one
            // ProductItemID), and o counts ticked mNotc rows; typeName ends as the Mainname of the
            // last group seen.
            boolean isSelect = false;
            int i = 0;
            int candmSize=0;
            int o = 0;
            String ProductItemID="";
            Boolean isCandM=false;
            Boolean isMnotC=false;
            Map<String, Object> tempMap = null;
            String ProductName="";
            String typeName="";
            for (Map<String, Object> map : tempList) {
                // Every row in a block carries an Integer ACT_TYPE, so the unboxing cast holds;
                // type 4 rows match no case.
                int type = (int) map.get("ACT_TYPE");
                switch (type) {
                    case 2:


                        String addType = ComFunc.Obj2Str(map.get("addType"));

                        if (TextUtils.equals(addType, "cAndm")) {
                            isCandM=true;
                            String tempItemID = ComFunc.Obj2Str(map.get("ProductItemID"));
                            // Options of one detail are adjacent, so a change of ProductItemID
                            // starts a new group. Example: item IDs A, A, B give candmSize 2.
                            if (TextUtils.equals(tempItemID,ProductItemID)) {

                            }else{
                                ProductItemID=tempItemID;
                                candmSize++;
                                typeName=ComFunc.Obj2Str(map.get("Mainname"));

                            }
                            if ((boolean) map.get("isSel")) {
                                i++;
                                mNextData.add(map);
                                isSelect=true;
                            }

                        }else if (TextUtils.equals(addType, "mNotc")) {
                            isMnotC=true;

                            if ((boolean) map.get("isSel")) {
                                o++;
                                isSelect=true;
                                mNextData.add(map);
                            }

                        }else {
                            if ((boolean) map.get("isSel")) {
                                isSelect=true;
                                mNextData.add(map);
                            }
                        }
                        break;

                    case 3:
                        if ((boolean) map.get("isSel")) {
                            isSelect=true;
                            mNextData.add(map);
                        }
                        break;

                    // Ticked optional entries come from mMoreMap, because they are not in the
                    // block itself.
                    case 5://更多里面的数据

                        List<Map<String, Object>> tempMore = (List<Map<String, Object>>) mMoreMap.get(productID);
                        if (tempMore != null) {
                            for (Map<String, Object> map1 : tempMore) {
                                if ((boolean) map1.get("isSel")) {
                                    isSelect=true;
                                    mNextData.add(map1);
                                }

                            }

                        }
                        break;

                    // The header is the first row of each block, so it is added before any of its
                    // ticked rows.
                    case 1:
                        tempMap = map;
                        ProductName=ComFunc.Obj2Str(mapSet.get("ProductName"));
                        mNextData.add(map);
                        break;
                }

            }
            // With no ticked row the header is taken back out, so an untouched product contributes
            // nothing.
            if (!isSelect&&tempMap!=null) {
                mNextData.remove(tempMap);
            }

            // The check applies only to a product that has mNotc rows with at least one ticked and
            // that also has cAndm rows; then i must equal candmSize. Example: groups A and B with
            // one option of A ticked give i 1 against 2, so a toast names ProductName and typeName
            // and nothing is sent.
            if (isMnotC) {
                if (o>0) {
                    if (isCandM) {
                        if (i==candmSize) {

                        }else{
                            ToastUtil.showToast(myActivity,"请选择"+ProductName+"的"+typeName);
                            return;
                        }
                    }
                }
            }

        }

        // Reached only when no product fails the check above.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Data", (Serializable) mNextData);
        // The total is passed as the string form of the double, for example "155.5".
        bundle.putString("price", mPrice + "");
        bundle.putSerializable("map", (Serializable) mShopData);
        ComActFun.nextAct4Flag(myActivity, ActMaintenanOrder.class, bundle, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is ActMaintenanShop; myActivity must
        // be set before loading starts in onActivityCreated.
        myActivity= (ActMaintenanShop) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


}
