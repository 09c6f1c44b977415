/*
 * Shows the list returned by the server for one brand chosen on the previous screen, requested
 * with that brand's QueryCode. The request runs through GetEventHttpData. Its onPostExecute adds
 * one header row per BrandName and sorts everything so each header precedes its entries, and only
 * then attaches the list adapter and click handler. Tapping an entry opens ActGetAutoYear, and the
 * title's right button opens ActAutoAddCarInfo. An OK result from either is passed back to the
 * caller, while back or cancel returns RESULT_CANCELED.
 */
package com.belmevik.userapp.myauto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpGetAutoCate;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActGetAutoCate extends BaseActivity {
    /**
     * Null until the request succeeds. After that it holds the server items plus the inserted
     * header rows in display order, so list positions index into it.
     */
    List<Map<String, Object>> eventListData = null;
    String mBrandName = "", mQueryCode = "00010001", mUserID = "";
    /**
     * -1 means no logo, in which case setupBrandView leaves the layout's image as it is.
     */
    int mLogo = -1;
    String mBackType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_cate);

        recvIntentData();
        setFragmentTitle();
        setupBrandView();
        updateEventList();
    }

    private void recvIntentData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mBrandName = bundle.getString("Brand", "");
            // Falls back to the same default code as the field when the extra is absent.
            mQueryCode = bundle.getString("QueryCode", "00010001");

            mUserID = bundle.getString("UserID", "");
            mLogo = bundle.getInt("logo");
            mBackType = bundle.getString("backStr","");
        }
    }

    private void setFragmentTitle() {
        FragTitle tempFrag = FragTitle.newInstance("选择车系");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true, "缺少车系", 0);
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("Brand", mBrandName);
                bundle.putInt("logo", mLogo);
                bundle.putInt("ACTIVE_TYPE", 1);
                bundle.putString("UserID", mUserID);
                bundle.putString("backStr", mBackType);

                // Uses ACTIVE_TYPE 1 here, against 0 from the brand screen, and this bundle also
                // carries the chosen brand name and logo.
                ComActFun.nextAct4ResFlag(ActGetAutoCate.this, ActAutoAddCarInfo.class,
                                          0, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActGetAutoCate.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_get_auto_cate_flay_title, tempFrag);
    }

    private void setupBrandView() {
        ImageView imageView = (ImageView) this.findViewById(R.id.act_get_auto_cate_brand_img);
        if (mLogo != -1)
            imageView.setImageResource(mLogo);
        TextView textView = (TextView) this.findViewById(R.id.act_get_auto_cate_brand_tv);
        textView.setText(mBrandName);
    }

    /***
     * Get auto car cate list
     */
    private void updateEventList() {
        // Only starts the request; the list itself is built later in
        // GetEventHttpData.onPostExecute.
        GetEventHttpData httpData;
        try {
            httpData = new GetEventHttpData();

            Map<String, String> postSet = new HashMap<String, String>();
            postSet.put("QueryCode", mQueryCode);
            httpData.setPostData("oalapp_GetAutoCate", postSet);
            httpData.execute(new URL(GlobalData.linkApiUrl() + "ACategory/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void onListItemClick(int position) {
        String cateId = ComFunc.Obj2Str(eventListData.get(position).get("CateId"));
        String cateName = ComFunc.Obj2Str(eventListData.get(position).get("CateName"));

        // CateId "0" marks the header rows inserted in onPostExecute, so taps on them are ignored.
        if (!cateId.equals("0")) {
            Bundle bundle = new Bundle();
            bundle.putString("Brand", mBrandName);
            bundle.putString("CateId", cateId);
            bundle.putString("CateName", cateName);
            bundle.putString("UserID", mUserID);
            bundle.putInt("logo", mLogo);
            bundle.putString("backStr", mBackType);

            ComActFun.nextAct4Res(ActGetAutoCate.this, ActGetAutoYear.class,
                                  0, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the chosen data unchanged; the brand screen adds ACT_NUM before passing it
        // further back.
        if (resultCode == RESULT_OK)
            ComActFun.backAct4Res(this, RESULT_OK, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 sends the cancel result only once while the key is held, and
        // returning true for back consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private class GetEventHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // On a false result nothing is shown and eventListData stays null.
            if (aBoolean) {
                eventListData = getXmlData();

                // Collects the distinct BrandName values in first-seen order, using a linear scan
                // of the names found so far for each item.
                List<String> tempNameList = new ArrayList<String>();
                for (Map<String, Object> map : eventListData) {
                    String tempBrand = ComFunc.Obj2Str(map.get("BrandName"));

                    boolean isNew = true;
                    for (String aStr : tempNameList) {
                        if (aStr.equals(tempBrand)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew)
                        tempNameList.add(tempBrand);
                }

                // Headers are appended after all items so the sort below can move each one in
                // front of its brand's entries.
                for (String brandName : tempNameList) {
                    Map<String, Object> dataSet = new HashMap<>();
                    dataSet.put("BrandName", brandName);
                    dataSet.put("ActType",   "Index");
                    dataSet.put("CateId", "0");

                    eventListData.add(dataSet);
                }

                // Sorts by BrandName, then by CateId as strings, so the header with CateId "0"
                // leads its group when the other ids begin with a digit. For example, items
                // (X,12), (Y,5), (X,7) plus headers become [X/0, X/12, X/7, Y/0, Y/5], with 12
                // before 7 because the comparison is textual.
                Collections.sort(eventListData, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                        String lBrand = ComFunc.Obj2Str(lhs.get("BrandName"));
                        String rBrand = ComFunc.Obj2Str(rhs.get("BrandName"));
                        int brandCompare = lBrand.compareTo(rBrand);

                        if (brandCompare == 0) {
                            String lCate  = ComFunc.Obj2Str(lhs.get("CateId"));
                            String rCate  = ComFunc.Obj2Str(rhs.get("CateId"));
                            brandCompare = lCate.compareTo(rCate);
                        }
                        return brandCompare;
                    }
                });

                // The adapter is created only after sorting, so click positions line up with
                // eventListData.
                AdpGetAutoCate adapter = new AdpGetAutoCate(ActGetAutoCate.this, eventListData);
                ListView mListView = (ListView) ActGetAutoCate.this.findViewById(R.id.act_get_auto_cate_listview);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onListItemClick(position);
                    }
                });
            }
        }
    }
}
