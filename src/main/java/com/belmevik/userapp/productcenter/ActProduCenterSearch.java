/*
 * Lets the user search the product center: the list first shows saved search terms, and a search
 * posts the typed or tapped term to the server, then replaces the list with the matching products.
 * The shared flag isHavaData records which of the two contents the list holds. The back image and
 * the hardware back key both use it to return from results to the history list before closing the
 * screen. Terms searched from the button are saved to history after the request starts, and
 * tapping a product opens its details screen.
 */
package com.belmevik.userapp.productcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.MyApplication;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索
 */
public class ActProduCenterSearch extends BaseActivity implements View.OnClickListener {

    EditText mEditStr;
    TextView mTextCRecord, mTextSearch;
    ImageView mImgBack, mImgClear;
    ListView mLsitview;
    SwipeRefreshLayout mSwipeView;

    /**
     * Used only to hold the input text while the clear image handles a click.
     */
    String mStr;
    /**
     * True while the list shows search results instead of history; the result callback sets it and
     * either back path resets it while rebuilding the history list.
     */
    Boolean isHavaData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produ_search);
        initView();
        // Stays hidden unless setListAdapter finds at least one saved term.
        mTextCRecord.setVisibility(View.GONE);
        // setListAdapter runs after setOnClick, so with a history the header's click is its inner
        // listener, which also empties the shown list.
        setOnClick();
        setListAdapter();
    }

    private void initView() {
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_product_searh_Swipe);
        mImgBack = (ImageView) findViewById(R.id.act_product_searh_img_back);
        mImgClear = (ImageView) findViewById(R.id.act_product_searh_img_clear);
        mTextSearch = (TextView) findViewById(R.id.act_product_searh_tv_search);
        mEditStr = (EditText) findViewById(R.id.act_product_searh_edit);
        mLsitview = (ListView) findViewById(R.id.act_product_searh_listview);
        mTextCRecord = (TextView) findViewById(R.id.act_product_searh_tv);
    }

    private void setListAdapter() {
        // The same array backs both the adapter and the item click handler below, so a click index
        // reads the term its row shows.
        final String[] str = MyApplication.getInstance().getSearchInfo();
        // With an empty history no adapter is set, so the list keeps its current rows and the
        // header keeps the activity's own click handler.
        if (str.length > 0) {
            mTextCRecord.setVisibility(View.VISIBLE);
            final ArrayAdapter<String> arr_adapter = new ArrayAdapter<>(
                    ActProduCenterSearch.this,
                    android.R.layout.simple_dropdown_item_1line, str
            );
            mLsitview.setAdapter(arr_adapter);
            mTextCRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the stored terms; the empty adapter then removes the rows that still
                    // show them.
                    MyApplication.getInstance().cleanHistory(v);
                    ArrayAdapter<String> emptyAdapter = new ArrayAdapter<>(
                            ActProduCenterSearch.this, android.R.layout.simple_dropdown_item_1line,
                            new String[]{}
                    );
                    mLsitview.setAdapter(emptyAdapter);
                    mTextCRecord.setVisibility(View.GONE);
                }
            });
        }

        // Set on every call, even with no history, and replaces any earlier item listener.
        mLsitview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row at position 0 starts no search; any other row searches its stored term
                // without saving it again.
                if (position != 0) {
                    //新的搜索
                    GetFindProduct(str[position]);
                }
            }
        });
    }

    private void setOnClick() {
        // Each view is checked because findViewById returns null when the layout has no view with
        // that id.
        if (mImgClear != null) {
            mImgClear.setOnClickListener(this);
        }
        if (mTextCRecord != null) {
            mTextCRecord.setOnClickListener(this);
        }
        if (mImgBack != null) {
            mImgBack.setOnClickListener(this);
        }
        if (mSwipeView != null) {
            // The swipe gesture is disabled, so pulling the list cannot start a refresh.
            mSwipeView.setEnabled(false);
        }
        if (mTextSearch != null) {
            mTextSearch.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_product_searh_tv_search:
                // The request starts before the term is saved, and the text is sent and stored
                // exactly as typed, with no check for empty input.
                GetFindProduct(mEditStr.getText().toString());
                //缓存这条搜索数据
                MyApplication.getInstance().saveSearchInfo(mEditStr.getText().toString());
                break;
            case R.id.act_product_searh_img_back: { //监听后退按钮
                // Results are showing, so the history list is rebuilt instead of leaving the
                // screen.
                if (isHavaData) { //如果有数据就隐藏
                    isHavaData = false;
                    setListAdapter();
                } else {
                    finish();
                }
                break;
            }
            case R.id.act_product_searh_img_clear: //清除文本输入框
                mStr = mEditStr.getText().toString();
                if (!mStr.isEmpty()) {
                    // An already empty field is left untouched.
                    mEditStr.setText("");
                }
                break;

            case R.id.act_product_searh_tv: //去除搜索记录
                // This case runs only when setListAdapter found no history, because otherwise the
                // header listener set there replaced this one.
                MyApplication.getInstance().cleanHistory(mTextCRecord);
                break;
        }
    }

    /**
     * 从服务器获取搜索好后的商品列表
     */
    private void GetFindProduct(String searchContent) {
        try {
            GetFindProductHttpData getFindProductHttpData = new GetFindProductHttpData();
            Map<String, String> postSet = new HashMap<>();
            // AUID carries the stored user id as a string, and the key String carries the search
            // term.
            postSet.put("AUID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
            postSet.put("String", searchContent);
            // oalapp_FindProduct names the server action, and the outcome arrives in the
            // onPostExecute override of the nested class.
            getFindProductHttpData.setPostData("oalapp_FindProduct", postSet);
            getFindProductHttpData.execute(new URL[]{new URL(GlobalData.linkApiUrl() + "ProductCenter/API")});
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听后退键，手机后退返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBool = false;
        // Only the first event of a press acts, so holding the key does not close the screen right
        // after it leaves the results.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isHavaData) {
                setListAdapter();
                isHavaData = false;
            } else {
                finish();
            }
            // The back press is consumed in both branches, so the default back handling never
            // runs.
            returnBool = true;
        } else {
            returnBool = super.onKeyDown(keyCode, event);
        }
        return returnBool;
    }

    /**
     * 从网络中获取商品列表后的回调
     */
    private class GetFindProductHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A false result shows nothing and leaves the list unchanged.
            if (aBoolean) {
                if (ErrorCode == 0) {
                    final List<Map<String, Object>> searchList = getXmlData();
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The screen width in pixels is handed to the result adapter.
                    int width = dm.widthPixels;
                    // An empty result keeps the current list and leaves isHavaData unchanged.
                    if (searchList.isEmpty()) {
                        ToastUtil.showToast(ActProduCenterSearch.this, "没有找到相应的数据");
                    } else {
                        isHavaData = true;
                        mTextCRecord.setVisibility(View.GONE);
                        mLsitview.setAdapter(new AdpProductCenterList(ActProduCenterSearch.this, searchList,
                                width, "ActProductCenterList", new SimpleTouchListener() {
                            @Override
                            public void onItemTouch(int id) {
                                // id indexes searchList, the same list the adapter displays.
                                String ProductID = ComFunc.Obj2Str(searchList.get(id).get("ProductID"));
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isShowSearch", false);
                                bundle.putInt("ACTIVE_TYPE", 2);//2表示从商品中心进入
                                bundle.putString("fromSource", "productcenterlist");
                                bundle.putString("ProductID", ProductID);
                                bundle.putBoolean("isShowGoShop", true);
                                // CLEAR_TOP brings back a details screen that is already in the
                                // task and finishes the activities above it.
                                ComActFun.nextAct4Flag(ActProduCenterSearch.this, ActProductCenterDetails.class,
                                        bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        }, null, null, null));
                    }
                } else {
                    // A non-zero ErrorCode shows the server's ErrorInfo text.
                    ToastUtil.showToast(ActProduCenterSearch.this, ErrorInfo);
                }
            }
        }
    }
}
