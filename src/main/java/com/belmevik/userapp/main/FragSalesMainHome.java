/*
 * Builds the salesperson home screen: a banner carousel, a function menu grid, an insurance
 * discount list, a grid of share images and a two-column points-product grid, each filled from its
 * own server request. onActivityCreated fixes the order: views are found and placeholder rows are
 * added before each adapter is built around its shared list, and the requests start only after
 * that. The success callbacks replace the contents of those same lists in place and notify the
 * adapters. Every click path, including the section headers, goes through NoDoubleClickUtils and,
 * where login is needed, through goLogin.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.NoScrollGridView;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.ActSalesShare;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.homeMore.ActInsuranceDiscount;
import com.belmevik.userapp.integralmall.integralMallDetails.ActIntegralMallOrderDetails;
import com.belmevik.userapp.login.ActLogin;
import com.belmevik.userapp.messagecentre.ActMessageItemH5;
import com.belmevik.userapp.mine.ActMinePersonalData;
import com.belmevik.userapp.view.ImageCycleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSalesMainHome extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach by casting the host, so this fragment can only attach to a MainActivity; it
     * is used as the context for adapters, dialogs and every screen launch.
     */
    MainActivity myActivity = null;
    private NoScrollGridView mMenuGrid;                                         // 功能菜单列表
    private NoScrollListView mDiscountList;
    private List<Map<String, Object>> mMenuOptions;
    private ImageCycleView mImgCycle;
    /**
     * Stays null until the discount request succeeds; the header click and the item click both
     * check it, so neither does anything before the data arrives.
     */
    private List<Map<String, Object>> mDiscounts = null;
    /**
     * Shared with DiscountAdapter as its backing list; the request callback clears and refills
     * this same instance rather than replacing it, so the adapter sees the new rows.
     */
    private List<String> mDiscountUrls = new ArrayList<>();
    DiscountAdapter discountAdapter;
    /**
     * Backing list of MakeMoneyAdapter, filled in place by getMakeMoneyInfo; its index is the
     * position passed to the share screen.
     */
    private List<Map<String, Object>> mMakeMoneys = new ArrayList<>();
    MakeMoneyAdapter makeMoneyAdapter;
    /**
     * Backing list of ProductAdapter; the products request pads it to an even size so the
     * two-column grid has no half-filled row.
     */
    private List<Map<String, Object>> mProducts = new ArrayList<>();
    ProductAdapter productAdapter;
    private NoScrollGridView mMakeMoneyList;                                            // 赚钱
    private NoScrollGridView mProductGrid;                                              // 积分商品
    /**
     * Raw banner rows from the server, kept so a banner tap at a given position can read that
     * row's "Content" link.
     */
    private List<Map<String, Object>> mCycleImgs;
    private RelativeLayout mRlayDiscoun;
    private RelativeLayout mRlayShop;
    private RelativeLayout mRlayProduct;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        myActivity = (MainActivity)activity;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState ) {
        // The inflated view is wired up here, but data loading waits for onActivityCreated so that
        // myActivity is set and all views exist first.
        View view = inflater.inflate(R.layout.frag_sales_main_home, container, false);
        setupView(view);
        String city = GlobalData.getUserData("city");
        Log.i("city", city);

        return view;
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: setupListDatas must fill the placeholders before the three adapters are
        // built, and the adapters must exist before any request callback calls
        // notifyDataSetChanged on them.
        setImgCycle();
        setMenuGridView();                                                          // 设置功能菜单列表
        setupListDatas();
        setDiscount();                                                              // 保险优惠
        setMakeMoney();
        setProduct();

        // Users with the "bxcom" role get neither the discount list nor its header, and the
        // discount request is not sent for them.
        if (GlobalData.getUserData("Roles").equals("bxcom")){
            mDiscountList.setVisibility(View.GONE);
            mRlayDiscoun.setVisibility(View.GONE);
        } else {
            mDiscountList.setVisibility(View.VISIBLE);
            mRlayDiscoun.setVisibility(View.VISIBLE);
            getDiscountInfoUrl();
        }

        // These two requests are sent for every role.
        getMakeMoneyInfo();
        getProdutInfo();

    }
    /**
     * Resolves the views and sets the banner height from the screen width. Null checks on the
     * headers let the same code run with layouts that leave a header out.
     */
    private void setupView(View view) {
        mImgCycle = view.findViewById(R.id.frag_sales_main_home_img_cycle);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mImgCycle.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Keeps the banner at 2/5 of the screen width, dividing first in integer math: 1080 px
        // gives 1080 / 5 = 216, then 216 * 2 = 432 px.
        linearParams.height = dm.widthPixels / 5 * 2;
        mImgCycle.setLayoutParams(linearParams);

        mMenuGrid = view.findViewById(R.id.frag_sales_main_home_menu_gridview);
        mProductGrid = view.findViewById(R.id.frag_sales_main_home_product_gridview);
        mDiscountList = view.findViewById(R.id.frag_sales_main_home_insu_listview);
        mMakeMoneyList = view.findViewById(R.id.frag_sales_main_home_make_money_gridview);

        mRlayDiscoun = view.findViewById(R.id.frag_sales_main_home_insu_rlay);
        if (mRlayDiscoun != null) {
            mRlayDiscoun.setOnClickListener(this);
        }
        mRlayShop = view.findViewById(R.id.frag_sales_main_home_shop_rlay);
        if (mRlayShop != null) {
            mRlayShop.setOnClickListener(this);
        }
        mRlayProduct = view.findViewById(R.id.frag_sales_main_home_product_rlay);
        if (mRlayProduct != null) {
            mRlayProduct.setOnClickListener(this);
        }
    }
    /**
     * Puts two empty entries in each section list so the grids and list have rows to draw before
     * the network answers; empty URLs and empty maps are skipped when images load.
     */
    private void setupListDatas() {
        for (int i = 0; i < 2; i++) {
            mDiscountUrls.add("");
            mMakeMoneys.add(new HashMap());
            mProducts.add(new HashMap());
        }
    }
    /**
     * Handles taps on the section headers. A fast repeat tap is ignored, a logged-out user goes to
     * login, and otherwise the action depends on which header was tapped.
     */
    @Override
    public void onClick(View v) {
        if (!NoDoubleClickUtils.isFastClick()){
            if (!GlobalData.isLogin()) {
                goLogin();
            } else {
                if (myActivity != null) {
                    switch (v.getId()){
                        case R.id.frag_sales_main_home_insu_rlay:
                            // The discount header opens the full discount screen with the whole
                            // server list as a Serializable extra, so it does nothing until the
                            // discount request has succeeded.
                            if (mDiscounts != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Discounts", (Serializable)mDiscounts);
                                ComActFun.nextAct4Flag(myActivity, ActInsuranceDiscount.class, bundle, null);
                            }
                            break;
                        // The shop header has a listener but no action.
                        case R.id.frag_sales_main_home_shop_rlay:
                            break;
                        case R.id.frag_sales_main_home_product_rlay:
                            // The products header does not open a screen; it asks the host
                            // activity to switch to view type 7 and select bottom tab 1.
                            myActivity.switchViewType(7);
                            myActivity.buttomClick(1);
                            break;
                    }
                }
            }
        }
    }
    /**
     * Shows the three bundled drawables first, then asks the server for banner images, so the
     * carousel is never empty while the request is pending or after it fails.
     */
    private void setImgCycle() {
        if (mImgCycle != null) {
            mImgCycle.setDefaultDrawable(new int[]{R.drawable.ads_1, R.drawable.ads_2, R.drawable.ads_3});
            showImgCycle(null, false);
            getImgCycleUrl();
        }
    }

    /**
     * Passes null with isNetwork false to show the default drawables, or a URL list with isNetwork
     * true; the click listener is rebuilt on each call and reads mCycleImgs when a banner is
     * tapped.
     */
    private void showImgCycle(ArrayList<String> mData, boolean isNetwork) {
        mImgCycle.setImageResources(mData, new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                // 默认图片没有对应的数据项
                if (mCycleImgs != null && position < mCycleImgs.size()) {
                    // Only a non-empty "Content" value opens the H5 message screen with it as
                    // "Url"; banners without a link are inert.
                    String url = ComFunc.Obj2Str(mCycleImgs.get(position).get("Content"));
                    if (!url.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", url);
                        ComActFun.nextAct4Flag(myActivity, ActMessageItemH5.class, bundle, null);
                    }
                }
            }
        }, isNetwork);
    }
    /**
     * Fetches banner rows for code "SalesHomePageImage"; only success updates the carousel, and
     * failure leaves the default drawables showing.
     */
    private void getImgCycleUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("CODE", "SalesHomePageImage");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetExtendValueByCode", "DfcmPublic/API", map,
                new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mDataList) {
                        // Stored before the empty check, so an empty reply also clears the click
                        // data and default banners stay unclickable.
                        mCycleImgs = mDataList;
                        if (!mDataList.isEmpty()) {
                            ArrayList<String> mImageUrl = new ArrayList<>();
                            for (int i = 0; i < mDataList.size(); i++) {
                                // Each row's "Url" becomes one banner, in server order, so banner
                                // position i maps back to mCycleImgs row i in the click handler.
                                mImageUrl.add((String)mDataList.get(i).get("Url"));
                            }
                            showImgCycle(mImageUrl, true);
                        } else {
                            showImgCycle(null, false);
                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {

                    }
                }
        ));
    }

    /**
     * The menu entries come from MainGridUISet; each row's "text" and "icon" values are bound to
     * the cell's TextView and ImageView by SimpleAdapter.
     */
    private void setMenuGridView() {
        mMenuOptions = MainGridUISet.getMainGridViewList();

        if ( myActivity != null ){
            SimpleAdapter adapter = new SimpleAdapter(myActivity, mMenuOptions,
                    R.layout.gridlay_cust_main_body, new String[] {"text", "icon" },
                    new int[]{R.id.gridlay_cust_main_body_tv, R.id.gridlay_cust_main_body_img} );

            if (mMenuGrid != null) {
                mMenuGrid.setAdapter(adapter);
                mMenuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!NoDoubleClickUtils.isFastClick()) {
                            onUserGridViewClick(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dispatches by the item's title text, not by its position, so reordering the menu list does
     * not change which function runs.
     */
    private void onUserGridViewClick(int position) {
        String tempTitle = ComFunc.Obj2Str(mMenuOptions.get(position).get("text"));
        // These three titles run without login; any other title runs only for a logged-in user and
        // otherwise sends the user to login.
        if ( tempTitle.equals("特色服务") || tempTitle.equals("代驾服务") || tempTitle.equals("车务代办")) {  // 不需要登录
            MainGridUISet.runGridFunc(myActivity, tempTitle); // 判断位置， 跳转到相应的功能
        } else   if (GlobalData.isLogin()){ // 需要登录才能调用
            MainGridUISet.runGridFunc(myActivity, tempTitle);                   // 判断位置， 跳转到相应的功能
        } else {
            goLogin();
        }
    }
    /**
     * Opens the login screen with TYPE 1, the only login entry used from this fragment.
     */
    private void goLogin(){
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 1);
        ComActFun.nextActivity(myActivity,ActLogin.class,bundle);

    }

    /**
     * Builds the discount list adapter over mDiscountUrls and routes item taps by role. Items can
     * only open once mDiscounts holds a row for that position.
     */
    private void setDiscount() {
        if (mDiscountList != null && myActivity != null) {

            discountAdapter = new DiscountAdapter(myActivity, mDiscountUrls);
            mDiscountList.setAdapter(discountAdapter);
            mDiscountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!NoDoubleClickUtils.isFastClick()) {
                        if (!GlobalData.isLogin()) {
                            goLogin();
                        } else {
                            // 列表固定显示3项，数据可能不足
                            if (mDiscounts != null && position < mDiscounts.size()) {
                                Bundle bundle = new Bundle();
                                // The row's "Content" value is passed as "bxCode" to whichever
                                // insurance screen is chosen below.
                                bundle.putString("bxCode", ComFunc.Obj2Str(mDiscounts.get(position).get("Content")));

                                // A non-empty role other than "cz" goes to the pre-insurance flow
                                // with countType 1, state 0 and source "Discount"; an empty role
                                // or "cz" goes to the customer insurance check screen instead.
                                if (!TextUtils.isEmpty(GlobalData.getUserData("Roles")) && !TextUtils.equals(GlobalData.getUserData("Roles"), "cz")){
                                    bundle.putInt("countType", 1);
                                    bundle.putInt("state", 0);
                                    bundle.putString("fromSource", "Discount");
                                    ComActFun.nextAct4Flag(myActivity, ActPreInsu.class, bundle, null);
                                } else {
                                    ComActFun.nextAct4Flag(myActivity, ActCustInsuCheck2.class, bundle, null);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Fetches discount rows for code "OwnerBxImage" and rebuilds the URL list; failure keeps the
     * placeholder rows.
     */
    private void getDiscountInfoUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("CODE", "OwnerBxImage");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetExtendValueByCode", "DfcmPublic/API", map,
                new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mDataList) {
                        mDiscounts = mDataList;
                        mDiscountUrls.clear();
                        // Always produces exactly three URLs: with 1 server row the list becomes
                        // [url0, "", ""], and rows after the third are kept in mDiscounts but not
                        // shown.
                        for (int i = 0; i < 3; i++) {
                            Map<String, Object> mapSet = null;
                            if (i < mDataList.size()) {
                                mapSet = mDataList.get(i);
                            }
                            if (mapSet == null) {
                                mapSet = new HashMap<>();
                            }
                            mDiscountUrls.add(ComFunc.Obj2Str(mapSet.get("Url")));
                        }
                        // Assumes setDiscount already created the adapter, which the call order in
                        // onActivityCreated provides when the list view and activity exist.
                        discountAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {

                    }
                }
        ));
    }

    /**
     * Fetches share images for code "HomePageShare". An empty reply leaves the current entries in
     * place, so the two placeholders stay until real data arrives.
     */
    private void getMakeMoneyInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("CODE", "HomePageShare");
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetExtendValueByCode", "DfcmPublic/API", map,
                new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mDataList) {
                        if (!mDataList.isEmpty()) {
                            mMakeMoneys.clear();
                            mMakeMoneys.addAll(mDataList);
                            makeMoneyAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                    }
                }
        ));
    }

    /**
     * Each tap checks that the user has a real name on file before sharing. Without one, a dialog
     * offers the personal data screen; with one, the tapped position is sent to the share screen.
     */
    private void setMakeMoney() {
        if (mMakeMoneyList != null && myActivity != null) {

            makeMoneyAdapter = new MakeMoneyAdapter(myActivity, mMakeMoneys);
            mMakeMoneyList.setAdapter(makeMoneyAdapter);
            mMakeMoneyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!NoDoubleClickUtils.isFastClick()) {
                        // Reads the stored "RealName" each tap, so filling it in on the personal
                        // data screen takes effect without reloading this fragment.
                        if (GlobalData.getUserData("RealName").isEmpty()) {
                            ComFunc.showTxtSelDlg(myActivity, "温馨提示", "请先到个人资料界面填写个人真实姓名再进行分享", "取消", "确定", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    ComActFun.nextAct4Flag(myActivity, ActMinePersonalData.class, null, null);
                                }
                            });
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            ComActFun.nextAct4Flag(myActivity, ActSalesShare.class, bundle, null);
                        }
                    }
                }
            });

        }
    }
    /**
     * Requests the points-product top list with no parameters; an empty reply keeps the
     * placeholders.
     */
    private void getProdutInfo() {
        Map<String, String> map = new HashMap<>();
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_JFGoodsTopList3", "JFGoods/API", map,
                new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mDataList) {
                        if (!mDataList.isEmpty()) {
                            mProducts.clear();
                            mProducts.addAll(mDataList);
                            // Pads an odd count with an empty map for the two-column grid: 3
                            // products become 4 cells, the last one blank.
                            if (mProducts.size() % 2 != 0) {
                                mProducts.add(new HashMap<String, Object>());
                            }
                            productAdapter.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {

                    }
                }
        ));
    }

    private void setProduct() {
        if (mProductGrid != null && myActivity != null) {
            productAdapter = new ProductAdapter(myActivity, mProducts);
            mProductGrid.setAdapter(productAdapter);
            mProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Padding and placeholder cells have no "ID", so tapping them does nothing; a
                    // real product asks for login first and then opens its order details by ID.
                    if (!NoDoubleClickUtils.isFastClick()) {
                        String ProductID = ComFunc.Obj2Str(mProducts.get(position).get("ID"));
                        if (!ProductID.isEmpty()) {
                            if (!GlobalData.isLogin()) {
                                goLogin();
                            } else {
                                Bundle b = new Bundle();
                                b.putString("ID", ProductID);
                                ComActFun.nextAct4Flag(myActivity, ActIntegralMallOrderDetails.class, b, null);
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Binds each URL to one image row; the URL list is the same instance as mDiscountUrls, so the
     * last-row check follows the list's current size.
     */
    class DiscountAdapter extends HolderAdapter<String, DiscountViewHolder> {
        private List<String> mDataUrls;
        public DiscountAdapter(Context context, List listData) {
            super(context, listData);
            mDataUrls = listData;
        }
        @Override
        public View buildConvertView(LayoutInflater layoutInflater, String s, int position) {
            return inflate( R.layout.listlay_cust_main_discount_item );
        }
        @Override
        public DiscountViewHolder buildHolder(View convertView, String s, int position) {
            DiscountViewHolder holder = new DiscountViewHolder();
            holder.mImg = convertView.findViewById(R.id.listlay_cust_main_discount_item_img);
            holder.mImgLine = convertView.findViewById(R.id.listlay_cust_main_discount_item_img_line0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImg.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Row height is 4/15 of the screen width: 1080 px gives 1080 / 15 = 72, then 72 * 4 =
            // 288 px; the minimum height is set to the same value.
            layoutParams.height = dm.widthPixels / 15 * 4;
            holder.mImg.setLayoutParams(layoutParams);
            holder.mImg.setMinimumHeight(dm.widthPixels / 15 * 4);
            return holder;
        }

        @Override
        public void bindViewDatas(DiscountViewHolder holder, String s, int position) {
            // Hides the divider under the last row only, position 2 once three URLs are loaded,
            // position 1 while the two placeholders are shown.
            if (position == mDataUrls.size() - 1) {
                holder.mImgLine.setVisibility(View.GONE);
            } else {
                holder.mImgLine.setVisibility(View.VISIBLE);
            }

            // Empty URLs from placeholders or short server lists load nothing, so that row keeps
            // whatever the layout shows.
            if (!s.isEmpty()) {
                // DiskCacheStrategy.SOURCE caches the original downloaded data on disk rather than
                // resized copies.
                Glide.with(context).load(s).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mImg);
            }


        }
    }
    public static class DiscountViewHolder {
        ImageView mImg;
        ImageView mImgLine;
    }
    /**
     * Shows one share image per entry, read from the entry's "Url" value, with the same
     * 4/15-of-width height as the discount rows.
     */
    class MakeMoneyAdapter extends HolderAdapter<Map<String, Object>, MakeMoneyViewHolder> {
        public MakeMoneyAdapter(Context context, List listData) {
            super(context, listData);
        }
        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringMap, int position) {
            return inflate( R.layout.listlay_sales_main_home_make_money );
        }
        @Override
        public MakeMoneyViewHolder buildHolder(View convertView, Map<String, Object> stringMap, int position) {
            MakeMoneyViewHolder holder = new MakeMoneyViewHolder();
            holder.mImg = convertView.findViewById(R.id.listlay_sales_main_home_make_money_img);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImg.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // For example 720 px wide gives 720 / 15 = 48, then 48 * 4 = 192 px.
            layoutParams.height = dm.widthPixels / 15 * 4;
            holder.mImg.setLayoutParams(layoutParams);
            return holder;
        }
        @Override
        public void bindViewDatas(MakeMoneyViewHolder holder, Map<String, Object> stringMap, int position) {
            String s = ComFunc.Obj2Str(stringMap.get("Url"));
            if (!s.isEmpty()) {
                Glide.with(context).load(s).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mImg);
            }
        }
    }
    public static class MakeMoneyViewHolder {
        ImageView mImg;
    }
    /**
     * Binds a points product cell: title, points text, thumbnail and, for type "1", a visible
     * lottery label.
     */
    class ProductAdapter extends HolderAdapter<Map<String, Object>, ProductViewHolder> {

        public ProductAdapter(Context context, List listData) {
            super(context, listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            return inflate( R.layout.listlay_act_integral_mall_home_item );
        }

        @Override
        public ProductViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int position) {
            ProductViewHolder holder = new ProductViewHolder();
            holder.mTitle = convertView.findViewById(R.id.listlay_integral_mall_home_item_title);
            holder.mIntegral = convertView.findViewById(R.id.listlay_integral_mall_home_item_integral);
            holder.mLottery = convertView.findViewById(R.id.listlay_integral_mall_home_item_lottery);
            holder.mThumbnail = convertView.findViewById(R.id.listlay_integral_mall_home_item_thumbnail);
            return holder;
        }

        @Override
        public void bindViewDatas(ProductViewHolder holder, Map<String, Object> stringObjectMap, int position) {
            // Missing keys come back as empty text through Obj2Str, so a blank padding cell binds
            // without error and shows no text.
            holder.mTitle.setText(ComFunc.Obj2Str(stringObjectMap.get("Title")));

            String type = ComFunc.Obj2Str(stringObjectMap.get("Type"));
            String JF = ComFunc.Obj2Str(stringObjectMap.get("JF"));
            String Price = ComFunc.Obj2Str(stringObjectMap.get("Price"));
            String imgUrl = ComFunc.Obj2Str(stringObjectMap.get("IMG"));

            holder.mTitle.setText(ComFunc.Obj2Str(stringObjectMap.get("Title")));
            holder.mIntegral.setText(ComFunc.Obj2Str(stringObjectMap.get("")));
            holder.mLottery.setText(ComFunc.Obj2Str(stringObjectMap.get("")));

            // The lottery label is hidden on every bind and shown again only for type "1";
            // recycled cells would otherwise keep the label from an earlier product.
            holder.mLottery.setVisibility(View.GONE);
            // Default points text is the JF value plus "积分", or empty when JF is empty; type "3"
            // overwrites it below.
            holder.mIntegral.setText(TextUtils.isEmpty(JF) ? "" : JF + "积分");

            //获取图片资源
            if (!imgUrl.isEmpty()){
                // The placeholder drawable shows while a non-empty image URL loads; with an empty
                // URL no load starts.
                Glide.with(context)
                        .load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.points_mall_goods_pic_default)
                        .into(holder.mThumbnail);
            }

            // Any type other than "1", "2" or "3", including the empty type of padding cells,
            // keeps the default text set above.
            switch (type){
                case "1" :
                    // 积分抽奖
                    holder.mLottery.setVisibility(View.VISIBLE);
                    break;
                case "2" :
                    // 积分兑换
                    break;
                case "3" :
                    // 积分加钱兑换商品
                    holder.mIntegral.setText((TextUtils.isEmpty(JF) ? "" : JF + "积分") + (TextUtils.isEmpty(Price) ? "" : "+" + Price + "元"));
                    break;
            }


        }


    }
    public static class ProductViewHolder {
        TextView mTitle;
        TextView mLottery;
        TextView mIntegral;
        ImageView mThumbnail;
    }

}
