/*
 * Shows a paged list of repair shops for the user's city, fetched from a server endpoint, labels
 * each shop with its distance from the user's stored position, and sorts the list nearest first.
 * The host must be an ActMaintenanShop that implements OnFragmentItemListener, and a tapped shop's
 * map is passed to it. Once the activity is created, setSwipview fetches page 1, and each
 * load-more raises pageIndex and fetches the next page. getMaintenanList merges each page into
 * mData, then setList recomputes distances, re-sorts all of mData and refreshes a single adapter,
 * so list positions always refer to the sorted order.
 */
package com.belmevik.userapp.maintenance;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.RoundedImageView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.swipe.RefreshLayout;
import com.belmevik.swipe.RefreshLvLayout;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myorder.ActCustOrderLocation;
import com.belmevik.userapp.view.RatingBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragMaintenanList extends BaseFragment {

    private OnFragmentItemListener mListener;
    private RefreshLvLayout mSwipe;
    private NoScrollListView mList;
    /**
     * Created on the first non-empty result and reused afterwards; later pages only trigger
     * notifyDataSetChanged.
     */
    MaintentenanAdapter adapter;
    /**
     * Set in onAttach and used as the Context for network checks, toasts, Glide, navigation and
     * dialogs.
     */
    ActMaintenanShop myActivity;
    /**
     * Sent as PageSize and also used to decide whether load-more is switched back on: that happens
     * when mData's size is a multiple of it.
     */
    private int pageSize = 20;
    /**
     * 1-based page of the latest request. Refresh resets it to 1, load-more raises it, and a
     * failure lowers it again.
     */
    private int pageIndex = 1;
    /**
     * All loaded shops in display order. It is handed to the adapter once, so it is cleared,
     * appended to and sorted in place rather than replaced.
     */
    private List<Map<String, Object>> mData = new ArrayList<>();

    public static FragMaintenanList newInstance() {
        FragMaintenanList fragment = new FragMaintenanList();
        return fragment;
    }

    public FragMaintenanList() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_maintenan_list, container, false);
        mSwipe = (RefreshLvLayout) view.findViewById(R.id.frag_maintenan_list_swipe);
        mList = (NoScrollListView) view.findViewById(R.id.frag_maintenan_list_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSwipview();
    }

    private void setSwipview() {
        if (mSwipe != null) {
            // The pull gesture is turned off, so the first page is fetched by calling the listener
            // directly two lines below, after the spinner is shown.
            mSwipe.setEnabled(false);
            setRefreshing(true);
            mSwipe.setOnRefreshListener(onRefreshListener);
            onRefreshListener.onRefresh();
            mSwipe.setOnLoadListener(new RefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    if (!NetUtils.isConnected(myActivity)) {
                        ToastUtil.showToast(myActivity, mNoNetwork);
                    } else {
                        // The page is raised before the request so getMaintenanList sends the next
                        // page number.
                        pageIndex++;
                        getMaintenanList();
                        // The request is asynchronous, so the loading indicator is cleared as soon
                        // as the request is queued, not when its data arrives.
                        mSwipe.setLoading(false);
                    }
                }
            });
        }
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (!NetUtils.isConnected(myActivity)) {
                ToastUtil.showToast(myActivity, mNoNetwork);
                // No request is made when offline, so no callback would stop the spinner; it is
                // stopped here.
                setRefreshing(false);
            } else {
                // A refresh starts again at page 1. The old items are cleared in onSuccess, and
                // only if that page comes back non-empty.
                pageIndex = 1;
                getMaintenanList();
            }
        }
    };

    private void setRefreshing(Boolean isRefresh) {
        if (mSwipe != null) {
            // Posting queues the change on the view's message queue, so it takes effect after the
            // current layout pass.
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(isRefresh);
                }
            });
        }
    }

    /**
     * Requests one page (pageIndex, pageSize) of shops for the user and city. The result is merged
     * into mData on success. A failure stops the spinner and steps a load-more's page back.
     */
    private void getMaintenanList() {
        String city = GlobalData.getUserData("city");
        Map<String, String> postMap = new HashMap<>();
        postMap.put("AUID", GlobalData.getUserData("UserID"));
        // When no city is stored, a fixed default city name is sent instead.
        if (city.isEmpty())
            city = "杭州市";
        postMap.put("CityName", city);
        postMap.put("PageSize", "" + pageSize);
        postMap.put("PageIndex", "" + pageIndex);

        // The request is handed to putItemsAsyncTask with the API method name and path, and the
        // results come back through the callbacks below.
        putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GarageListByAU3", "CarRepaire/API", postMap, new HttpItemsAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(List<Map<String, Object>> mDataList) {
                setRefreshing(false);
                // An empty page is taken to mean there are no more pages, so load-more is
                // disabled. mData and the list are left unchanged, even on a refresh.
                if (mDataList.isEmpty()) {
                    mSwipe.setBottomEnabled(false);
                } else {
                    if (pageIndex == 1 && !mData.isEmpty())
                        mData.clear();
                    mData.addAll(mDataList);
                    // For example, two full pages give 40 items and 40 % 20 == 0 turns load-more
                    // on; 35 items leave its state as it was.
                    if (mData.size() % pageSize == 0)
                        mSwipe.setBottomEnabled(true);
                    setList();
                }
            }

            @Override
            public void onFailed(String ErrorInfo) {
                setRefreshing(false);
                if (pageIndex > 1)
                    pageIndex--;
            }
        }));
    }

    private void setList() {
        calculatedDistance();
        if (mList != null) {
            if (adapter == null) {
                adapter = new MaintentenanAdapter(myActivity, mData);
                mList.setAdapter(adapter);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes mData in its sorted order. Copying ID into BUID
                        // changes the shared map itself, so the key stays on that item.
                        Map<String, Object> map = mData.get(position);
                        map.put("BUID", ComFunc.Obj2Str(map.get("ID")));
                        if (mListener != null) {
                            mListener.onFragmentItem("", map);
                        }
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 计算距离并排序
     */
    private void calculatedDistance() {
        // Every shop gets a "distance" entry, either a kilometre string from setDistance or ""
        // when coordinates are missing.
        for (Map<String, Object> mapSet : mData) {
            String tempLat = ComFunc.Obj2Str(mapSet.get("Lat"));
            String tempLon = ComFunc.Obj2Str(mapSet.get("Lon"));
            mapSet.put("distance", setDistance(tempLat, tempLon));
        }
        Collections.sort(mData, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                String lBrand = ComFunc.Obj2Str(lhs.get("distance"));
                String rBrand = ComFunc.Obj2Str(rhs.get("distance"));
                int i = 0;
                // Shops without a distance sort after those with one. Two distances are compared
                // as numbers, so "1.53" comes before "10.20" even though "10.20" is smaller as a
                // string.
                if (lBrand.isEmpty() && !rBrand.isEmpty()) {
                    i = 1;
                } else if (!lBrand.isEmpty() && rBrand.isEmpty()) {
                    i = -1;
                } else if (lBrand.isEmpty() && rBrand.isEmpty()) {
                    i = 0;
                } else {
                    BigDecimal data1 = new BigDecimal(lBrand);
                    BigDecimal data2 = new BigDecimal(rBrand);
                    i = data1.compareTo(data2);
                }
                return i;
            }
        });
    }

    /**
     * 计算距离
     */
    private String setDistance(String Lat, String Lon) {
        String UserLat = GlobalData.getUserData("LAT");
        String UserLng = GlobalData.getUserData("LNG");
        String s="";
        // All four coordinates must be present, or the result is "". A non-numeric coordinate
        // makes parseDouble throw.
        if (!Lat.isEmpty() && !Lon.isEmpty() && !UserLat.isEmpty() && !UserLng.isEmpty()) {
            LatLng pt1 = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lon));
            LatLng pt2 = new LatLng(Double.parseDouble(UserLat), Double.parseDouble(UserLng));
            double distance = DistanceUtil.getDistance(pt1, pt2);
            DecimalFormat df = new DecimalFormat("0.00");
            // DistanceUtil gives metres, and the result is divided by 1000 and rounded to two
            // decimals; for example, 1534.2 m gives "1.53".
            s = df.format(Arith.div(distance, 1000));
        }
        return s;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to ActMaintenanShop before the listener check, so attaching to any
        // other activity, or to one without the interface, throws.
        myActivity = (ActMaintenanShop) activity;
        if (activity instanceof OnFragmentItemListener) {
            mListener = (OnFragmentItemListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentItemListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes the item click skip its callback once the fragment is
        // detached.
        mListener = null;
    }

    /**
     * Implemented by the host activity. The fragment passes "" as type together with the tapped
     * shop's map, which includes the BUID copied from ID.
     */
    public interface OnFragmentItemListener {
        void onFragmentItem(String type, Map<String, Object> item);

    }

    /**
     * Binds each shop map in mData to a row inflated from listlay_maintenan_list_item, through a
     * ViewHolder built once per row view.
     */
    class MaintentenanAdapter extends HolderAdapter<Map<String, Object>, ViewHolder> {

        public MaintentenanAdapter(Context context, List listData) {
            super(context, listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            return inflate(R.layout.listlay_maintenan_list_item);
        }

        @Override
        public ViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int position) {
            ViewHolder holder = new ViewHolder();
            holder.mImg = (RoundedImageView) convertView.findViewById(R.id.listlay_maintenan_list_item_img);
            holder.mTvaddr = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_addr);
            holder.mTvBranch = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_branch);
            holder.mTvDistance = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_distance);
            holder.mTvGrade = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_grade);
            holder.mTvName = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_name);
            holder.mBar = (RatingBar) convertView.findViewById(R.id.listlay_maintenan_list_item_rating_bar);
            holder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_maintenan_list_item_img_line0);
            holder.mImgCall = (ImageView) convertView.findViewById(R.id.listlay_maintenan_list_item_img_call);
            holder.mTvFollow = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_follow);
            holder.mTvRecommend = (TextView) convertView.findViewById(R.id.listlay_maintenan_list_item_tv_recommend);
            // The logo's height is set to half the screen width, for example 540 px on a 1080 px
            // wide screen. The cast assumes the image sits in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImg.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            layoutParams.height = (dm.widthPixels / 2 * 1);
            holder.mImg.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        public void bindViewDatas(ViewHolder holder, final Map<String, Object> stringObjectMap, int position) {
            holder.mTvName.setText(ComFunc.Obj2Str(stringObjectMap.get("Name")));
            String grade = ComFunc.Obj2Str(stringObjectMap.get("ServiceAptitudeTitle"));
            if (!grade.isEmpty()) {
                holder.mTvGrade.setVisibility(View.VISIBLE);
                holder.mTvGrade.setText(grade);
            } else {
                holder.mTvGrade.setVisibility(View.GONE);
            }

            // The divider image is shown only under the last row of mData.
            if (position == mData.size() - 1) {
                holder.mImgLine.setVisibility(View.VISIBLE);
            } else {
                holder.mImgLine.setVisibility(View.GONE);
            }

            // The Logo value is passed to Glide as it is, whatever its type.
            Glide.with(myActivity).load(stringObjectMap.get("Logo")).into(holder.mImg);
            holder.mTvaddr.setText(ComFunc.Obj2Str(stringObjectMap.get("Addr")));

            String levelGrade = ComFunc.Obj2Str(stringObjectMap.get("LevelGrade"));
            if (!TextUtils.isEmpty(levelGrade)) {
                // LevelGrade is divided by 20 and truncated; for example, "87" gives 4.35, which
                // becomes 4 stars and "4 分". An empty grade shows 0 stars and "0.0 分".
                int score = (int) (Float.parseFloat(levelGrade) / 20);
                holder.mBar.setStar(score);
                holder.mTvBranch.setText(score + " 分");
            } else {
                holder.mBar.setStar(0);
                holder.mTvBranch.setText("0.0 分");
            }

            if (TextUtils.equals(ComFunc.Obj2Str(stringObjectMap.get("IsExclusive")), "1")) {
                holder.mTvRecommend.setVisibility(View.VISIBLE);
                holder.mTvRecommend.setText("专属");
            } else {
                holder.mTvRecommend.setVisibility(View.GONE);
            }

            // The follow label is always hidden, and the address icon is set on every bind because
            // row views are reused.
            holder.mTvFollow.setVisibility(View.GONE);
            setDrawable(holder.mTvaddr, R.drawable.cust_repair_address);

            final String tempLat = ComFunc.Obj2Str(stringObjectMap.get("Lat"));
            final String tempLon = ComFunc.Obj2Str(stringObjectMap.get("Lon"));
            final String tempName = ComFunc.Obj2Str(stringObjectMap.get("Name"));
            final String tempAddr = ComFunc.Obj2Str(stringObjectMap.get("Addr"));
            String distance = ComFunc.Obj2Str(stringObjectMap.get("distance"));
            // Shops without a distance show a fixed placeholder text instead of a "Km" value.
            if (distance.isEmpty()) {
                distance = "暂无里程";
            } else {
                distance = distance + "Km";
            }
            holder.mTvDistance.setText(distance);

            double tempDis = 0;
            try {
                // The kilometre string is turned back into metres, for example "1.53" gives
                // 1530.0. An empty distance makes parseDouble throw, the exception is logged, and
                // the value stays 0.
                tempDis = Double.parseDouble(ComFunc.Obj2Str(stringObjectMap.get("distance")))*1000;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            final double finalTempDis = tempDis;
            holder.mTvaddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated quick taps are ignored. Otherwise the location screen opens with
                    // the shop's coordinates, name, address and distance in metres, or a toast is
                    // shown if the coordinates are missing.
                    if (!NoDoubleClickUtils.isFastClick()) {
                        if (!tempLat.isEmpty() && !tempLon.isEmpty()) {
                            Bundle b = new Bundle();
                            b.putString("buLat", tempLat);
                            b.putString("buLon", tempLon);
                            b.putString("buName", tempName);
                            b.putString("buAddr", tempAddr);
                            b.putDouble("dis", finalTempDis);
                            ComActFun.nextAct4Flag(myActivity, ActCustOrderLocation.class, b, null);
                        } else {
                            ToastUtil.showToast(myActivity, "获取位置有误");
                        }
                    }
                }
            });

            holder.mImgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone number and name are read from the row's map when the icon is
                    // tapped, then shown in a call dialog.
                    String tel = ComFunc.Obj2Str(stringObjectMap.get("ContactTel"));
                    String name = ComFunc.Obj2Str(stringObjectMap.get("Name"));
                    ComFunc.showTelDialog(myActivity, tel, name);
                }
            });
        }

        private void setDrawable(TextView mTv, int drawable) {
            Drawable nav_up = myActivity.getResources().getDrawable(drawable);
            // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
            // minimum size first. The icon is placed to the left with 10 px of padding.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            mTv.setCompoundDrawables(nav_up, null, null, null);
            mTv.setCompoundDrawablePadding(10);
        }
    }

    /**
     * Holds one row's view references so bindViewDatas can fill them without calling findViewById
     * again.
     */
    public static class ViewHolder {
        RoundedImageView mImg;
        TextView mTvName;
        TextView mTvGrade;
        TextView mTvaddr;
        TextView mTvBranch;
        RatingBar mBar;
        TextView mTvDistance;
        ImageView mImgLine;
        ImageView mImgCall;
        TextView mTvFollow;
        TextView mTvRecommend;
    }
}
