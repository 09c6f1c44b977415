/*
 * Builds the vehicle summary screen from maps, where each row's Type key chooses one of four
 * layouts: a vehicle card, an insurance card, a grid of service shortcuts or a gray spacer.
 * getView inflates or reuses the layout with its holder, then binds data and click handlers. The
 * handlers open other activities through ComActFun.nextAct4Flag, casting the constructor's Context
 * to Activity, so the adapter must be built with an Activity. The insurance card's purchase button
 * calls the SimpleFuncListener passed in, and opening the vehicle list sets the public isTitle
 * flag.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NoScrollGridView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.ActCustSpecialServ;
import com.belmevik.customer.newInsu.ActCustNewInsu;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.userapp.ActVehicleSevAgent;
import com.belmevik.userapp.R;
import com.belmevik.userapp.myauto.ActGetAutoList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdpCar extends BaseAdapter {
    private List<Map<String, Object>> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Must match the number of distinct Type values (0 to 3) so each layout gets its own recycle
     * pool.
     */
    private int mTypeCount = 4;
    private static final int MY_CAR = 0;//我的车
    private static final int MY_INSU = 1;//投保信息
    private static final int MY_SERVISE = 2;//我的服务
    private static final int DIVISION = 3;//分割线
    /**
     * Set to true when the vehicle card is tapped; nothing in this class resets it.
     */
    public Boolean isTitle = false;
    SimpleFuncListener mSimpleFuncListener = null;

    public AdpCar(Context context, List<Map<String, Object>> data, SimpleFuncListener loListener) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
        this.mSimpleFuncListener = loListener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? 0 : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Type must parse as an int from 0 to 3; a non-numeric value makes Integer.parseInt throw,
        // and a value outside that range exceeds the type count declared below.
        return mData == null ? super.getItemViewType(position) :
                Integer.parseInt(ComFunc.Obj2Str(mData.get(position).get("Type")));
    }

    @Override
    public int getViewTypeCount() {
        return mData == null ? super.getViewTypeCount() : mTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodlerOne hodlerOne = null;
        ViewHodlerTwo hodlerTwo = null;
        ViewHodlerThree hodlerThree = null;
        // Final so the click handlers created during this bind read this row's map.
        final Map<String, Object> map = mData.get(position);
        final int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case MY_CAR:
                    hodlerOne = new ViewHodlerOne();
                    convertView = mInflater.inflate(R.layout.listlay_my_car_one, null);
                    hodlerOne.mImgLogo = (ImageView) convertView.findViewById(R.id.listlay_my_car_one_img_logo);
                    hodlerOne.mTvLpn = (TextView) convertView.findViewById(R.id.listlay_my_car_one_tv_pln);
                    hodlerOne.mTvDetails = (TextView) convertView.findViewById(R.id.listlay_my_car_one_tv_details);
                    hodlerOne.mLlay = (LinearLayout) convertView.findViewById(R.id.listlay_my_car_one_llay);
                    convertView.setTag(hodlerOne);
                    break;
                case MY_INSU:
                    hodlerTwo = new ViewHodlerTwo();
                    convertView = mInflater.inflate(R.layout.listlay_my_car_insu_two, null);
                    hodlerTwo.mImgLog = (ImageView) convertView.findViewById(R.id.listlay_my_car_insu_two_img_logo);
                    hodlerTwo.mTvBxName = (TextView) convertView.findViewById(R.id.listlay_my_car_insu_two_tv_insu);
                    hodlerTwo.mTvInsure = (TextView) convertView.findViewById(R.id.listlay_my_car_insu_two_tv_Insure);
                    hodlerTwo.mTvState = (TextView) convertView.findViewById(R.id.listlay_my_car_insu_two_tv_state);
                    hodlerTwo.mTvTime = (TextView) convertView.findViewById(R.id.listlay_my_car_insu_two_tv_time);
                    hodlerTwo.mTvTitle = (TextView) convertView.findViewById(R.id.listlay_my_car_insu_two_tv_title);
                    hodlerTwo.mLay = (LinearLayout) convertView.findViewById(R.id.listlay_my_car_insu_two_llay);
                    hodlerTwo.mLlay = (LinearLayout) convertView.findViewById(R.id.listlay_my_car_insu_llay_next);
                    convertView.setTag(hodlerTwo);
                    break;
                case MY_SERVISE:
                    hodlerThree = new ViewHodlerThree();
                    convertView = mInflater.inflate(R.layout.listlay_my_car_service_three, null);
                    hodlerThree.mGridview = (NoScrollGridView) convertView.findViewById(R.id.listlay_my_car_service_three_gridview);
                    convertView.setTag(hodlerThree);
                    break;
                // The spacer has no holder or tag, so the bind step below does nothing for it.
                case DIVISION:
                    convertView = mInflater.inflate(R.layout.space_gray_layout, null);
                default:
                    break;
            }
        } else {
            switch (type) {
                case MY_CAR:
                    hodlerOne = (ViewHodlerOne) convertView.getTag();
                    break;
                case MY_INSU:
                    hodlerTwo = (ViewHodlerTwo) convertView.getTag();
                    break;
                case MY_SERVISE:
                    hodlerThree = (ViewHodlerThree) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case MY_CAR:
                String lpn = ComFunc.Obj2Str(map.get("LPN"));// 车牌设置
                String Brand = ComFunc.Obj2Str(map.get("Brand"));
                String Model = ComFunc.Obj2Str(map.get("Model"));
                String icon = ComFunc.Obj2Str(map.get("icon"));
                // icon holds a drawable resource id as a decimal string; when it is empty, a
                // recycled row keeps its previous image.
                if (!icon.isEmpty())
                    hodlerOne.mImgLogo.setImageResource(Integer.parseInt(icon));
                hodlerOne.mTvLpn.setText(lpn);
                hodlerOne.mTvDetails.setText(Brand + " " + Model);
                hodlerOne.mLlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isTitle = true;
                        ComActFun.nextAct4Flag((Activity) mContext, ActGetAutoList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                });
                break;
            case MY_INSU:
                // isShow must be present, because casting a missing value to boolean throws
                // NullPointerException on unboxing; true means a policy exists and its details are
                // shown.
                if ((boolean) map.get("isShow")) {
                    hodlerTwo.mImgLog.setVisibility(View.VISIBLE);
                    hodlerTwo.mLay.setVisibility(View.VISIBLE);
                    hodlerTwo.mTvBxName.setText(ComFunc.Obj2Str(map.get("BXComName")));
                    setImg(hodlerTwo, ComFunc.Obj2Str(map.get("BXComName")));
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String endTime = ComFunc.Obj2Str(map.get("EndTime"));
                    // Today is formatted as yyyy-MM-dd and compared with EndTime, and the result
                    // drives both checks below. E.g. 30 shows 我要投保 with the insured state, 90
                    // hides the button and shows insured, and -5 shows the button with the lapsed
                    // state.
                    Long day = DateUtil.getDaySub(df.format(new Date()), endTime);
                    if (day > 60)
                        hodlerTwo.mTvInsure.setVisibility(View.GONE);
                    else {
                        hodlerTwo.mTvInsure.setVisibility(View.VISIBLE);
                        hodlerTwo.mTvInsure.setText("我要投保");
                    }
                    if (day < 0)
                        hodlerTwo.mTvState.setText("投保状态:已脱保");
                    else
                        hodlerTwo.mTvState.setText("投保状态:已投保");
                    hodlerTwo.mTvTime.setText("到期日期:" + DateUtil.getDateFormat(endTime));
                    hodlerTwo.mLlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            /*跳转到保险需要的ID*/
                            Bundle md = new Bundle();
                            Intent intent = new Intent();
                            // Users with a non-empty role other than cz go to
                            // ActSaleInsuAlreadyExamine with BxID and Notification; everyone else,
                            // including users with no role, opens ActCustNewInsu.
                            if (!TextUtils.isEmpty(GlobalData.getUserData("Roles"))
                                    && !TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {//不是持证人
                                md.putString("BxID", ComFunc.Obj2Str(map.get("BXID")));
                                md.putBoolean("Notification", true);
                                intent.putExtras(md);
                                ComActFun.nextAct4Flag((Activity) mContext, ActSaleInsuAlreadyExamine.class, md, null);
                            } else {
                                md.putString("ID", ComFunc.Obj2Str(map.get("BXID")));
                                String state = ComFunc.Obj2Str(map.get("State"));
                                // State 2 opens the policy screen with ACT_ACTIVE 2; every other
                                // state, including a missing one, uses 8.
                                if (TextUtils.equals(state, "2"))
                                    md.putInt("ACT_ACTIVE", 2);
                                else
                                    md.putInt("ACT_ACTIVE", 8);
                                md.putString("BXState", state);
                                md.putString("UserID", GlobalData.getUserData("UserID"));
                                ComActFun.nextAct4Flag((Activity) mContext, ActCustNewInsu.class, md, null);
                            }
                        }
                    });
                } else {
                    // With no policy, the logo and details are hidden and the name line reads 未投保.
                    hodlerTwo.mImgLog.setVisibility(View.GONE);
                    hodlerTwo.mLay.setVisibility(View.GONE);
                    hodlerTwo.mTvBxName.setText("未投保");
                    hodlerTwo.mTvInsure.setText("我要投保");
                }
                // Bound in both branches, so the purchase button reaches the caller's listener
                // whether or not a policy exists; with a null listener the tap does nothing.
                hodlerTwo.mTvInsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mSimpleFuncListener != null)
                            mSimpleFuncListener.run();
                    }
                });
                break;
            case MY_SERVISE:
                // config is expected to be a list of maps with Title and Logo_s; when it is
                // missing, the grid is left untouched.
                final List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("config");
                if (list != null) {
                    // SimpleAdapter copies Title into the text view and binds Logo_s to the image
                    // view, which SimpleAdapter accepts as a resource id or an image URI string.
                    SimpleAdapter adapter = new SimpleAdapter(mContext, list, R.layout.gridlay_cust_main_body,
                            new String[]{"Title", "Logo_s"},
                            new int[]{R.id.gridlay_cust_main_body_tv, R.id.gridlay_cust_main_body_img});
                    hodlerThree.mGridview.setAdapter(adapter);
                    hodlerThree.mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Map<String, Object> item = list.get(position);
                            Bundle bundle = new Bundle();
                            // Dispatch is by the cell's displayed Title text, so a title not
                            // listed here makes the tap do nothing, and 变更信息 only shows a
                            // not-yet-available toast. ActVehicleSevAgent gets type 1, 0 or 3 for
                            // plate registration, ownership transfer and annual inspection.
                            switch (ComFunc.Obj2Str(item.get("Title"))) {
                                case "道路救援":
                                    bundle.putInt("ACT_TYPE", 0);
                                    ComActFun.nextAct4Flag((Activity) mContext, ActCustSpecialServ.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    break;
                                case "变更信息":
                                    ToastUtil.showToast(mContext, "此功能暂未开放");
                                    break;
                                case "车辆上牌":
                                    bundle.putInt("type", 1);
                                    ComActFun.nextAct4Flag((Activity) mContext, ActVehicleSevAgent.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    break;
                                case "汽车过户":
                                    bundle.putInt("type", 0);
                                    ComActFun.nextAct4Flag((Activity) mContext, ActVehicleSevAgent.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    break;
                                case "代办年检":
                                    bundle.putInt("type", 3);
                                    ComActFun.nextAct4Flag((Activity) mContext, ActVehicleSevAgent.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    break;
                            }
                        }
                    });
                }
                break;
            case DIVISION:
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Holder for the vehicle card: logo, plate, brand and model line, and the tappable area.
     */
    class ViewHodlerOne {
        ImageView mImgLogo;
        TextView mTvLpn;
        TextView mTvDetails;
        LinearLayout mLlay;
    }

    /**
     * Holder for the insurance card; mLay is the detail block hidden when there is no policy, and
     * mLlay is the tappable area that opens the policy. mTvTitle is found but never set here.
     */
    class ViewHodlerTwo {
        ImageView mImgLog;
        TextView mTvBxName;
        TextView mTvInsure;
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvState;
        LinearLayout mLay;
        LinearLayout mLlay;
    }

    /**
     * Holder for the service shortcut grid.
     */
    class ViewHodlerThree {
        NoScrollGridView mGridview;
    }

    /**
     * Loads the image that BxComUtil.getBxComPic returns for the insurer name into the card logo,
     * showing img_rectangle_default while Glide loads.
     */
    private void setImg(ViewHodlerTwo viewHolder, String brand) {
        Glide.with(mContext)
                .load(BxComUtil.getBxComPic(brand))
                .placeholder(R.drawable.img_rectangle_default)
                .into(viewHolder.mImgLog);
    }
}
