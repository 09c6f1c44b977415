/*
 * Shows the detail page for one car. The extras it was started with are copied into itemSet. The
 * header image and two text lines come from the logo, Brand and ModelInfo entries. A non-scrolling
 * list is built from a fixed table of row specs whose values are read from that same map. onCreate
 * must call recvIntent before init and setupListView, because both read itemSet. A click on a row
 * titled 证件信息 opens the image upload screen read-only for the car's plate number.
 */
package com.belmevik.salesman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActImgUploadActivity;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSalesMyCustAutoDetail extends BaseActivity {
    BaseAdapter mAdapter = null;
    Context mContext;
    List<Map<String, Object>> mDataList = new ArrayList();
    protected SwipeRefreshLayout mSwipeView = null;
    /**
     * Fixed row table in display order. Its positions are also the list positions, so index 1 is
     * the LPN row that onListItemClick reads. Type 4 entries have a null title, key and right
     * word, so their looked-up value is null. Type 1 entries name the itemSet key to read and an
     * optional trailing unit word.
     */
    ActSalesMyCustAutoDetailUtils[] mUtilsList = {new ActSalesMyCustAutoDetailUtils(4, null, null, null), new ActSalesMyCustAutoDetailUtils(1, "车牌号码", "LPN", null), new ActSalesMyCustAutoDetailUtils(1, "车架号码", "VIN", null), new ActSalesMyCustAutoDetailUtils(4, null, null, null), new ActSalesMyCustAutoDetailUtils(1, "当前里程", "MileAge", "公里"), new ActSalesMyCustAutoDetailUtils(1, "购车日期", "BuyTime", null), new ActSalesMyCustAutoDetailUtils(4, null, null, null), new ActSalesMyCustAutoDetailUtils(1, "上次保养里程", "RecentCareMileAge", "公里"), new ActSalesMyCustAutoDetailUtils(1, "上次保养时间", "RecentCareTime", null), new ActSalesMyCustAutoDetailUtils(4, null, null, null)};
    Map<String, Object> itemSet = new HashMap();

    /**
     * One row spec; getMapData turns it into the map shape given to AdpGeneral3Type.
     */
    class ActSalesMyCustAutoDetailUtils {
        String mKey = "";
        String mRightWord = "";
        String mTitle = "";
        Integer mType = 0;

        ActSalesMyCustAutoDetailUtils(Integer type, String title, String key, String word) {
            this.mType = type;
            this.mTitle = title;
            this.mKey = key;
            this.mRightWord = word;
        }

        /**
         * Reads the value from the outer itemSet at call time, so it yields data only after
         * recvIntent has filled the map. A null key, as in type 4 rows, gives null unless the map
         * holds a null key.
         */
        Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("ACT_TYPE", this.mType);
            tempSet.put("title", this.mTitle);
            tempSet.put("key", this.mKey);
            tempSet.put("value", ActSalesMyCustAutoDetail.this.itemSet.get(this.mKey));
            tempSet.put("right", this.mRightWord);
            return tempSet;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auto_detail);
        this.mContext = this;
        setFragTitle();
        recvIntent();
        init();
        setupListView();
    }

    private void recvIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            for (String key : b.keySet()) {
                this.itemSet.put(key, b.get(key));
            }
        }
    }

    private void init() {
        this.mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_get_auto_detail_swipe);
        // Pull-to-refresh is turned off, and this page has no reload path.
        this.mSwipeView.setEnabled(false);
        ImageView mImageView = (ImageView) findViewById(R.id.act_get_auto_detail_list_img_logo);
        TextView mTextView_top = (TextView) findViewById(R.id.act_get_auto_detail_list_tv_top);
        TextView mTextView_bottom = (TextView) findViewById(R.id.act_get_auto_detail_list_tv_bottom);
        // Expects an Integer logo extra, which the list screen passes with putInt. A missing value
        // would fail here when it is unboxed.
        mImageView.setImageResource((Integer) this.itemSet.get("logo"));
        mTextView_top.setText(ComFunc.Obj2Str(this.itemSet.get("Brand")));
        mTextView_bottom.setText(ComFunc.Obj2Str(this.itemSet.get("ModelInfo")));
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("本车详情");
        tempFrag.setLeft(true, "", R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            public void run() {
                // Leaves with RESULT_CANCELED and no data.
                ComActFun.backAct4Res(ActSalesMyCustAutoDetail.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_get_auto_detail_flay_title, tempFrag);
    }

    private void setupListView() {
        // Rows are built once, in table order, after itemSet has been filled from the intent.
        for (ActSalesMyCustAutoDetailUtils unit : this.mUtilsList) {
            this.mDataList.add(unit.getMapData());
        }
        NoScrollListView mNoScrollListView = (NoScrollListView) findViewById(R.id.act_get_auto_detail_list_listview);
        this.mAdapter = new AdpGeneral3Type(this, this.mDataList);
        mNoScrollListView.setAdapter(this.mAdapter);
        mNoScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ActSalesMyCustAutoDetail.this.onListItemClick(position);
            }
        });
    }

    private void onListItemClick(int position) {
        // Matching is by title text. The plate number is taken from position 1, which is the LPN
        // row of mUtilsList. The upload screen is opened with ENABLE false and ISSALES true, and
        // it is started without waiting for a result.
        if (ComFunc.Obj2Str(this.mDataList.get(position).get("title")).equals("证件信息")) {
            Bundle bundle = new Bundle();
            bundle.putString("LPN", ComFunc.Obj2Str(this.mDataList.get(1).get("value")));
            bundle.putBoolean("ENABLE", false);
            bundle.putString("TITLE", "证件信息");
            bundle.putBoolean("ISSALES", true);
            Intent intent = new Intent();
            intent.setClass(this, ActImgUploadActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
