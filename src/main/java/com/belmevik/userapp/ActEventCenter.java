/*
 * Lists the accident cases of one user and opens the chosen case's details. The user ID comes from
 * the logged-in user unless an extras bundle supplies "EVENT_ID". On first display and on each
 * pull-down, GetEventListHttpData posts "oalapp_GetUserCaseList" to "DingSun/API". When it
 * finishes, the screen shows a no-network image, an empty-list image, or the list. Tapping a row
 * sends all of that row's fields, plus the user name, to ActEventDetail.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 事故中心
 */
public class ActEventCenter extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

  /** 下拉刷新组件 */
  SwipeRefreshLayout mSwipeRefreshLayout = null;
  ImageView mImageViewNoNetwork;

  /** 数据类组件声明 */
  List<Map<String, Object>> mDataList = null;

  /** 状态图片 */
  ImageView mImageView = null;

  /**
   * User whose cases are listed; recvIntentData may replace it with the "EVENT_ID" extra.
   */
  String mUserID = "";
  //标题内容
  String mEventTitle = "事故中心";
  //人员姓名
  String mUserName = "";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_center);
    recvIntentData();
    setTitleFrag();
    setupSwipeView();
  }

  private void recvIntentData() {
    mUserID = GlobalData.getUserData("UserID");
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // Any extras bundle overrides the logged-in ID; if it lacks "EVENT_ID", the ID becomes "".
      // The title becomes the name followed by "的事故列表", or only that suffix when "EVENT_NAME" is
      // missing.
      mUserName = bundle.getString("EVENT_NAME", "");
      mUserID = bundle.getString("EVENT_ID", "");
      mEventTitle = mUserName + "的事故列表";
    }
  }

  //创建标题
  private void setTitleFrag() {
    FragTitle tempFrag = FragTitle.newInstance(mEventTitle);
    tempFrag.setLeft(true, null, R.drawable.nav_back);
    tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
      @Override
      public void run() {
          // This screen leaves through backAct4Flag rather than returning a result code.
          ComActFun.backAct4Flag(ActEventCenter.this);
      }
    });
    ComFunc.setupFragment(this, R.id.act_event_center_flay_title, tempFrag);
  }

  private void setupSwipeView() {
    mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_event_center_swipe);
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setOnRefreshListener(this);
      // The first load is posted so it runs after the layout exists; onPreExecute can then show
      // the refresh spinner.
      mSwipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          onRefresh();
        }
      });
    }
  }

  private void updataListData() {
    Map<String, String> postSet = new HashMap<String, String>();
    postSet.put("UserID", mUserID);
    GetEventListHttpData httpData = new GetEventListHttpData();
    httpData.setPostData("oalapp_GetUserCaseList", postSet);
    try {
      // The endpoint is GlobalData.linkApiUrl() plus "DingSun/API"; on a malformed URL the task is
      // never started, so the spinner is not shown.
      httpData.execute(new URL(GlobalData.linkApiUrl() + "DingSun/API"));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

    //载入列表内容
  private void setupListView() {
    // Each row shows the case's "CaseSite" and "CaseTime" fields from the parsed reply.
    SimpleAdapter adapter = new SimpleAdapter(
            this,
            mDataList,
            R.layout.listlay_event_center_body,
            new String[]{"CaseSite", "CaseTime"},
            new int[]{R.id.listlay_event_center_tv_site, R.id.listlay_event_center_tv_date});
    ListView listView = (ListView) findViewById(R.id.act_event_center_listview);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        gotoItemDetail(position);
      }
    });
  }

    //跳转详细页面
  private void gotoItemDetail(int position) {
    // Every field of the tapped case becomes a string extra; "EVENT_NAME" is added afterwards, so
    // it overrides any case field with that name.
    Map<String, Object> dataSet = mDataList.get(position);
    Bundle bundle = new Bundle();
    Iterator<Map.Entry<String, Object>> iterator = dataSet.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, Object> entry = iterator.next();
      bundle.putString(entry.getKey(), ComFunc.Obj2Str(entry.getValue()));
    }
    bundle.putString("EVENT_NAME", mUserName);
    // Opens the detail screen for a result with request code 0.
    ComActFun.nextAct4Res(ActEventCenter.this, ActEventDetail.class, 0, bundle);
  }

  @Override
  public void onRefresh() {
    updataListData();
  }


  private class GetEventListHttpData extends GetItemsHttpData {
    @Override
    protected void onPreExecute() {
      // Shows the spinner whether the load came from onCreate's post or from a pull-down.
      mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
      mSwipeRefreshLayout.setRefreshing(false);
      mImageView = (ImageView) findViewById(R.id.act_event_center_imageview);
      mImageViewNoNetwork = (ImageView)findViewById(R.id.activity_event_center_img_no_network);
      // A load counts as successful only when the task returned true and ErrorCode is 0; any other
      // outcome shows the no-network image.
      if (aBoolean && (ErrorCode == 0)) {
        mImageViewNoNetwork.setVisibility(View.GONE);
        mDataList = getXmlData();
        // An empty reply shows the empty-state image and does not build a list.
        if (mDataList.isEmpty()) {
          mImageView.setVisibility(View.VISIBLE);
        } else {
          setupListView();
        }
      } else {
        mImageViewNoNetwork.setVisibility(View.VISIBLE);
      }
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      // Only the first key-down of a back press leaves, matching the title bar's back icon.
      ComActFun.backAct4Flag(ActEventCenter.this);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
