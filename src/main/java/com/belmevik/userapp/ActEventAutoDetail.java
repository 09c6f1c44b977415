/*
 * Shows the details of one accident vehicle from the launching Intent's extras. All extras are
 * copied into mDataSet, the plate number ("LPN") becomes the title, and four rows are built from
 * mUnitList. Tapping the "联系方式" row when "Tel" is non-empty opens a dialog that can place a phone
 * call. The swipe layout is disabled and used only to post the list setup.
 */
package com.belmevik.userapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 事故车辆详细信息
 */
public class ActEventAutoDetail extends BaseActivity {

  /**
   * Holds every Intent extra as its raw object; later reads pass through ComFunc.Obj2Str.
   */
  Map<String, Object> mDataSet = new HashMap<String, Object>();
  SwipeRefreshLayout mSwipeView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_auto_detail);
    recvIntentData();
    setupTitleFrag();
    setupSwipeView();
  }

  /**
   * Copies all extras whatever their type, so the values read from mDataSet keep the types the
   * caller put in.
   */
  private void recvIntentData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {//保存传入的数据
      Set<String> mKeySet = bundle.keySet();
      Iterator<String> keyIT = mKeySet.iterator();
      while (keyIT.hasNext()) {
        String key = keyIT.next();
        mDataSet.put(key, bundle.get(key));
      }
    }
  }

  private void setupTitleFrag() {
    FragTitle tempFrag = FragTitle.newInstance(ComFunc.Obj2Str(mDataSet.get("LPN")));
    tempFrag.setLeft(true, null, R.drawable.nav_back);
    tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
      @Override
      public void run() {
        ComActFun.backAct4Res(ActEventAutoDetail.this, RESULT_CANCELED, null);
      }
    });
    ComFunc.setupFragment(this, R.id.act_event_auto_detail_flay_title, tempFrag);
  }

  private void setupSwipeView() {
    mSwipeView = (SwipeRefreshLayout) findViewById(R.id.act_event_auto_detail_swipe);
    // Pull-to-refresh is turned off; this screen never reloads its data.
    mSwipeView.setEnabled(false);
    // Building the list in a posted Runnable defers it until after onCreate returns, on the UI
    // thread.
    mSwipeView.post(new Runnable() {
      @Override
      public void run() {
        setupListView();
      }
    });
  }

  private void setupListView() {
    List<Map<String, Object>> viewList = new ArrayList<Map<String, Object>>();
    // Rows follow the order of mUnitList; each row's value is read from mDataSet at this moment.
    for (AutoDetailUnit aUnit : mUnitList) viewList.add(aUnit.getMapData());
    ListView listView = (ListView) findViewById(R.id.act_event_auto_detail_listview);
    SimpleAdapter adapter = new SimpleAdapter(this,
            viewList,
            R.layout.listlay_general_2type_context,
            new String[]{"title", "value"},
            new int[]{R.id.include_list_context_tv_title, R.id.include_list_context_tv_value});
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog opens only if "Tel" is non-empty and the tapped row's title is exactly
        // "联系方式", the label given to the "Tel" unit in mUnitList.
        if (!ComFunc.Obj2Str(mDataSet.get("Tel")).isEmpty())
          if ((viewList.get(position).get("title")).equals("联系方式")){
            DlgTextSelcet dialog = new DlgTextSelcet(ActEventAutoDetail.this);
            dialog.setTitleText("联系 " + mDataSet.get("Contact"));
            dialog.setBodyText(ComFunc.Obj2Str(mDataSet.get("Tel")));
            dialog.setRightButton("呼叫", new SimpleFuncListener() {
              @Override
              public void run() {
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ComFunc.Obj2Str(mDataSet.get("Tel"))));
                startActivity(intent);
              }
            });
            dialog.setLeftButton("取消", null);
            dialog.show();
          }
      }
    });
  }

  /**
   * Pairs a row label with the mDataSet key it displays; as an inner class it reads the activity's
   * mDataSet when getMapData is called.
   */
  class AutoDetailUnit{
    String mTitle = "";
    String mKey = "";

    AutoDetailUnit(String title, String key){
      mTitle = title;
      mKey = key;
    }

    Map<String, Object> getMapData(){
      Map<String, Object> tempMap = new HashMap<String, Object>();
      tempMap.put("title", mTitle);
      tempMap.put("key", mKey);
      // The "key" entry is stored but not bound by the adapter, which uses only "title" and
      // "value".
      tempMap.put("value", ComFunc.Obj2Str(mDataSet.get(mKey)));
      return tempMap;
    }
  }
  /**
   * Row order and labels are fixed here; changing the "联系方式" label also requires changing the
   * check in the click listener.
   */
  AutoDetailUnit[] mUnitList = new AutoDetailUnit[]{
    new AutoDetailUnit("车牌号","LPN"),
    new AutoDetailUnit("车型","Model"),
    new AutoDetailUnit("姓名","Contact"),
    new AutoDetailUnit("联系方式","Tel")
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      // Only the first key-down of a back press is handled; it returns RESULT_CANCELED like the
      // title bar's back icon.
      ComActFun.backAct4Res(ActEventAutoDetail.this, RESULT_CANCELED, null);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
