/*
 * Serves two list screens, chosen by the source string given at construction. For
 * "fragInsuCountMain", rows are summary title/value pairs or blank spacers. For
 * "fragInsuCountDetailList", rows are policy records showing a company logo, customer, premium,
 * bonus points and paid amount. getView switches on that string and caches the row holders in view
 * tags. A detail row opens ActSalesNewInsu with the record's ID; with any other source string,
 * convertView is returned as passed.
 */
package com.belmevik.userapp.insucount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.ActSalesNewInsu;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：用于保单统计的 BaseAdapter
 */
public class AdpInsuCount extends BaseAdapter {

    Context mContext;
    List<Map<String, Object>> mDataList;
    /**
     * Must be non-null: switching on a null String in getView throws NullPointerException.
     */
    String mDataFromSource = "";

    public AdpInsuCount(Context context, List<Map<String, Object>> data, String dataFromSource){
        mContext = context;
        mDataList = data;
        mDataFromSource = dataFromSource;
    }

    @Override
    public int getCount() {
        // The data list must be non-null; rows are read from it by position on every call.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InsuCountMainHolder mainHolder;
        String showKey = "";
        switch (mDataFromSource){
            case "fragInsuCountMain":
                showKey = ComFunc.Obj2Str(mDataList.get(position).get("insuCountKey"));

                // A "Blank" row gets a spacer layout with no holder and skips all binding.
                switch (showKey){
                    case "Blank":
                        if(convertView == null){
                            convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_general_15_dp_blank,parent,false);
                        }
                        return convertView;
                }


                // The instanceof check is needed because a recycled view may be a blank spacer
                // with no holder tag; casting its tag would fail.
                if(convertView == null || !(convertView.getTag() instanceof InsuCountMainHolder)){
                    mainHolder = new InsuCountMainHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_salesman_my_customer_details_item1,parent,false);
                    initMainHolder(mainHolder,convertView);
                }else {
                    mainHolder = (InsuCountMainHolder) convertView.getTag();
                }
                setupMainHolder(mainHolder,position);

