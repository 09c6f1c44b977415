/*
 * Loads the signed-in user's follow list from the server into a pull-to-refresh list, and lets the
 * user unfollow an entry or open its details. updateList runs once from a posted runnable and
 * again on every pull. It checks the network, then sends one request whose callbacks toggle the
 * spinner and the shared mAsyncFlag through setupAsync. A successful load replaces mDataList and
 * rebuilds the adapter in setupList, whose three row listeners open the remark screen, confirm an
 * unfollow, or open a detail screen with the row's fields. An unfollow sends one delete request
 * and then reloads the list.
 */
package com.belmevik.userapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.adapter.AdpMyFollow;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMyFollow extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Rows from the last successful load, one map per followed entry; the row listeners index it
     * by the touched position, so it has to match what the adapter shows.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    /**
     * True while a list or unfollow request is running; updateList and cancelFollowList start
     * nothing while it is set, so a pull during a load sends no second request.
     */
    boolean mAsyncFlag;
    AdpMyFollow adapter;
    /**
     * Empty-state image, shown when the server returns no rows.
     */
    ImageView mImageview;
    /**
     * Network-error image, shown when there is no connection or a load fails.
     */
    ImageView mNetImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);

        setFragmentTitle();
        setupSwipeview();
    }

  private void setupSwipeview() {
      mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_my_follow_SwipeRefreshLayout);
      mSwipeRefreshLayout.setOnRefreshListener(this);
      // 设置刷新对象的触发
      mSwipeRefreshLayout.post(new Runnable() {
          @Override
          public void run() {
              // The first load runs later from the view's message queue, after onCreate has
              // returned, rather than inside it.
              updateList();
          }
      });
  }

    private void setFragmentTitle() {
        // Title bar with a back icon and an add icon; back leaves through backAct4Flag and add
        // opens the add-follow screen.
        FragTitle tempFrag = FragTitle.newInstance("我的关注");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setRight(true,null,R.drawable.nav_add);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActMyFollow.this);
            }
        });
        tempFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // The add screen reads these two extras: its search row opens only when name is
                // "ActMyFollow", and id 0 is passed on as ACT_QCID.
                Bundle bundle = new Bundle();
                bundle.putString("name","ActMyFollow");
                bundle.putInt("id",0);

                ComActFun.nextAct4Flag(ActMyFollow.this, ActMyFollowAddFollow.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);


            }
        });

        ComFunc.setupFragment(this, R.id.act_my_follow_flay_title, tempFrag);
    }

    private void updateList()
    {
        // Both views are looked up here because the async callbacks below use them.
        mImageview = (ImageView) findViewById(R.id.act_my_follow_imageview);
        mNetImageView = (ImageView) findViewById(R.id.act_my_follow_net_imageview);

        // With no connection, only the error image and a toast appear; no request is sent and the
        // list keeps its rows.
        if (!NetUtils.isConnected(this))
        {
            mNetImageView.setVisibility(View.VISIBLE);
            ToastUtil.showToast(this,mNoNetwork);
        }
        else
        {
            mNetImageView.setVisibility(View.GONE);
            // Skipped while a request is already running, for example a pull that arrives during
            // the first load.
            if(!mAsyncFlag)
            {
                Map<String, String> postSet = new HashMap<String, String>();
                // The server picks whose follows to return by the stored UserID.
                postSet.put("UserID", GlobalData.getUserData("UserID"));

                putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetMyFollow", "CarUser/API", postSet, new HttpItemsAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                        // Runs before the request is sent; it shows the spinner and sets the busy
                        // flag.
                        setupAsync(true);
                    }

                    @Override
                    public void onSuccess(List<Map<String, Object>> mList) {

                        // The busy flag is cleared first, so a later pull or unfollow is accepted.
                        setupAsync(false);

                        // The server list replaces the old one and the list view is always rebuilt;
                        // an empty result also shows the empty-state image.
                        mDataList = mList;
                        if (mDataList.isEmpty()) {
                            mImageview.setVisibility(View.VISIBLE);
                        } else {
                            mImageview.setVisibility(View.GONE);
                        }
                        setupList();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        // On failure the list is emptied in place and the current adapter, if one
                        // was built, is told to redraw; the error image covers the empty list.
                        setupAsync(false);
                        mDataList.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        mNetImageView.setVisibility(View.VISIBLE);
                    }
                }));
            }
        }
    }

    private void setupAsync(boolean asyncFlag)
    {
        // The spinner and the busy flag are set together here, so they change as a pair.
        mSwipeRefreshLayout.setRefreshing(asyncFlag);
        mAsyncFlag = asyncFlag;
    }

    @Override
    public void onRefresh() {
        // A pull reuses updateList, so it goes through the same network check and busy guard.
        updateList();
    }

    private void setupList()
    {
        // A new adapter is built on each successful load instead of updating the old one, and it
        // is bound to the current mDataList.
        ListView mList = (ListView) findViewById(R.id.act_my_follow_listview);
        if(mList!=null && mDataList !=null)
        {
            // The first listener opens the remark screen and tags it with this screen's name.
            adapter = new AdpMyFollow(this, mDataList, new SimpleTouchListener() {
                @Override
               public void onItemTouch(int id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ACT_NAME","ActMyFollow");
                    ComActFun.nextActivity(ActMyFollow.this, ActMyFollowRemarkInfo.class, bundle);
                }
            },
            new SimpleTouchListener() {
                @Override
               public void onItemTouch(int id) {
                    // Bonus holds the row's remaining points. For example, 20 gives a message that
                    // names 20 points before the confirm question, while 0 gives the bare confirm
                    // question.
                    int integral = ComFunc.Obj2Int(mDataList.get(id).get("Bonus"));
                    String mBody;
                    if(integral != 0) {
                        mBody ="您在该商户还剩" + integral+"积分，确定取消关注？";
                    }
                    else {
                        mBody ="确定取消关注？";
                    }

                    // The listener given to the dialog unfollows the row at the touched position.
                    ComFunc.showTxtSelDlg(ActMyFollow.this, "提示", mBody,
                            "取消", "确定", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    cancelFollowList(id);
                                }
                    });
               }
            }, new SimpleTouchListener() {
                @Override
                public void onItemTouch(int id) {
                    // The third listener copies every field of the row as a string into the
                    // extras, so the detail screen receives the whole row.
                    Map<String, Object> tempMap = mDataList.get(id);

                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, Object> dataSet : tempMap.entrySet()) {
                        bundle.putString(dataSet.getKey(), ComFunc.Obj2Str(dataSet.getValue()));
                    }

                    ComActFun.nextActivity(ActMyFollow.this, ActMyFollowSalesDetail.class, bundle);
                }
            });



            mList.setAdapter(adapter);
        }
    }

    private void cancelFollowList(int postion)
    {
        // Ignored while another request is running, so a second tap cannot send a duplicate
        // delete.
        if(!mAsyncFlag)
        {
            if (!NetUtils.isConnected(this))
            {
                ToastUtil.showToast(this,mNoNetwork);
            }
            else
            {
                Map<String, String> postSet = new HashMap<String, String>();
                // The current UserID goes as AUID and the touched row's BUID goes as BUID.
                postSet.put("AUID", GlobalData.getUserData("UserID"));
                postSet.put("BUID", ComFunc.Obj2Str(mDataList.get(postion).get("BUID")));

                putItemAsyncTask(new HttpGeneralItemRequest("oalapp_DelAuBu", "BuCarUser/API", postSet, new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {

                        setupAsync(true);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {

                        // The busy flag has to be cleared before updateList. Otherwise its guard
                        // would skip the reload and the removed entry would stay listed.
                        setupAsync(false);

                        updateList();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        setupAsync(false);

                        // On failure the list stays as it was and the server's error text is shown
                        // in a dialog.
                        ComFunc.showTxtChkDlg(ActMyFollow.this, "我的关注", ErrorInfo);
                    }
                }));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) leaves the screen. Returning true consumes
        // back; other keys go to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            ComActFun.backAct4Flag(this);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
