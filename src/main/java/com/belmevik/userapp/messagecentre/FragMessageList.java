/*
 * Shows the signed-in user's messages as a paged list, with pull-to-refresh and automatic loading
 * of the next page when the list is scrolled to its end. After the activity is created, GetAllNews
 * posts a request. GetAllNewsHttpData then either replaces eventListData (page 1) or appends to
 * it, rebuilds the adapter and restores the scroll position. A second request chain runs
 * GetMessageCenterInfo, then GetSendNewsInfo, then optionally GetSendNoticeInfo, each response
 * starting the next, and the last stage sorts the merged rows by SendTime and displays them. The
 * page number, loading flag, row list and tapped row live in fields shared by the listeners and
 * the response handlers.
 */
package com.belmevik.userapp.messagecentre;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.AdpMessageCenter;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.customer.ActCustTicket;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.R;
import com.belmevik.userapp.productcenter.ActProductCenterDetails;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request subclass below is an inner class, so its onPostExecute writes straight into this
 * fragment's fields and views.
 */
public class FragMessageList extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Row index used by the delete response; -1 means no row is selected, and the delete response
     * then removes nothing from the list.
     */
    int NowItemLongClickPositon = -1; // 当前选中的
    ListView mListView;
    List<Map<String, Object>> eventListData = new ArrayList<>();
    AdpMessageCenter adpMessageCenter = null;
    /**
     * LastVisibleItem and TotalItemCount are refreshed on every onScroll call and compared in
     * onScrollStateChanged to detect that the end of the list is visible.
     */
    int LastVisibleItem = 0;
    int TotalItemCount = 0;
    /**
     * Set when a next-page request starts and cleared by the response handlers, so a second idle
     * scroll at the bottom cannot start another request first.
     */
    boolean isLoading = false; // 是否正在加载中
    int nowPagerNum = 1; // 默认为第一页
    /**
     * First visible row, recorded on scroll; after a page loads, the rebuilt adapter is scrolled
     * back to it so the list does not jump to the top.
     */
    int NowVisiblePosition = 0; // 当前显示的Item
    View bottomView;
    /**
     * Row tapped most recently; getBonusData reads its AUID, so it must run after a tap.
     */
    Map<String, Object> ItemMap;
    /**
     * Set by a type 7 tap and read later by HttpAsyncMyInfo when it opens the bonus screen.
     */
    String bonusID = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_message_list, null);
        mListView = view.findViewById(R.id.frag_message_center_list_listView);
        mSwipeRefreshLayout = view.findViewById(R.id.frag_message_center_SwipeRefreshLayout);

        // The footer is a "loading" row that stays hidden until a next-page request starts; it is
        // added here, before any adapter is set on the list.
        bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_productcenter_list_bottom, null);
        bottomView.setVisibility(View.GONE);
        TextView bottomTx = bottomView.findViewById(R.id.frag_productcenter_list_bottom_tv);
        bottomTx.setText("正在加载");
        mListView.addFooterView(bottomView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first request until the layout has been laid out, so the spinner
        // turned on by setRefreshing(true) in GetAllNews is actually shown.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                GetAllNews();
            }
        });

        ItemClick();
    }

    private void ItemClick() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Kept in a field so later steps, such as getBonusData, can read the tapped
                    // row.
                    ItemMap = (Map<String, Object>) adpMessageCenter.getItem(position);

                    Log.i("jufhjuhfuiwfhwuifhuigj",ItemMap.toString());
                    // Dispatches on the row's Type field; types 0 to 3, 6 and any unlisted value
                    // do nothing on tap.
                    String Type = ComFunc.Obj2Str(ItemMap.get("Type"));
                    switch (Type) {

                        case "0":

                            break;

                        case "1":

                            break;

                        case "2":

                                break;
                        case "3":

                                    break;
                        case "4": // 商品详情

                            String ProductURL = ComFunc.Obj2Str(ItemMap.get("URL"));
                            String ProductID = "";
                            // Takes the text after the first '=' in URL as the id, e.g. "a?id=42"
                            // gives "42"; a URL without '=' makes split return one element, so [1]
                            // throws and the catch below swallows it, so nothing opens.
                            if (ProductURL.split("=")[1] != null){
                                ProductID = ProductURL.split("=")[1];
                            }

                            Bundle bundle4 = new Bundle();
                            bundle4.putBoolean("isShowSearch",false);
                            bundle4.putString("fromSource","messagecenterlist");
                            bundle4.putString("ProductID", ProductID);
                            bundle4.putBoolean("isShowGoShop",true);
                            // Opened for a result with request code 0; the flags hide search and
                            // show the shop button.
                            ComActFun.nextAct4Res(getActivity(), ActProductCenterDetails.class,0, bundle4);
                            break;

                        case "5":
                            String InsuCountURL = ComFunc.Obj2Str(ItemMap.get("URL"));
                            String BxID = "";
                            if (InsuCountURL.split("=")[1] != null){
                                BxID = InsuCountURL.split("=")[1];
                            }

                            Bundle bundle5 = new Bundle();
                            bundle5.putString("BxID",BxID);
                            bundle5.putInt("countType",2);
                            bundle5.putInt("state",2);
                            bundle5.putString("fromSource","messagecenterlist");
                            // Unlike the other cases this builds the Intent directly, passing the
                            // extracted BxID with countType 2 and state 2.
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), ActPreInsu.class);
                            intent.putExtras(bundle5);
                            getActivity().startActivity(intent);
                            break;

                                case "6":

                            break;

                        case "7": // 红包消息

                            String IsSent = ComFunc.Obj2Str(ItemMap.get("IsSent")); // 0是收到消息  1是发送消息
                            String BonusURL = ComFunc.Obj2Str(ItemMap.get("URL")); // 红包跳转链接
                            // 格式为 {buid=...}

                            int firstPos = BonusURL.indexOf('{') + 1;
                            int secondPos = BonusURL.lastIndexOf('}');
                            // With no closing brace, the method returns without opening anything.
                            if (firstPos == -1 || secondPos == -1)
                                return;
                            bonusID = BonusURL.substring(firstPos, secondPos).replace("buid=", "");

                            // Received bonuses open the customer bonus screen for that id with
                            // BONUS_TYPE 2; sent ones open the salesman bonus screen without an
                            // id. Both use CLEAR_TOP.
                            if (IsSent.equals("0")){ // 代表是接收的红包提醒

                                Bundle bundle7 = new Bundle();
                                bundle7.putString("ACT_BACK", "fragMessageList");
                                bundle7.putString("BUID", bonusID);
                                bundle7.putInt("BONUS_TYPE", 2);
                                ComActFun.nextAct4Flag(getActivity(), ActCustBonus.class, bundle7, Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            }else{

                                Bundle bundle7 = new Bundle();
                                bundle7.putString("fromSource","messagecenterlist");
                                ComActFun.nextAct4Flag(getActivity(), ActSalesBonus.class, bundle7, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            break;

                        case "8":

                            String CustTicketURL = ComFunc.Obj2Str(ItemMap.get("URL"));
                            String CustTicketID = "";
                            // The id is extracted the same way as above, so a URL without '='
                            // still aborts here before the ticket screen opens.
                            if (CustTicketURL.split("=")[1] != null){
                                CustTicketID = CustTicketURL.split("=")[1];
                            }

                            Bundle bundle8 = new Bundle();
                            bundle8.putInt("ticketType",1);
                            // Opens the customer ticket screen with ticketType 1, reusing an
                            // existing instance via CLEAR_TOP.
                            ComActFun.nextAct4Flag(getActivity(), ActCustTicket.class, bundle8, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
                // Example: with firstVisibleItem 15, visibleItemCount 6 and totalItemCount 21 (20
                // rows plus the footer), LastVisibleItem is 21 and equals the total, so stopping
                // there loads the next page.
                if (LastVisibleItem == TotalItemCount && scrollState == SCROLL_STATE_IDLE) {
                    if (isLoading) { // 防止加载时再次加载
                    }else{
                        isLoading = true; // 先要设置一下是正在加载中
                        bottomView.setVisibility(View.VISIBLE);
                        // 加载更多功能的代码
                        nowPagerNum = nowPagerNum + 1;
                        GetAllNews();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 用于底部加载
                LastVisibleItem = firstVisibleItem + visibleItemCount;
                TotalItemCount = totalItemCount;
                NowVisiblePosition = firstVisibleItem;
            }
        });
    }

    /**
     * Opens the second message-centre screen for a result with request code 0, passing the type
     * under "ItemClickType".
     */
    private void itemClickSwitch(int type)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("ItemClickType", type);
        ComActFun.nextAct4Res(getActivity(), ActMessageCenter2.class,0, bundle);
    }
    // 这里一下都是请求网络
    private void GetAllNews(){

        try {
            mSwipeRefreshLayout.setRefreshing(true);
            GetAllNewsHttpData getAllNews = new GetAllNewsHttpData(); // 获取咨询公告列表请求
            Map<String, String> postSet = new HashMap<>();
            postSet.put("UserID", GlobalData.getUserData("UserID"));
            postSet.put("PageIndex", nowPagerNum+"");
            postSet.put("PageItems", "20");

            Log.i("USERID",GlobalData.getUserData("UserID"));


            getAllNews.setPostData("oalapp_GetAllNews", postSet);
            getAllNews.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));

        } catch (MalformedURLException e) {
            // No response callback runs when the URL cannot be built, so the spinner is stopped
            // here.
            mSwipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

    }

    // 获取消息对应用户的信息后进入红包页面
    private void getBonusData()
    {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", ComFunc.Obj2Str(ItemMap.get("AUID")));

        HttpAsyncMyInfo httpInfo = new HttpAsyncMyInfo();
        httpInfo.setPostData("oalapp_UserInfo", postSet);
        try {
            httpInfo.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * First stage of the merged list: its response tags received rows and then starts
     * GetSendNewsInfo, so the stages always run one after another.
     */
    private void GetMessageCenterInfo(){

        try {
            mSwipeRefreshLayout.setRefreshing(true);
            GetMessageHttpData getMessage = new GetMessageHttpData(); // 获取消息中心请求
            Map<String, String> postSet = new HashMap<>();
            postSet.put("UserID", GlobalData.getUserData("UserID"));
            postSet.put("PageIndex", nowPagerNum+"");
            postSet.put("PageItems", "20");

            Log.i("USERID",GlobalData.getUserData("UserID"));


            getMessage.setPostData("oalapp_GetMyNews", postSet);
            getMessage.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));

        } catch (MalformedURLException e) {
            mSwipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

    }

    // 删除消息
    private void GetDeleteNews(String MsgId){

        try {
            GetDeleteHttpData getDeleteHttpData = new GetDeleteHttpData();
            Map<String, String> deleteMap = new HashMap<>();
            deleteMap.put("MsgID", MsgId);

            getDeleteHttpData.setPostData("oalapp_DelMessage", deleteMap);
            getDeleteHttpData.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }


    // 获取系统发送的infoList
    private void GetSendNoticeInfo(){

        try {
            GetSendNoticeInfoHttpData sendInfoHttpData = new GetSendNoticeInfoHttpData(); // 获取公告列表请求
            Map<String, String> sendInfoData = new HashMap<>();
            sendInfoData.put("AUID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));

            sendInfoHttpData.setPostData("oalapp_GetNoticeList", sendInfoData);
            sendInfoHttpData.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    // 获取个人发送消息提醒
    private void GetSendNewsInfo(){

        try {
            GetSendNewsInfoHttpData sendNewsHttpData = new GetSendNewsInfoHttpData();
            Map<String, String> sendNewsData = new HashMap<>();
            // The user id is sent as SID here, not UserID, together with the current page and a
            // page size of 20.
            sendNewsData.put("SID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
            sendNewsData.put("PageIndex", nowPagerNum+"");
            sendNewsData.put("PageItems", "20");


            sendNewsHttpData.setPostData("oalapp_GetMessageList", sendNewsData);
            sendNewsHttpData.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRefresh() {

        // Reloads from page 1, so the response replaces the list rather than appending to it.
        nowPagerNum = 1;
        GetAllNews();
    }

    // 获取咨询公告列表
    private class GetAllNewsHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            mSwipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            // Example: page 3 fails, so nowPagerNum drops back to 2 and the next scroll to the
            // bottom asks for page 3 again; page 1 is never lowered.
            if ((!isSuccess || ErrorCode != 0) && nowPagerNum > 1) {
                nowPagerNum = nowPagerNum - 1;
            }
            if (isSuccess) {
                if (ErrorCode == 0) {
                    List<Map<String, Object>> getAllNewsList = getXmlData();
                     // Fewer than 20 rows means this is the last page, so the loading footer is
                     // removed and scrolling no longer ends on it.
                     if(getAllNewsList.isEmpty() || getAllNewsList.size() < 20){
                            mListView.removeFooterView(bottomView);
                     }

                    // Page 1 takes the returned list object itself as the data, discarding older
                    // rows; later pages append to it.
                    if (nowPagerNum == 1) {
                        eventListData = getAllNewsList;
                    } else {
                        eventListData.addAll(getAllNewsList);
                    }

                    bottomView.setVisibility(View.GONE);
                    // A new adapter is built on each response, which resets the scroll position,
                    // so the selection below restores it.
                    adpMessageCenter = new AdpMessageCenter(getActivity(), eventListData);
                    if (adpMessageCenter != null)
                        mListView.setAdapter(adpMessageCenter);

                    mListView.setSelection(NowVisiblePosition); // 定位到当前显示的Item

                } else {
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }
            }
        }
    }

    // 消息中心列表
    private class GetMessageHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            mSwipeRefreshLayout.setRefreshing(false);
            if (isSuccess) {

                if (ErrorCode == 0) {
                    List<Map<String, Object>> getMessageList = new ArrayList<>();
                    // Every received row gets location "left"; page 1 replaces the list and later
                    // pages append, but nothing is displayed until a later stage builds the
                    // adapter.
                    getMessageList = getXmlData();
                    // 对数据源添加标记其属于左边还是右边
                    for (int i = 0;i<getMessageList.size();i++)
                    {
                        getMessageList.get(i).put("location","left");
                    }

                    if (nowPagerNum == 1) {
                        eventListData = getMessageList;
                    } else {
                        eventListData.addAll(getMessageList);
                    }

                    // Chains the next stage only on success, so a failed or error response ends
                    // the chain with the list not redrawn.
                    GetSendNewsInfo();

                } else {
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }
            }
        }
    }


    // 接受系统消息的请求
    class GetSendNoticeInfoHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isSuccess) {
                if (ErrorCode==0){

                    List<Map<String, Object>> sendNoticeInfoListData = new ArrayList<>();
                    sendNoticeInfoListData = getXmlData();

                    // 对数据源添加标记其属于左边还是右边
                    for (int i = 0;i<sendNoticeInfoListData.size();i++)
                    {
                        // Notices are tagged as right-side rows with IsMessage "0", telling them
                        // apart from sent messages, which get "1".
                        sendNoticeInfoListData.get(i).put("location","right");
                        sendNoticeInfoListData.get(i).put("IsMessage","0");
                    }

                    eventListData.addAll(sendNoticeInfoListData);
                    // Compares SendTime as plain strings, ascending, so the order is chronological
                    // only when all times share one fixed-width format.
                    Collections.sort(eventListData, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                            String lBrand = ComFunc.Obj2Str(lhs.get("SendTime"));
                            String rBrand = ComFunc.Obj2Str(rhs.get("SendTime"));
                            int brandCompare = lBrand.compareTo(rBrand);
                            return brandCompare;
                        }
                    });

                    adpMessageCenter = new AdpMessageCenter(getActivity(), eventListData);
                    if (adpMessageCenter != null)
                        mListView.setAdapter(adpMessageCenter);

                }else{
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }

            }
        }
    }


    // 个人发送消息的请求
    class GetSendNewsInfoHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            if (isSuccess) {
                if (ErrorCode==0){

                    List<Map<String, Object>> sendNewsInfoListData = new ArrayList<>();
                    sendNewsInfoListData = getXmlData();

                    // 对数据源添加标记其属于左边还是右边
                    for (int i = 0;i<sendNewsInfoListData.size();i++)
                    {
                        sendNewsInfoListData.get(i).put("location","right");
                        sendNewsInfoListData.get(i).put("IsMessage","1");
                    }

                    // On page 1 the fetched sent messages are cleared before appending, so only
                    // later pages add sent rows to the list.
                    if ( nowPagerNum == 1) {
                        sendNewsInfoListData.clear();
                    }

                    eventListData.addAll(sendNewsInfoListData);

                    // 有角色且不是cz时还需获取系统通知，否则直接显示
                    if (!TextUtils.isEmpty(GlobalData.getUserData("Roles")) && !TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
                        GetSendNoticeInfo();
                    }else {

                        Collections.sort(eventListData, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                                String lBrand = ComFunc.Obj2Str(lhs.get("SendTime"));
                                String rBrand = ComFunc.Obj2Str(rhs.get("SendTime"));
                                int brandCompare = lBrand.compareTo(rBrand);
                                return brandCompare;
                            }
                        });

                        adpMessageCenter = new AdpMessageCenter(getActivity(), eventListData);
                        if (adpMessageCenter != null)
                            mListView.setAdapter(adpMessageCenter);
                    }

                    // isLoading is cleared only on this success path; an error response leaves it
                    // set.
                    isLoading = false;

                }else{
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }

            }
        }
    }

    private class GetDeleteHttpData extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {

                if (ErrorCode == 0) {

                    // Updates the existing adapter in place instead of rebuilding it, so the list
                    // keeps its scroll position.
                    if(NowItemLongClickPositon != -1) {
                        eventListData.remove(NowItemLongClickPositon);
                        adpMessageCenter.notifyDataSetChanged();
                    }

                    ToastUtil.showToast(getActivity(),"删除信息成功");

                } else {
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }
            }
        }
    }

    class HttpAsyncMyInfo extends GetItemHttpData {

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {

                if (ErrorCode == 0) {

                    getXmlData();

                    Bundle bundle7 = new Bundle();
                    bundle7.putString("ACT_BACK", "fragMessageList");
                    bundle7.putString("BUID", bonusID);
                    bundle7.putInt("BONUS_TYPE", 2);
                    ComActFun.nextAct4Flag(getActivity(), ActCustBonus.class, bundle7, Intent.FLAG_ACTIVITY_CLEAR_TOP);

                } else {
                    ToastUtil.showToast(getActivity(), ErrorInfo);
                }
            }
        }
    }

}