                break;
            case "fragInsuCountDetailList":
                InsuCountDetailListHolder detailHolder;
                // This branch checks only for null and relies on every row in this mode using the
                // same layout and holder.
                if(convertView == null){
                    detailHolder = new InsuCountDetailListHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_insu_state,parent,false);
                    detailHolder.mInsuLogoImg = convertView.findViewById(R.id.listlay_insu_state_img_logo);
                    detailHolder.mValueOneTV = convertView.findViewById(R.id.listlay_insu_state_tv_owner);
                    detailHolder.mValueTowTV = convertView.findViewById(R.id.listlay_insu_state_tv_cash);
                    detailHolder.mValueThreeTV = convertView.findViewById(R.id.listlay_insu_state_tv_bonus);
                    detailHolder.mInsuCountPriceTV = convertView.findViewById(R.id.listlay_insu_state_tv_money);
                    detailHolder.mLinearLayout = convertView.findViewById(R.id.listlay_insu_state_llay_total);
                    convertView.setTag(detailHolder);
                }else {
                    detailHolder = (InsuCountDetailListHolder) convertView.getTag();
                }

                Map<String, Object> tempMap = mDataList.get(position);
                addLogo(ComFunc.Obj2Str(tempMap.get("BXCompany")),detailHolder.mInsuLogoImg);
                detailHolder.mValueOneTV.setText("客户：" + ComFunc.Obj2Str(tempMap.get("AUName")));

                //计算保费金额
                String twoStr = "保费金额：";
                // A missing TotalPrice shows as "0.00", so the label is never left bare.
                if(ComFunc.Obj2Str(tempMap.get("TotalPrice")).equals("")){
                    twoStr += "0.00";
                }else {
                    twoStr += ComFunc.Obj2Str(tempMap.get("TotalPrice"));
                }
                detailHolder.mValueTowTV.setText(twoStr);


                //计算赠送积分
                String threeStr = "赠送积分：";
                // A missing bonus shows as "0分"; otherwise the points value gets the same unit
                // suffix.
                if(ComFunc.Obj2Str(tempMap.get("AUBonus")).isEmpty()){
                    threeStr += "0分";
                }else {
                    threeStr += ComFunc.Obj2Str(tempMap.get("AUBonus")) + "分";
                }
                detailHolder.mValueThreeTV.setText(threeStr);


                //计算保费金额
                String tInsuCountPriceStr = "￥0.00";
                if(!ComFunc.Obj2Str(tempMap.get("SSPrice")).equals("")){
                    tInsuCountPriceStr = "￥" + ComFunc.Obj2Str(tempMap.get("SSPrice"));
                }
                //判断是否代付
                if(ComFunc.Obj2Str(tempMap.get("IsAgentPay")).equals("1")){
                    tInsuCountPriceStr += "代付";
                }
                detailHolder.mInsuCountPriceTV.setText(tInsuCountPriceStr);

                //添加点击事件
                detailHolder.mLinearLayout.setId(position);
                detailHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        //点击跳转保单，传递 ID
                        bundle.putString("BxID",ComFunc.Obj2Str(mDataList.get(v.getId()).get("ID")));
                        // countType is passed as a String here, while state is passed as an int.
                        bundle.putString("countType","1");
                        bundle.putInt("state",2);
                        Intent intent = new Intent();
                        intent.setClass(mContext, ActSalesNewInsu.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
                break;
        }

        return convertView;
    }

    //初始化 MainHolder
    private void initMainHolder(InsuCountMainHolder holder, View v) {
        holder.mBottomImg = v.findViewById(R.id.listlay_sales_my_cust_detail_bottom_bg);
        holder.mTitleTV = v.findViewById(R.id.listlay_salesman_my_customer_details_item1_tv);
        holder.mValueTV = v.findViewById(R.id.listlay_salesman_my_customer_details_item1_tv_value);
        holder.mRlay = v.findViewById(R.id.listlay_sales_my_cust_detail_rlay);
        v.setTag(holder);
    }

    //初始化数据
    private void setupMainHolder(InsuCountMainHolder holder, int position) {
        // The title is read twice from the same key, once to display and once to choose the unit.
        holder.mTitleTV.setText(ComFunc.Obj2Str(mDataList.get(position).get("insuCountTitle")));

        String showTitle = ComFunc.Obj2Str(mDataList.get(position).get("insuCountTitle"));
        String showValue = ComFunc.Obj2Str(mDataList.get(position).get("insuCountValue"));

        //默认隐藏下面的区域，保单统计 - 管家收益 时展示
        holder.mBottomImg.setVisibility(View.GONE);

        // An empty value shows as "0" before any unit is added.
        if(showValue.equals("")){
            showValue = "0";
        }

        // For example, title "管家收益" with no value shows "0元" and shows the bottom image. A title
        // that only contains "总额" gets "元" but keeps the image hidden, and any other title shows
        // the bare number.
        if(showTitle.equals("保单统计")){
            showValue += "单";
            holder.mBottomImg.setVisibility(View.VISIBLE);
        }else if(showTitle.equals("管家收益")){
            showValue += "元";
            holder.mBottomImg.setVisibility(View.VISIBLE);
        }else if(showTitle.contains("总额") || showTitle.contains("收益")){
            //标题含有 总额 或 收益 时标注为元
            showValue += "元";
        }
        holder.mValueTV.setText(showValue);
    }

    //明细中设置保单商标
    private void addLogo(String BXCompany, ImageView insuLogoImg) {
        // The logo source comes from BxComUtil.getBxComPic using the record's company code.
        Glide.with(mContext)
                .load(BxComUtil.getBxComPic(BXCompany))
                .into(insuLogoImg);
    }

    /** -------------------------- MainHolder ----------------------------------*/

    class InsuCountMainHolder{
        //保单统计 - 主页 部分
        TextView mTitleTV, mValueTV;
        ImageView mBottomImg;

        RelativeLayout mRlay;
    }


    /** ---------------------------- DetailListHolder --------------------------------*/

    class InsuCountDetailListHolder{
        //保单统计 - 保单明细 部分
        ImageView mInsuLogoImg;
        TextView mValueOneTV,mValueTowTV,mValueThreeTV,mInsuCountPriceTV;
        LinearLayout mLinearLayout;
    }



}
