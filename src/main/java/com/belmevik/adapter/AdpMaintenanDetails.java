/*
 * Feeds a list with six kinds of rows, choosing each row's layout from the integer under
 * "ACT_TYPE" in its map: a shop header, product titles, two kinds of tickable service items,
 * expandable "more" rows and blank spacers. The row maps hold all the state. Click handlers flip
 * their Boolean "isSel" flags, update sibling items found through mDataMap and mMoreData by
 * "ProductID", and then call notifyDataSetChanged so getView redraws from those maps. Expanding a
 * "more" row inserts that product's extra items into mDataList and collapsing removes them, so the
 * row count changes between redraws. The optional SimpleImgListener receives the position of each
 * selection change.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.RoundedImageView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.messagecentre.ActMessageItemH5;
import com.belmevik.userapp.myorder.ActCustOrderLocation;
import com.belmevik.userapp.view.RatingBar;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * Every row map must carry an "ACT_TYPE" value from TYPE_DETAILS to TYPE_MORE, and tickable rows
 * must carry a non-null Boolean "isSel", because the handlers and the binding code unbox it
 * directly.
 */
public class AdpMaintenanDetails extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The rows being displayed. This is the caller's own list, and TYPE_MORE clicks insert into it
     * and remove from it in place.
     */
    public List<Map<String, Object>> mDataList;
    /**
     * Maps a product ID to its extra item maps. These same map objects are added to and removed
     * from mDataList when a "more" row is toggled.
     */
    public Map<String, Object> mMoreData;
    //互斥Map key:产品ID  value:产品包含项目
    public Map<String, Object> mDataMap;
    /**
     * These values must match the "ACT_TYPE" values in the row maps. They must also stay within
     * 0..TYPE_COUNT-1, because ListView indexes its recycling pools by view type.
     */
    public static final int TYPE_DETAILS = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_CARE = 2;
    public static final int TYPE_WASH = 3;
    public static final int TYPE_BLANK = 4;
    public static final int TYPE_MORE = 5;
    public static final int TYPE_COUNT = 6;
    /**
     * May be null. Each call site checks it before calling run with the clicked position.
     */
    SimpleImgListener simpleImgListener;

    /**
     * Keeps the given list and maps by reference, so changes from the caller and from the click
     * handlers here act on the same objects.
     */
    public AdpMaintenanDetails(Context context, List<Map<String, Object>> dataList,Map<String,Object> dataMore, Map<String, Object> dataMap,SimpleImgListener simpleImgListener) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mMoreData = dataMore;
        this.mDataMap = dataMap;
        mInflater = LayoutInflater.from(context);
        this.simpleImgListener = simpleImgListener;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the row kind from "ACT_TYPE" through ComFunc.Obj2Int. getView and setBotRounded
        // both rely on this value to pick a layout and to find blank rows.
        return mDataList == null ? 0 : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row map and the position are captured by the listeners below, so a click changes the
        // map that was bound at that time.
        final Map<String, Object> map = mDataList.get(position);
        View v = convertView;
        ViewHolderDetails holderDetails = null;
        ViewHolderTitle holderTitle = null;
        ViewHolderCare holderCare = null;
        ViewHolderWash holderWash = null;
        ViewHolderMore holderMore = null;
        // ListView only hands back a convertView of the same view type, so each branch can cast
        // the tag to the holder it created on inflation.
        int flag = getItemViewType(position);
        switch (flag) {
            case TYPE_DETAILS:
                if (v == null) {
                    holderDetails = new ViewHolderDetails();
                    v = mInflater.inflate(R.layout.listlay_maintenan_list_item, null);

                    holderDetails.mTvRecommend = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_recommend);
                    holderDetails.mImg = (RoundedImageView) v.findViewById(R.id.listlay_maintenan_list_item_img);
                    holderDetails.mTvaddr = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_addr);
                    holderDetails.mTvBranch = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_branch);
                    holderDetails.mTvDistance = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_distance);
                    holderDetails.mTvName = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_name);
                    holderDetails.mBar = (RatingBar) v.findViewById(R.id.listlay_maintenan_list_item_rating_bar);
                    holderDetails.mImgLine = (ImageView) v.findViewById(R.id.listlay_maintenan_list_item_img_line0);
                    holderDetails.mTvGrade = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_grade);
                    holderDetails.mTvJurisdiction = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_recommend);
                    holderDetails.mImgCall = (ImageView) v.findViewById(R.id.listlay_maintenan_list_item_img_call);
                    holderDetails.mTvFollow = (TextView) v.findViewById(R.id.listlay_maintenan_list_item_tv_follow);

                    // Sets the shop image height to half the screen width, for example 540 pixels
                    // on a 1080-pixel-wide screen. This is done only at inflation, because
                    // recycled views keep the height.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderDetails.mImg.getLayoutParams();
                    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                    params.height = dm.widthPixels / 2;
                    holderDetails.mImg.setLayoutParams(params);

                    v.setTag(holderDetails);

                } else {
                    holderDetails = (ViewHolderDetails) v.getTag();
                }
                //店铺名称
                holderDetails.mTvName.setText(ComFunc.Obj2Str(map.get("Name")));
                // Both branches set the visibility, because a recycled view may still show the
                // grade from an earlier row.
                String gradeStr = ComFunc.Obj2Str(map.get("ServiceAptitudeTitle"));
                if (!gradeStr.isEmpty()) {
                    holderDetails.mTvGrade.setVisibility(View.VISIBLE);
                    holderDetails.mTvGrade.setText(gradeStr);
                }
                else holderDetails.mTvGrade.setVisibility(View.GONE);
                //图片
                Glide.with(mContext).load(map.get("Logo"))
                        .into(holderDetails.mImg);
                //地址
                holderDetails.mTvaddr.setText(ComFunc.Obj2Str(map.get("Addr")));
                //评分
                String levelGrade = ComFunc.Obj2Str(map.get("LevelGrade"));
                // The score is divided by 20 and truncated. For example, "87" gives 4.35, so 4
                // stars and the text "4 分". An empty score shows 0 stars and "0.0 分".
                if(!TextUtils.isEmpty(levelGrade)){
                    int q=(int) (Float.parseFloat(levelGrade)/20);

                    holderDetails.mBar.setStar(q);
                    holderDetails.mTvBranch.setText(q+" 分");
                }else{
                    holderDetails.mBar.setStar(0);
                    holderDetails.mTvBranch.setText("0.0 分");
                }
                //专属标记
                String recomment = ComFunc.Obj2Str(map.get("IsExclusive"));
                // The exclusive tag appears only when "IsExclusive" is exactly "1". Otherwise it
                // is hidden, again to clear recycled state.
                if (TextUtils.equals(recomment, "1")) {
                    holderDetails.mTvRecommend.setVisibility(View.VISIBLE);
                    holderDetails.mTvRecommend.setText("专属");

                }else{
                    holderDetails.mTvRecommend.setVisibility(View.GONE);
                }
                holderDetails.mTvFollow.setVisibility(View.GONE);

                setDrawable(holderDetails.mTvaddr,R.drawable.cust_repair_address);

                // Final copies so the navigation listener can use them after getView returns.
                final String tempLat=ComFunc.Obj2Str(map.get("Lat"));
                final String tempLon=ComFunc.Obj2Str(map.get("Lon"));
                final String tempName=ComFunc.Obj2Str(map.get("Name"));
                final String tempAddr=ComFunc.Obj2Str(map.get("Addr"));

                // This straight-line distance is passed to the navigation screen. The distance
                // text is computed separately by setDistance from the same coordinates.
                LatLng p1 = new LatLng(ComFunc.Obj2Double(tempLat), ComFunc.Obj2Double(tempLon));// 按照经纬度确定的点
                LatLng p2 = new LatLng(ComFunc.Obj2Double(GlobalData.getUserData("LAT")),
                        ComFunc.Obj2Double(GlobalData.getUserData("LNG")));// 按照经纬度确定的点
                final double dis = DistanceUtil.getDistance(p1, p2);

                //设置里程
                holderDetails.mTvDistance.setText(setDistance(tempLat,tempLon));

                //导航
                holderDetails.mTvaddr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated fast taps are ignored. Navigation starts only when both shop
                        // coordinates are non-empty.
                        if(!NoDoubleClickUtils.isFastClick()) {

                            if(tempLat.isEmpty() || tempLon.isEmpty() ){
                                ToastUtil.showToast(mContext,"获取位置有误");
                                return;
                            }

                            Bundle b = new Bundle();
                            b.putString("buLat",tempLat);
                            b.putString("buLon",tempLon);
                            b.putString("buName",tempName);
                            b.putString("buAddr", tempAddr);
                            b.putDouble("dis", dis);
                            // Casts mContext to Activity, so this adapter must be created with an
                            // Activity context.
                            ComActFun.nextAct4Flag((Activity) mContext, ActCustOrderLocation.class,b,null);
                        }
                    }
                });

                //打电话
                holderDetails.mImgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The phone number and name are read from the row map at click time, not
                        // at bind time.
                        String ContactTel = ComFunc.Obj2Str(map.get("ContactTel"));
                        String Name = ComFunc.Obj2Str(map.get("Name"));
                        ComFunc.showTelDialog(mContext, ContactTel, Name);

                    }
                });

                break;

            case TYPE_TITLE:
                if (v == null) {
                    holderTitle = new ViewHolderTitle();
                    v = mInflater.inflate(R.layout.listlay_maintenan_details_item_title, null);
                    holderTitle.mTvTitle = (TextView) v.findViewById(R.id.listlay_maintenan_details_item_title_tv_service);
                    holderTitle.mTvDetails = (TextView) v.findViewById(R.id.listlay_maintenan_details_item_title_tv_detail);
                    v.setTag(holderTitle);

                } else {
                    holderTitle = (ViewHolderTitle) v.getTag();
                }

                String Name = ComFunc.Obj2Str(map.get("ProductName"));
                holderTitle.mTvTitle.setText(Name);

                // The description line shows only when "ProductDesc" is non-empty and "NoDetail"
                // is empty. An orange "more details" tag is appended as HTML.
                if(!ComFunc.Obj2Str(map.get("ProductDesc")).isEmpty() && ComFunc.Obj2Str(map.get("NoDetail")).isEmpty()) {

                    holderTitle.mTvDetails.setVisibility(View.VISIBLE);

                    String tempStr=ComFunc.Obj2Str(map.get("ProductDesc"))
                            +"<font color='#ff571a'>" + "[更多详情]" + "</font>";
                    holderTitle.mTvDetails.setText(Html.fromHtml(tempStr));
                    // Every title opens the same fixed H5 page, whatever the product.
                    holderTitle.mTvDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Url", "http://h5.app.example/ins/productdetailmore");
                            ComActFun.nextAct4Flag((Activity) mContext, ActMessageItemH5.class, bundle, null);
                        }
                    });
                }else{
                    holderTitle.mTvDetails.setVisibility(View.GONE);
                }
                break;

            case TYPE_CARE:
                if (v == null) {
                    holderCare = new ViewHolderCare();
                    v = mInflater.inflate(R.layout.listlay_maintenan_details_item_care, null);
                    holderCare.mTvDescribe = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_tv_detail);
                    holderCare.mIngSel = (ImageView) v.findViewById(R.id.listlay_maintentan_details_item_img_sel);
                    holderCare.mImgLine = (ImageView) v.findViewById(R.id.listlay_maintentan_details_item_img_line);
                    holderCare.mLlay = (LinearLayout) v.findViewById(R.id.listlay_maintentan_details_item_llay);
                    holderCare.mTvPrice = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_tv_price);
                    holderCare.mTvUnprice = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_tv_unprice);
                    v.setTag(holderCare);

                } else {
                    holderCare = (ViewHolderCare) v.getTag();
                }
                // These run on every bind, so a recycled row gets the correct background for its
                // current neighbour.
                setBotRounded(position,holderCare.mLlay);
                setStrikethrough(holderCare.mTvUnprice);
                //勾选
                holderCare.mIngSel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Set when any other selectable item of this product (addType neither
                        // "mNotc" nor empty) is still ticked, in either its main list or its extra
                        // list.
                        Boolean falg = false;
                        String ProductID = ComFunc.Obj2Str(map.get("ProductID"));//大项ID
                        List<Map<String, Object>> itemList = (List<Map<String, Object>>) mDataMap.get(ProductID);//大项包含项目
                        List<Map<String, Object>> itemMore = (List<Map<String, Object>>) mMoreData.get(ProductID);//更多项目
                        String addType = ComFunc.Obj2Str(map.get("addType"));
                        String ProductItemID = ComFunc.Obj2Str(map.get("ProductItemID"));
                        //判断当前状态
                        Boolean isSel = (Boolean) map.get("isSel");

                        // Untick branch. This row is cleared first, so it is not counted in the
                        // scans below even if its own map is in those lists.
                        if (isSel) {
                            map.put("isSel", false);
                            notifyDataSetChanged();

                            if (itemList != null) {
                                for (Map<String, Object> mapSet : itemList) {
                                    String type = ComFunc.Obj2Str(mapSet.get("addType"));
                                    if (TextUtils.equals(type, "mNotc") || TextUtils.isEmpty(type)) {
                                    } else {
                                        if (mapSet.get("isSel") != null && (Boolean) mapSet.get("isSel")) {
                                            falg = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (itemMore != null && !falg) {
                                for (Map<String, Object> mapSet : itemMore) {
                                    String type = ComFunc.Obj2Str(mapSet.get("addType"));
                                    if (TextUtils.equals(type, "mNotc") || TextUtils.isEmpty(type)) {
                                    } else {
                                        if (mapSet.get("isSel") != null && (Boolean) mapSet.get("isSel")) {
                                            falg = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            // If this row is an "mNotc" item, or no other selectable item remains
                            // ticked, every item of the product is cleared, except main-list items
                            // whose "isMore" is "yes". For example, unticking the only ticked
                            // "cAndm" item also unticks the automatically ticked "mNotc" items.
                            if (TextUtils.equals(addType, "mNotc") || !falg) {
                                //清除所有选项
                                if (itemList != null) {
                                    for (Map<String, Object> mapSet : itemList) {
                                        if (!TextUtils.equals(ComFunc.Obj2Str(mapSet.get("isMore")), "yes")) {

                                            mapSet.put("isSel", false);
                                        }
                                    }
                                }
                                if (itemMore != null) {
                                    for (Map<String, Object> mapSet : itemMore) {

                                        mapSet.put("isSel", false);
                                    }
                                }
                            }
                        } else {
                            // Tick branch. Every "mNotc" item in the product's main list becomes
                            // ticked. A "cAndm" row unticks main-list "cAndm" items with the same
                            // ProductItemID, and a "cNotm" row does the same in the extra list.
                            if (itemList != null) {
                                for (Map<String, Object> mapSet : itemList) {
                                    String type = ComFunc.Obj2Str(mapSet.get("addType"));
                                    if (TextUtils.equals(type, "mNotc")) {
                                        mapSet.put("isSel", true);

                                    }
                                    if (TextUtils.equals(addType, "cAndm")) {
                                        String Nextid = ComFunc.Obj2Str(mapSet.get("ProductItemID"));
                                        if (TextUtils.equals(type, "cAndm") && TextUtils.equals(Nextid, ProductItemID)) {
                                            mapSet.put("isSel", false);
                                        }
                                    }
                                }
                            }

                            if (itemMore != null) {
                                for (Map<String, Object> mapSet : itemMore) {
                                    String type = ComFunc.Obj2Str(mapSet.get("addType"));

                                    if (TextUtils.equals(addType, "cNotm")) {
                                        String Nextid = ComFunc.Obj2Str(mapSet.get("ProductItemID"));

                                        if (TextUtils.equals(type, "cNotm") && TextUtils.equals(Nextid, ProductItemID)) {
                                            mapSet.put("isSel", false);
                                        }
                                    }

                                }
                            }
                            //本项勾选
                            map.put("isSel", true);
                        }

                        // The listener runs after all maps are updated and before the redraw.
                        if (simpleImgListener != null)
                            simpleImgListener.run(position);
                        notifyDataSetChanged();

                    }
                });

                // A ticked "mNotc" item shows the grey icon, which marks it as ticked
                // automatically. Other ticked items show the normal checkbox.
                if ((Boolean) map.get("isSel")) {
                    if(!TextUtils.equals(ComFunc.Obj2Str(map.get("addType")), "mNotc")) {
                        holderCare.mIngSel.setImageResource(R.drawable.chkbox_selected);
                    }else{
                        holderCare.mIngSel.setImageResource(R.drawable.carage_selected_gray);
                    }
                }else{
                    holderCare.mIngSel.setImageResource(R.drawable.chkbox_unselected);
                }

                //对比下一项 看是否是个人项和互斥项 看是否 划线
                if(position + 1 <= mDataList.size() - 1)
                {
                    String type = ComFunc.Obj2Str(map.get("addType"));
                    String nextType = ComFunc.Obj2Str(mDataList.get(position + 1).get("addType"));

                    if(TextUtils.equals(type,"cAndm") && TextUtils.equals(nextType,"mNotc")){
                        holderCare.mImgLine.setVisibility(View.VISIBLE);
                    } else{
                        holderCare.mImgLine.setVisibility(View.GONE);
                    }
                }

                //价格赋值
                String price = ComFunc.Obj2Str(map.get("price"));
                // An empty price shows as "￥ 0". Otherwise the yuan sign and a space are prefixed
                // before subZeroAndDot trims trailing zeros, for example "￥ 120.50" becomes "￥
                // 120.5".
                if (price.isEmpty()) {
                    price = "￥ 0";
                } else {
                    price = "￥ " + price;
                }

                String SCPrice = ComFunc.Obj2Str(map.get("SCPrice"));
                if (SCPrice.isEmpty()) {
                    SCPrice = "￥ 0";
                } else {
                    SCPrice = "￥ " + SCPrice;
                }
                //本项
                holderCare.mTvPrice.setText(subZeroAndDot(price));

                holderCare.mTvUnprice.setText(subZeroAndDot(SCPrice));

                String title = ComFunc.Obj2Str(map.get("Name"));
                holderCare.mTvDescribe.setText(title);

                //设置价格
                holderCare.mTvPrice.setText(subZeroAndDot(price));
                holderCare.mTvUnprice.setText(subZeroAndDot(SCPrice));

                break;
            case TYPE_WASH:
                if (v == null) {

                    holderWash = new ViewHolderWash();
                    v = mInflater.inflate(R.layout.listlay_maintenan_details_item_wash, null);

                    holderWash.mTvDescribe = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_wash_tv_detail);
                    holderWash.mIngSel = (ImageView) v.findViewById(R.id.listlay_maintentan_details_item_wash_img_sel);
                    holderWash.mLlay = (LinearLayout) v.findViewById(R.id.listlay_maintentan_details_item_wash_llay);
                    holderWash.mTvPrice = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_wash_tv_price);
                    holderWash.mTvUnprice = (TextView) v.findViewById(R.id.listlay_maintentan_details_item_wash_tv_unprice);
                    v.setTag(holderWash);

                } else {

                    holderWash = (ViewHolderWash) v.getTag();
                }

                //注册事件  必选没有事件
                String str = ComFunc.Obj2Str(map.get("IsMust"));
                setBotRounded(position,holderWash.mLlay);
                setStrikethrough(holderWash.mTvUnprice);
                // Only optional items (IsMust not "1") get a toggle listener and a checkbox icon.
                // Compulsory ones show the grey ticked icon.
                if (!TextUtils.equals(str, "1")) {
                    holderWash.mIngSel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles only this row's flag. Unlike care rows, no sibling items are
                            // changed.
                            if ((Boolean) map.get("isSel")) {
                                map.put("isSel", false);
                            } else {
                                map.put("isSel", true);
                            }

                            if (simpleImgListener != null)
                                simpleImgListener.run(position);
                            notifyDataSetChanged();
                        }
                    });

                    if ((Boolean) map.get("isSel"))
                        holderWash.mIngSel.setImageResource(R.drawable.chkbox_selected);
                    else
                        holderWash.mIngSel.setImageResource(R.drawable.chkbox_unselected);


                } else {
                    //必选  不能点
                    holderWash.mIngSel.setImageResource(R.drawable.carage_selected_gray);
                }

                //赋值
                String title1 = ComFunc.Obj2Str(map.get("Name"))
                        + "<font color='#ff571a'>" + "[更多详情]" + "</font>";

                holderWash.mTvDescribe.setText(Html.fromHtml(title1));

                holderWash.mTvDescribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("Url", "http://h5.app.example/ins/productdetailmore");
                        ComActFun.nextAct4Flag((Activity) mContext, ActMessageItemH5.class, bundle, null);

                    }
                });

                String price1 = ComFunc.Obj2Str(map.get("price"));
                if (price1.isEmpty()) {
                    price1 = "￥ 0";
                } else {
                    price1 = "￥ " + price1;
                }

                String SCPrice1 = ComFunc.Obj2Str(map.get("SCPrice"));
                if (SCPrice1.isEmpty()) {
                    SCPrice1 = "￥ 0";
                } else {
                    SCPrice1 = "￥ " + SCPrice1;
                }


                //设置价格
                holderWash.mTvPrice.setText(subZeroAndDot(price1));

                holderWash.mTvUnprice.setText(subZeroAndDot(SCPrice1));

                break;
            case TYPE_MORE:

                if (v == null) {
                    holderMore = new ViewHolderMore();
                    v = mInflater.inflate(R.layout.listlay_maintenan_details_item_more, null);
                    holderMore.mImg = (ImageView) v.findViewById(R.id.listlay_maintenan_details_item_more_img);
                    holderMore.mLlay = (LinearLayout) v.findViewById(R.id.listlay_maintenan_details_item_more_llay);
                    v.setTag(holderMore);

                } else {
                    holderMore = (ViewHolderMore) v.getTag();
                }
                setBotRounded(position,holderMore.mLlay);

                //产品ID
                final String ProductID = ComFunc.Obj2Str(map.get("ProductID"));
                // The row map must hold "icon" as an Integer drawable ID. The click handler below
                // swaps it between the up and down arrows.
                holderMore.mImg.setImageResource(((Integer) map.get("icon")).intValue());

                holderMore.mLlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //产品对应的更多项目
                        List<Map<String, Object>> listMap = (List<Map<String, Object>>) mMoreData.get(ProductID);

                        // Rows whose product has no extra list in mMoreData do nothing when
                        // tapped.
                        if (listMap != null) {
                            //判断当前状态
                            Boolean falg = (Boolean) map.get("isSel");
                            if (falg) {
                                map.put("isSel", false);
                                map.put("icon", R.drawable.preinsu_img_below);
                                //移除项目
                                mDataList.removeAll(listMap);
                            } else {
                                map.put("isSel", true);
                                map.put("icon", R.drawable.preinsu_img_up);
                                //增加项目
                                mDataList.addAll(position, listMap);
                            }
                            notifyDataSetChanged();
                        }

                    }
                });

                break;

            case TYPE_BLANK:
                if (v == null) {
                    // Blank rows need no holder and bind no data. They are only recognised by
                    // setBotRounded through their view type.
                    v = mInflater.inflate(R.layout.listlay_minestate_index, null);

                }

                break;

        }
        return v;
    }

    /**
     * 去除0和小数点
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            // Although the quantifier is reluctant, the end anchor forces it to match every
            // trailing zero.
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;

    }

    /**
     * Returns "暂无里程" unless the shop and user coordinate strings are all non-empty. Otherwise it
     * converts the metres from DistanceUtil to kilometres with two decimals, for example 2345.6 m
     * gives "2.35Km". A non-numeric coordinate makes Double.parseDouble throw.
     */
    private String setDistance(String Lat, String Lon) {

        String UserLat = GlobalData.getUserData("LAT");
        String UserLng = GlobalData.getUserData("LNG");
        String distance = "暂无里程";

        if (!Lat.isEmpty() && !Lon.isEmpty() && !UserLat.isEmpty() && !UserLng.isEmpty()) {
            LatLng pt1 = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lon));
            LatLng pt2 = new LatLng(Double.parseDouble(UserLat), Double.parseDouble(UserLng));
            double dis = DistanceUtil.getDistance(pt1, pt2);
            DecimalFormat df = new DecimalFormat("0.00");
            distance = df.format(Arith.div(dis, 1000)) + "Km";
        }
        return distance;

    }

    private void setStrikethrough(TextView mTvprice){
        // Sets the flags outright rather than adding to them, so any other paint flags on the view
        // are replaced by strike-through and anti-aliasing.
        mTvprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Holds the header row's views so a recycled header skips the findViewById calls.
     */
    static public class ViewHolderDetails {

        TextView  mTvName;//店名
        TextView  mTvJurisdiction;
        RoundedImageView mImg;//店铺图片
        ImageView mImgLine;//分割线
        TextView  mTvGrade;//服务资质
        RatingBar mBar;//评分
        TextView  mTvBranch;//评分分数
        TextView  mTvRecommend;//专属标记
        TextView  mTvFollow;//关注
        ImageView mImgCall;//拨打电话
        TextView  mTvDistance;//里程
        TextView  mTvaddr;//地址

    }

    /**
     * Holds the views of a product title row.
     */
    class ViewHolderTitle {
        TextView mTvTitle;
        TextView mTvDetails;
    }

    /**
     * Holds the views of a care item, including the separator that only this row kind uses.
     */
    class ViewHolderCare {
        TextView mTvDescribe;//描述
        ImageView mIngSel;//是否选择
        ImageView mImgLine;//线
        LinearLayout mLlay;//布局
        TextView mTvPrice;//价格
        TextView mTvUnprice;//划线价
    }

    /**
     * Holds the views of a wash item, which has no separator.
     */
    class ViewHolderWash {
        TextView mTvDescribe;//描述
        ImageView mIngSel;//是否选择
        LinearLayout mLlay;//布局
        TextView mTvPrice;//价格
        TextView mTvUnprice;//划线价

    }

    /**
     * Holds the expand icon and the clickable area of a "more" row.
     */
    class ViewHolderMore {
        ImageView mImg;//展开图标
        LinearLayout mLlay;//布局
    }

    private void setBotRounded(int position, LinearLayout llay){
        //下一行为空白行时使用底部圆角背景
        if(position + 1 <= mDataList.size() - 1)
        {
            if(getItemViewType(position + 1) == TYPE_BLANK){
                llay.setBackgroundResource(R.drawable.shape_white_bottom);
            }else{
                llay.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }

        }
    }

    private void setDrawable(TextView mTv,int drawable){
        Drawable nav_up=mContext.getResources().getDrawable(drawable);
        // Bounds must be set by hand because setCompoundDrawables uses the drawable's own bounds.
        // Here they are its minimum size, and the icon sits 10 pixels from the text.
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mTv.setCompoundDrawables(nav_up, null, null, null); //设置左图标
        mTv.setCompoundDrawablePadding(10);
    }

}
