/*
 * Drives a maintenance order detail list in which each row map's "Type" value picks one of five
 * layouts: title, service item, blank spacer, car and shop. getItemViewType parses that value and
 * getViewTypeCount reports five types, so ListView recycles each view only into a row of the same
 * type, and getView can cast the tag holder by type. Shop rows work out their distance from the
 * user location held in GlobalData; tapping the address opens a location screen and tapping the
 * call icon opens a phone dialog. subZeroAndDot trims the trailing zeros that the title and item
 * rows show in prices.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myorder.ActCustOrderLocation;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class AdpMaintenanOrder extends BaseAdapter {

    private List<Map<String, Object>> mData;
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_BLANK = 2;
    public static final int TYPE_CAR = 3;
    public static final int TYPE_SHOP = 4;

    /**
     * The row types run without gaps from 0, so this count of 5 covers every constant, and
     * ListView needs each getItemViewType result to fall in 0 to 4.
     */
    private static final int TYPE_COUNT = TYPE_SHOP+1;//类型数量
    private LayoutInflater mInflater;
    Context mContext;

    public AdpMaintenanOrder(List<Map<String, Object>> mData, Context ctx) {
        this.mData = mData;
        this.mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return mData==null?0:mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData==null?0:mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The Type value must be numeric text or a number; anything else makes Integer.parseInt
        // throw NumberFormatException.
        int type = Integer.parseInt(ComFunc.Obj2Str(mData.get(position).get("Type")));
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        ViewHolderTitle mHolderTitle = null;
        ViewHolderItem mHolderItem = null;
        ViewHolderCar mHolderCar = null;
        ViewHolderShop mHolderShop = null;
        final Map<String, Object> map = mData.get(position);
        // ListView hands back a convertView only from rows of the same view type, so the tag cast
        // in the else branch below matches the holder class that was stored.
        final int type = getItemViewType(position);
        if(convertView==null){
            switch (type){
                case TYPE_TITLE:
                    mHolderTitle = new ViewHolderTitle();
                    convertView = mInflater.inflate(R.layout.listlay_maintenan_order_item_title, null);
                    mHolderTitle.mImagRed = (ImageView) convertView.findViewById(R.id.listlay_maintenan_order_item_title_red);
                    mHolderTitle.mTvTitle = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_item_title_tv_title);
                    mHolderTitle.mTvPrice = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_item_title_tv_price);
                    mHolderTitle.mImagLine = (ImageView) convertView.findViewById(R.id.listlay_maintenan_order_item_title_img_line);
                    convertView.setTag(mHolderTitle);
                    break;
                case TYPE_ITEM:
                    mHolderItem = new ViewHolderItem();
                    convertView = mInflater.inflate(R.layout.listlay_maintenan_order_item, null);
                    mHolderItem.mTvDetail = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_item_tv_details);
                    mHolderItem.mTvUnPrice = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_item_tv_unprice);
                    mHolderItem.mTvPrice = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_item_tv_price);
                    mHolderItem.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_maintenan_order_item_img_line);
                    convertView.setTag(mHolderItem);
                    break;
                // A blank row has no holder and no tag, so the recycled-view branch below has no
                // case for it and the binding step has nothing to set.
                case TYPE_BLANK:
                    convertView = mInflater.inflate(R.layout.space_gray_layout, null);
                    break;
                case TYPE_CAR:
                    mHolderCar = new ViewHolderCar();
                    convertView = mInflater.inflate(R.layout.listlay_maintenan_orde_car_item, null);
                    mHolderCar.mImgLogo = (ImageView) convertView.findViewById(R.id.listlay_maintenan_order_car_img_logo);
                    mHolderCar.mTvDetails = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_car_tv_details);
                    mHolderCar.mTvLpn = (TextView) convertView.findViewById(R.id.listlay_maintenan_order_car_tv_lpn);
                    mHolderCar.mLLay = (LinearLayout) convertView.findViewById(R.id.listlay_maintenan_order_car_llay);
                    convertView.setTag(mHolderCar);
                    break;
                case TYPE_SHOP:
                    mHolderShop = new ViewHolderShop();
                    convertView = mInflater.inflate(R.layout.listlay_maintenan_order_item_shop, null);
                    mHolderShop.mImgLogo = (ImageView) convertView.findViewById(R.id.listlsy_maintenan_order_item_shop_img_log);
                    mHolderShop.mTvAddr = (TextView) convertView.findViewById(R.id.listlsy_maintenan_order_item_shop_tv_addr);
                    mHolderShop.mTvDistance = (TextView) convertView.findViewById(R.id.listlsy_maintenan_order_item_shop_tv_distance);
                    mHolderShop.mTvName = (TextView) convertView.findViewById(R.id.listlsy_maintenan_order_item_shop_tv_name);
                    mHolderShop.mImgCall = (ImageView) convertView.findViewById(R.id.listlsy_maintenan_order_item_shop_img_call);
                    convertView.setTag(mHolderShop);
                    break;
            }
        }else {
            switch (type){
                case TYPE_TITLE:
                    mHolderTitle = (ViewHolderTitle)convertView.getTag();
                    break;
                case TYPE_ITEM:
                    mHolderItem = (ViewHolderItem)convertView.getTag();
                    break;
                case TYPE_CAR:
                    mHolderCar = (ViewHolderCar)convertView.getTag();
                    break;
                case TYPE_SHOP:
                    mHolderShop = (ViewHolderShop)convertView.getTag();
                    break;
            }
        }
        switch (type){
            case TYPE_TITLE:
                final String mTitle = ComFunc.Obj2Str(map.get("title"));
                String mValue = ComFunc.Obj2Str(map.get("value"));
                // The service title row shows the total in red with the currency sign. For
                // example, value "120.00" becomes "￥120.00" and then "￥120" after subZeroAndDot.
                if(TextUtils.equals("服务项目", mTitle)){
                    mHolderTitle.mTvPrice.setTextColor(mContext.getResources().getColor(R.color.color_red));
                    mHolderTitle.mTvPrice.setVisibility(View.VISIBLE);
                    mHolderTitle.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.color_text_grey));
                    mHolderTitle.mTvPrice.setText(subZeroAndDot("￥" + mValue));
                    mHolderTitle.mImagRed.setVisibility(View.INVISIBLE);
                    mHolderTitle.mImagLine.setVisibility(View.VISIBLE);
                    // Passing 0 removes the arrow that a recycled title view may still have from
                    // the other branch.
                    setDrawableRight(mHolderTitle.mTvPrice, 0);
                    mHolderTitle.mTvTitle.setText(mTitle);
                }else {
                    mHolderTitle.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.color_slight_black));
                    // A title row with a non-empty title shows its value in grey with a right
                    // arrow. The divider line shows only for the one title that this branch checks
                    // for.
                    if(!mTitle.isEmpty()){
                        mHolderTitle.mTvPrice.setTextColor(this.mContext.getResources().getColor(R.color.color_text_grey));
                        mHolderTitle.mTvPrice.setVisibility(View.VISIBLE);
                        mHolderTitle.mImagRed.setVisibility(View.INVISIBLE);
                        if(TextUtils.equals(mTitle, "预约时间")){
                            mHolderTitle.mImagLine.setVisibility(View.VISIBLE);
                        }else {
                            mHolderTitle.mImagLine.setVisibility(View.GONE);
                        }
                        setDrawableRight(mHolderTitle.mTvPrice, R.drawable.next);
                        mHolderTitle.mTvTitle.setText(mTitle);
                        mHolderTitle.mTvPrice.setText(mValue);
                    }else{
                        mHolderTitle.mTvPrice.setTextColor(mContext.getResources().getColor(R.color.color_red));
                        mHolderTitle.mImagLine.setVisibility(View.GONE);
                        mHolderTitle.mImagRed.setVisibility(View.VISIBLE);
                        mHolderTitle.mTvPrice.setVisibility(View.GONE);
                        mHolderTitle.mTvTitle.setText(ComFunc.Obj2Str(map.get("ProductName")));
                    }
                }
                break;
            case TYPE_ITEM:
                String mMainname = ComFunc.Obj2Str(map.get("Mainname"));
                String mName = ComFunc.Obj2Str(map.get("Name"));
                if(!TextUtils.isEmpty(mMainname)){
                    String source = "<font color='#555555'>"+mMainname+"</font><font color='#9b9b9b'>("+mName+")</font>";
                    mHolderItem.mTvDetail.setText(Html.fromHtml(source));
                }else {
                    mHolderItem.mTvDetail.setText(mName);
                }

                // setFlags replaces the paint's flags with strike-through and anti-alias together,
                // so the market price (SCPrice) is drawn crossed out and stays smooth.
                mHolderItem.mTvUnPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                String mPirce = ComFunc.Obj2Str(map.get("price"));
                // A missing price shows as "￥ 0". A present one gets the sign and a space, so
                // "88.50" becomes "￥ 88.5" after subZeroAndDot below.
                if(mPirce.isEmpty()){
                    mPirce = "￥ 0";
                }else {
                    mPirce = "￥ "+mPirce;
                }
                String mSCPrice = ComFunc.Obj2Str(map.get("SCPrice"));
                if(mSCPrice.isEmpty()){
                    mSCPrice = "￥ 0";
                }else {
                    mSCPrice = "￥ "+mSCPrice;
                }
                mHolderItem.mTvUnPrice.setText(subZeroAndDot(mSCPrice));
                mHolderItem.mTvPrice.setText(subZeroAndDot(mPirce));
                mHolderItem.mImgLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // The divider shows only when the next row is a title, which is type 0, so it
                // closes each group of items. For the last row the visibility is left as the
                // recycled view had it. This cast needs the next row's Type stored as an Integer
                // object, unlike the parse used in getItemViewType.
                if(position+1<=mData.size()-1){
                    final int i = (Integer) mData.get(position+1).get("Type");
                    if(i==0){
                        mHolderItem.mImgLine.setVisibility(View.VISIBLE);
                    }else {
                        mHolderItem.mImgLine.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_BLANK:
                if(convertView==null){
                    convertView = mInflater.inflate(R.layout.space_gray_layout, null);
                }
                break;
            case TYPE_CAR:
                String mLpn = ComFunc.Obj2Str(map.get("LPN"));
                String mBrand = ComFunc.Obj2Str(map.get("Brand"));
                String mModel = ComFunc.Obj2Str(map.get("Model"));
                String mIcon = ComFunc.Obj2Str(map.get("icon"));
                // icon holds a drawable resource id as a decimal string. When it is empty, the
                // logo keeps whatever image the recycled view already showed.
                if(!mIcon.isEmpty()) {
                    mHolderCar.mImgLogo.setImageResource(Integer.parseInt(mIcon));
                }
                mHolderCar.mTvLpn.setText(mLpn);
                mHolderCar.mTvDetails.setText(mBrand+" "+mModel);
                break;
            case TYPE_SHOP:
                mHolderShop.mTvName.setText(ComFunc.Obj2Str(map.get("Name")));
                if(mHolderShop.mImgLogo !=null){
                    // The holder is copied into a final local so the anonymous download callback
                    // can set the logo once the bitmap arrives, after getView has returned.
                    final ViewHolderShop holderShop = mHolderShop;
                    HttpDownLoadPic.downLoadLogo(mContext,
                            ComFunc.Obj2Str(map.get("Logo")),
                            "Logo",
                            new OnDownLoadFin() {
                                @Override
                                public void run(Bitmap resBmp) {
                                    holderShop.mImgLogo.setImageBitmap(NewStyleBmp.cretaBmp(resBmp,0));
                                }
                            });
                }
                mHolderShop.mTvAddr.setText(ComFunc.Obj2Str(map.get("Addr")));
                setDrawable(mHolderShop.mTvAddr, R.drawable.cust_repair_address);
                final String tempLat = ComFunc.Obj2Str(map.get("Lat"));
                final String tempLon = ComFunc.Obj2Str(map.get("Lon"));
                mHolderShop.mTvDistance.setText(setDistance(tempLat,tempLon));
                final String tempName = ComFunc.Obj2Str(map.get("Name"));
                final String tempAddr = ComFunc.Obj2Str(map.get("Addr"));

                // dis is the raw distance that DistanceUtil returns between the shop and the user
                // coordinates, and it is sent to the location screen. The text shown comes from
                // setDistance instead.
                LatLng p1 = new LatLng(ComFunc.Obj2Double(tempLat),ComFunc.Obj2Double(tempLon));
                String UserLat = GlobalData.getUserData("LAT");
                String UserLng = GlobalData.getUserData("LNG");
                LatLng p2 = new LatLng(ComFunc.Obj2Double(UserLat),ComFunc.Obj2Double(UserLng));
                final double dis = DistanceUtil.getDistance(p1, p2);
                mHolderShop.mTvDistance.setText(setDistance(tempLat,tempLon));
                mHolderShop.mTvAddr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFastClick drops a repeated tap, so a quick double tap does not open
                        // the location screen twice.
                        if (!NoDoubleClickUtils.isFastClick()) {
                            // Empty shop coordinates stop here with a toast, so the location
                            // screen never gets blank latitude or longitude strings.
                            if(tempLat.isEmpty() || tempLon.isEmpty()){
                                ToastUtil.showToast(mContext, "获取位置有误");
                                return;
                            }
                            final Bundle b = new Bundle();
                            b.putString("buLat", tempLat);
                            b.putString("buLon", tempLon);
                            b.putString("buName", tempName);
                            b.putString("buAddr", tempAddr);
                            b.putDouble("dis", dis);
                            // The Context passed to the constructor must be an Activity, because
                            // this cast runs on every address tap that passes the checks above.
                            ComActFun.nextAct4Flag((Activity) mContext, ActCustOrderLocation.class, b, null);
                        }
                    }
                });
                mHolderShop.mImgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The number and name are read from the row map when tapped, not when the
                        // view was bound.
                        String mTel = ComFunc.Obj2Str(map.get("ContactTel"));
                        String tempName = ComFunc.Obj2Str(map.get("Name"));
                        ComFunc.showTelDialog(mContext,mTel, tempName);
                    }
                });
                break;

        }
        return convertView;
    }

    /**
     * 自定义Datas
     */
    class ViewHolderTitle{
        TextView mTvTitle;//标题
        TextView mTvPrice;//标题/金额
        ImageView mImagRed;//标题前红点
        ImageView mImagLine;//线
    }
    class ViewHolderCar{
        ImageView mImgLogo;
        TextView mTvLpn;
        TextView mTvDetails;
        LinearLayout mLLay;
    }
    class ViewHolderItem{
        TextView mTvDetail;
        TextView mTvUnPrice;
        TextView mTvPrice;
        ImageView mImgLine;
    }
    class ViewHolderShop{
        ImageView mImgLogo;
        TextView mTvName,mTvAddr,mTvDistance;
        ImageView mImgCall;
    }

    /**
     * 设置左边图标
     *
     * @param mTv
     * @param drawable NULL
     */
    private void setDrawable(TextView mTv, int drawable) {
        // 0 clears the drawables on all four sides. Otherwise the drawable gets bounds at its
        // minimum size, because setCompoundDrawables draws only with bounds already set, and sits
        // 10 pixels from the text.
        if (drawable == 0) {
            mTv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable nav_up = mContext.getResources().getDrawable(drawable);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            mTv.setCompoundDrawables(nav_up, null, null, null);
            mTv.setCompoundDrawablePadding(10);
        }
    }

    /**
     * 设置右边边图标
     *
     * @param mTv
     * @param drawable NULL
     */
    private void setDrawableRight(TextView mTv, int drawable) {
        // Same as setDrawable but for the right side. The 0 case also clears the left, top and
        // bottom drawables.
        if (drawable == 0) {
            mTv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable nav_up = mContext.getResources().getDrawable(drawable);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            mTv.setCompoundDrawables(null, null, nav_up, null);
            mTv.setCompoundDrawablePadding(10);
        }
    }






    /**
     * 根据精纬度计算距离
     *
     * @return
     */
    private String setDistance(String Lat, String Lon) {
        // If any of the four coordinates is empty, the result is the fixed no-mileage text.
        // Otherwise the metres from DistanceUtil go through Arith.div by 1000 and are formatted to
        // two decimals with "Km", so 1234.5 m becomes "1.23Km". Non-empty text that is not a
        // number makes Double.parseDouble throw.
        String UserLat = GlobalData.getUserData("LAT");
        String UserLng = GlobalData.getUserData("LNG");
        String s;
        if(Lat.isEmpty() || Lon.isEmpty() || UserLat.isEmpty() || UserLng.isEmpty()){
            s = "暂无里程";
        }else {
            LatLng pt1 = new LatLng(Double.parseDouble(Lat),Double.parseDouble(Lon));
            LatLng pt2 = new LatLng(Double.parseDouble(UserLat),Double.parseDouble(UserLng));
            double distance = DistanceUtil.getDistance(pt1,pt2);
            DecimalFormat df = new DecimalFormat("0.00");
            s = df.format(Arith.div(distance,1000)) + "Km";
        }
        return s;
    }

    /**
     *  把最后的’.’去掉
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s){
        // Trimming runs only when a dot appears after the first character. "￥ 88.50" becomes "￥
        // 88.5", "￥ 88.00" becomes "￥ 88." and then "￥ 88", and a string with no dot, such as "￥
        // 100", is returned unchanged.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }



}
