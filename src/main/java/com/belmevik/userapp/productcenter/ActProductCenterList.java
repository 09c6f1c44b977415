/*
 * Shows a product list in one of two modes chosen by the launching Intent. With isShowSearch set,
 * it pages through all products twenty at a time under a search header; otherwise it loads one
 * business unit's products in a single request under a plain title bar. onCreate finds the views
 * and reads the extras, onResume restarts loading from page one, and each response handler
 * replaces or extends allProductList and hands it to AdpProductCenterList. The footer text doubles
 * as the paging state. Row taps start the details, collect-money or delete flows, and a confirmed
 * delete removes the row locally once the server accepts it.
 */
package com.belmevik.userapp.productcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragSearch;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActProductCenterList extends BaseActivity {

    /**
     * Holds the product rows; in search mode a tappable footer is attached to it for loading
     * further pages.
     */
    ListView mBodyListView;
    ListView mSearchListView;
    private TextView mTextClear;
    /**
     * Read from the extras: true selects the paged all-products request and the search header,
     * false selects the single unit request and the title bar.
     */
    public boolean isShowSearch = false;
    /**
     * Passed to the adapter; the value "myshop" shows the add button in the title bar and the
     * per-row update and delete actions.
     */
    public String fromSource = "";
    /**
     * Footer row inflated once in recvIntentData; bottomTv inside it shows the paging state and
     * acts as the load-more button.
     */
    View bottomView;
    TextView bottomTv;
    /**
     * Business unit whose products GetProductList requests; taken from the BUID extra or, when
     * that extra is absent, from the signed-in user's UnitID.
     */
    public String NowBUID = "";
    /**
     * One-based page index sent as PageIndex. It is reset to 1 on every resume and raised by one
     * per footer tap, and the response handlers compare it with 1 to choose between replacing and
     * appending.
     */
    int PagerNumber = 1;
    /**
     * Row index of the product whose delete was confirmed; it stays -1 until then and is read when
     * the remove request succeeds.
     */
    int delectItemPositon = -1;

    AdpProductCenterList adpProductCenterList;
    /**
     * Shared with the adapter and read by every row listener at tap time through this field, so
     * replacing or appending here changes what later taps resolve to.
     */
    List<Map<String, Object>> allProductList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_productcenter_list);

        mBodyListView = (ListView) findViewById(R.id.frag_productcenter_list_listView);
        mSearchListView = (ListView) findViewById(R.id.act_product_center_list_search_listView);
        mTextClear = (TextView) findViewById(R.id.frag_productenter_search_record_tv);
        // Must run after the lookups above because it sets list visibility, builds the header and
        // inflates the footer; loading itself waits for onResume.
        recvIntentData();

    }

    private void recvIntentData() {
        // Without extras the defaults stay: list mode, empty fromSource and empty NowBUID.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isShowSearch = b.getBoolean("isShowSearch");
            fromSource = b.getString("fromSource");
            if(b.getString("BUID")==null){
                NowBUID=ComFunc.Obj2Str(GlobalData.getUserData("UnitID"));
            }else{
                NowBUID=b.getString("BUID");
            }
        }

        // Only the body list is used; the search list stays hidden in both modes.
        mBodyListView.setVisibility(View.VISIBLE);
        mSearchListView.setVisibility(View.GONE);
        setFragProductCenterList();

        // Inflated once so GetAllProductList can detach and reattach the same footer on each page
        // request.
        bottomView = LayoutInflater.from(this).inflate(R.layout.frag_productcenter_list_bottom, null);
        bottomTv = (TextView) bottomView.findViewById(R.id.frag_productcenter_list_bottom_tv);
        addListener();
    }

    /**
     * Reloads from the first page on every return to the foreground, so edits or deletions made
     * in the details screen appear without a manual refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PagerNumber = 1;
        if (isShowSearch) {
            GetAllProductList();
        } else {
            GetProductList();
        }
    }

	/* 添加监听 */

    private void addListener() {
        bottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text is the paging state: while it shows the end text or the loading
                // text, taps are ignored, so a second tap cannot request the same page twice.
                // Example: on page 2 a tap shows the loading text, sets PagerNumber to 3 and sends
                // the request, and the response then sets the end or the view-more text.
                if(!bottomTv.getText().equals("没有更多内容")&&!bottomTv.getText().equals("正在加载")) {
                    bottomTv.setText("正在加载");
                    PagerNumber += 1;
                    if (isShowSearch) {
                        GetAllProductList();
                    } else {
                        GetProductList();
                    }
                }
            }
        });
    }

    /* 设置Fragment列表 */

    private void setFragProductCenterList() {
        if (!isShowSearch) {
            FragTitle fragTitle = FragTitle.newInstance("产品中心");
            fragTitle.setLeft(true, null, R.drawable.nav_back);
            // The add button appears only for "myshop"; it opens the details screen with
            // ACTIVE_TYPE 1 and no ProductID.
            if (!fromSource.isEmpty() && fromSource.equals("myshop")) {
                fragTitle.setRight(true, null, R.drawable.nav_add);
                fragTitle.setNextImageButtonListener(new SimpleFuncListener() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ACTIVE_TYPE",1);
                        ComActFun.nextAct4Flag(ActProductCenterList.this, ActProductCenterDetails.class, bundle,
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
            }
            fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
                @Override
                public void run() {
                    finish();
                }
            });
            ComFunc.setupFragment(ActProductCenterList.this, R.id.act_product_center_flay_title, fragTitle);
        } else {
            FragSearch fragSearch = new FragSearch();
            fragSearch.setBackImageButtonListener(new SimpleFuncListener() {

                @Override
                public void run() {
                    finish();
                }
            });
            // Tapping the search text does nothing; only the edit field opens the separate search
            // screen.
            fragSearch.setSearchTextViewListener(new SimpleFuncListener() {
                @Override
                public void run() {
                }
            });
            fragSearch.setSearchEditextListener(new SimpleFuncListener() {

                @Override
                public void run() {
                    Intent intent = new Intent(ActProductCenterList.this, ActProduCenterSearch.class);
                    startActivity(intent);
                }
            });

            ComFunc.setupFragment(ActProductCenterList.this, R.id.act_product_center_flay_title, fragSearch);
        }
    }

    /* Api接口-获取所有产品列表 */
    private void GetAllProductList() {

        try {
            // Removing before adding keeps exactly one footer attached across repeated page
            // requests; in list mode GetProductList detaches it instead.
            mBodyListView.removeFooterView(bottomView);
            mBodyListView.addFooterView(bottomView);
            GetAllProductListHttpData getAllProductListHttpData = new GetAllProductListHttpData();
            Map<String, String> postSet = new HashMap<String, String>();
            // Pages are requested per user: PageIndex is the current PagerNumber and PageItems
            // fixes the page size at 20, which the handler uses to detect the last page.
            postSet.put("AUID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
            postSet.put("PageIndex",""+PagerNumber);
            postSet.put("PageItems","20");
            getAllProductListHttpData.setPostData("oalapp_GetAllProductList", postSet);
            getAllProductListHttpData.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* 获取所有产品列表 */
    private class GetAllProductListHttpData extends GetItemsHttpData {
        /**
         * Handles one page of the all-products response; a false result changes nothing, and a
         * nonzero ErrorCode only shows ErrorInfo in a toast.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // An empty page marks the end without touching the list or adapter, so a tap
                    // after a final full page just stops paging.
                    if (getXmlData().isEmpty()) {
                        bottomTv.setText("没有更多内容");
                    } else {
                        List<Map<String, Object>> NowAllProductList = getXmlData();

                        // Page 1 replaces the list with the response object itself; later pages
                        // append to it.
                        if(PagerNumber == 1) {
                            allProductList = NowAllProductList;
                        }else{
                            allProductList.addAll(NowAllProductList);
                        }

                        // A new adapter is built on the first load and on every page-1 reload.
                        // Here the end check uses the whole list, so a first page of 13 items
                        // shows the end text at once, while exactly 20 still offers more.
                        if(adpProductCenterList == null||PagerNumber == 1) {
                            if(allProductList.size() < 20) {
                                bottomTv.setText("没有更多内容");
                            }else{
                                bottomTv.setText("查看更多");
                            }
                            // Only the item-click listener is given in this mode; the update,
                            // collect and delete listeners are null, so the adapter ignores those
                            // taps.
                            adpProductCenterList = new AdpProductCenterList(ActProductCenterList.this, allProductList, mScreenWidth, fromSource, new SimpleTouchListener() {
                                @Override
                                public void onItemTouch(int id) {
                                    String ProductID = ComFunc.Obj2Str(allProductList.get(id).get("ProductID"));
                                    Bundle bundle = new Bundle();
                                    // Row tap opens details with ACTIVE_TYPE 2 and isShowGoShop
                                    // true, unlike the unit list's row tap.
                                    bundle.putBoolean("isShowSearch", false);
                                    bundle.putInt("ACTIVE_TYPE",2);
                                    bundle.putString("fromSource", "productcenterlist");
                                    bundle.putString("ProductID", ProductID);
                                    bundle.putBoolean("isShowGoShop", true);
                                    ComActFun.nextAct4Flag(ActProductCenterList.this, ActProductCenterDetails.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            }, null, null, null);
                            mBodyListView.setAdapter(adpProductCenterList);
                        }else{
                            // Later pages keep the existing adapter, so the list does not jump
                            // back to the top as setAdapter would. The end check uses only the
                            // newest page: a page 3 of 7 items ends paging, while a full 20 keeps
                            // the footer active.
                            adpProductCenterList.setTotalList(allProductList);
                            adpProductCenterList.notifyDataSetChanged();
                            if(NowAllProductList.size() < 20) {
                                bottomTv.setText("没有更多内容");
                            }else{
                                bottomTv.setText("查看更多");
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(ActProductCenterList.this, ErrorInfo);
                }
            }
        }
    }

    /* Api接口-获取所有自己产品列表 */
    private void GetProductList() {
        try {
            // The unit list is not paged, so the footer is detached and every response replaces
            // the whole list.
            mBodyListView.removeFooterView(bottomView);
            GetProductListHttpData getProductListHttpData = new GetProductListHttpData();
            Map<String, String> postSet = new HashMap<String, String>();
            // No page parameters are sent; the request carries only the unit id.
            postSet.put("BUID",NowBUID);
            getProductListHttpData.setPostData("oalapp_GetProductList", postSet);
            getProductListHttpData.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /* 获取所有自己产品列表 */
    private class GetProductListHttpData extends GetItemsHttpData {
        /**
         * Always builds a fresh adapter with all four row actions; PagerNumber is 1 after each
         * resume, so the list is replaced.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    List<Map<String, Object>> NowAllProductList = getXmlData();

                    if(PagerNumber == 1) {
                        allProductList = NowAllProductList;
                    }else{
                        allProductList.addAll(NowAllProductList);
                    }

                    // Row tap opens details without ACTIVE_TYPE and with isShowGoShop false.
                    adpProductCenterList = new AdpProductCenterList(ActProductCenterList.this, allProductList, mScreenWidth, fromSource,
                            new SimpleTouchListener() {
                                @Override
                                public void onItemTouch(int id) {
                                    String ProductID = ComFunc.Obj2Str(allProductList.get(id).get("ProductID"));
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putBoolean("isShowSearch",false);
                                    bundle2.putString("fromSource","productcenterlist");
                                    bundle2.putString("ProductID",ProductID);
                                    bundle2.putBoolean("isShowGoShop",false);
                                    ComActFun.nextAct4Flag(ActProductCenterList.this, ActProductCenterDetails.class, bundle2, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            },
                            new SimpleTouchListener() {
                                @Override
                                public void onItemTouch(int id) {
                                    // Collect action: passes the product's id, Detail, Thumb,
                                    // YHPrice and the same title-model-unit line the row shows to
                                    // the collect-money screen.
                                    Bundle bundle = new Bundle();
                                    String title = ComFunc.Obj2Str(allProductList.get(id).get("Title"));
                                    String model = ComFunc.Obj2Str(allProductList.get(id).get("Model"));
                                    String unitName = ComFunc.Obj2Str(allProductList.get(id).get("UnitName"));
                                    bundle.putString("ProductID",ComFunc.Obj2Str(allProductList.get(id).get("ProductID")));
                                    bundle.putString("Detail",ComFunc.Obj2Str(allProductList.get(id).get("Detail")));
                                    bundle.putString("Content",title + " " + model + " " + unitName);
                                    bundle.putString("Thumb",ComFunc.Obj2Str(allProductList.get(id).get("Thumb")));
                                    bundle.putString("YHPrice",ComFunc.Obj2Str(allProductList.get(id).get("YHPrice")));
                                    Intent intent = new Intent(ActProductCenterList.this,ActProduCollectMoney.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            },
                            new SimpleTouchListener() {
                                @Override
                                public void onItemTouch(int id) {
                                    // Update action: opens details with ACTIVE_TYPE 1, the same
                                    // mode as the title's add button, but with this product's
                                    // ProductID.
                                    String ProductID = ComFunc.Obj2Str(allProductList.get(id).get("ProductID"));
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isShowSearch",false);
                                    bundle.putInt("ACTIVE_TYPE",1);
                                    bundle.putString("fromSource","productcenterlist");
                                    bundle.putString("ProductID",ProductID);
                                    bundle.putBoolean("isShowGoShop",true);
                                    ComActFun.nextAct4Flag(ActProductCenterList.this, ActProductCenterDetails.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                            },
                            new SimpleTouchListener() {
                                @Override
                                public void onItemTouch(int id) {
                                    // Delete action asks first; the position is stored only on
                                    // confirming, and the row is removed only after the server
                                    // reports success.
                                    final String ProductID = ComFunc.Obj2Str(allProductList.get(id).get("ProductID"));
                                    ComFunc.showTxtSelDlg(ActProductCenterList.this, "提示", "是否删除该产品？", "否",
                                            "是", new SimpleFuncListener() {
                                                @Override
                                                public void run() {
                                                    delectItemPositon = id;
                                                    GetRemoveProduct(ProductID);
                                                }
                                            });
                                }
                            });
                    mBodyListView.setAdapter(adpProductCenterList);

                } else {
                    ToastUtil.showToast(ActProductCenterList.this, ErrorInfo);
                }
            }
        }
    }

    /* Api接口-删除产品 */
    private void GetRemoveProduct(final String ProductID) {
        // Checks connectivity first, so an offline delete shows the no-network toast and keeps the
        // row.
        if (!NetUtils.isConnected(ActProductCenterList.this)) {
            ToastUtil.showToast(ActProductCenterList.this, mNoNetwork);
        } else {
            Map<String, String> postSet = new HashMap<String, String>();
            postSet.put("ProductID", ProductID);

            putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_RemoveProduct", "ProductCenter/API",
                    postSet, new HttpItemsAsyncCallBack() {
                @Override
                public void onPreCallBack() {

                }

                @Override
                public void onSuccess(List<Map<String, Object>> mDataList) {

                    // Removes by the index saved at confirmation; the adapter holds this same list
                    // object, so notifying it is enough to redraw.
                    allProductList.remove(delectItemPositon);
                    adpProductCenterList.notifyDataSetChanged();
                    ToastUtil.showToast(ActProductCenterList.this, "成功下架");
                }

                @Override
                public void onFailed(String ErrorInfo) {
                    ToastUtil.showToast(ActProductCenterList.this, ErrorInfo);
                }
            }));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-press event finishes the screen; repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
