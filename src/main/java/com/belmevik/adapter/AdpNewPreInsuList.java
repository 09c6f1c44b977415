/*
 * Shows rows of insurance entries in another layout, again from string-keyed maps, with a
 * ViewHolder cached in each row's tag. For each position getView hides the divider on the last
 * row, then fills company icon, state badge, company name, plate, creation time, price, points and
 * a customer name from fixed map keys. The state string selects the badge and whether price and
 * points appear; states "1", "2", "3" and "7" show them. The data list is held by reference and
 * read directly during binding.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 功能描述：新版投保列表适配器
 */

public class AdpNewPreInsuList extends BaseAdapter {

    /**
     * Kept as passed; a null list makes getCount zero, so no rows are requested.
     */
    private List<Map<String,Object>> mDataList = null;
    private Context mContext;
    LayoutInflater mInflater ;

    public AdpNewPreInsuList(Context context, List<Map<String,Object>> dataList){
        mContext = context;
        mDataList = dataList;
        this.mInflater = LayoutInflater.from(mContext);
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
        // The position is the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is first inflated; recycled rows return their holder
        // from the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listlay_new_preinsu_item,parent,false);
            viewHolder.mImgIocn = (ImageView) convertView.findViewById(R.id.listlay_my_order_item_img_icon);
            viewHolder.mImgState = (ImageView) convertView.findViewById(R.id.listlay_new_preinsu_item_img_state);
            viewHolder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_new_preinsu_item_img_line);
            viewHolder.mTextBX = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_bx);
            viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_time);
            viewHolder.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_price);
            viewHolder.mTextBonus = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_bonus);
            viewHolder.mTextLpn = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_name);
            viewHolder.mTextTakeTime = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_take_time);
            viewHolder.mTextUserName = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_user);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //是否显示最后尾部横线
        if(position == mDataList.size()-1){
            viewHolder.mImgLine.setVisibility(View.GONE);
        }else {
            viewHolder.mImgLine.setVisibility(View.VISIBLE);
        }

        //初始化
        Map<String,Object> map = mDataList.get(position);
        // Drives the badge in setState and the gate for price and points below.
        String mState = ComFunc.Obj2Str(map.get("cl_State"));
        String tempPrice = "";
        String tempBunus = "";
        //赋值
        setIocn(viewHolder,ComFunc.Obj2Str(map.get("cl_BXComCode")));
        setState(viewHolder,mState);
        viewHolder.mTextBX.setText(ComFunc.Obj2Str(map.get("cl_BXComName")));
        viewHolder.mTextLpn.setText("车牌:"+ComFunc.Obj2Str(map.get("cl_BXCarLPN")));
        viewHolder.mTextTime.setText(ComFunc.Obj2Str(map.get("cl_CreateTime")));
        //赋予价格
        if(TextUtils.equals(mState,"1")||TextUtils.equals(mState,"2")||TextUtils.equals(mState,"7")||TextUtils.equals(mState,"3")){

            // Points come from cl_ProfitAP, with "0" when empty, e.g. "120" gives "120 积分".
            tempBunus =(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_ProfitAP")))? "0":ComFunc.Obj2Str(map.get("cl_ProfitAP"))) + " 积分";

            // A present cl_SS chooses the amount: "0" means cl_SSMoneyA, anything else
            // cl_SSMoneyB, with 0.00 for an empty amount.
            if(!TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SS")))){
                if(TextUtils.equals(ComFunc.Obj2Str(map.get("cl_SS")),"0")){
                    tempPrice = "￥ "+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SSMoneyA")))? "0.00":ComFunc.Obj2Str(map.get("cl_SSMoneyA")));
                }else{
                    tempPrice = "￥ "+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SSMoneyB")))? "0.00":ComFunc.Obj2Str(map.get("cl_SSMoneyB")));
                }
            }else{
                // With no cl_SS, one present amount is shown alone, none gives "￥ 0.00", and two
                // give just "￥ ".
                String tempPriceA = ComFunc.Obj2Str(map.get("cl_SSMoneyA"));
                String tempPriceB = ComFunc.Obj2Str(map.get("cl_SSMoneyB"));
                if(tempPriceA.isEmpty()&&tempPriceB.isEmpty()){
                    tempPrice = "￥ 0.00";
                }else if(!tempPriceA.isEmpty()&&tempPriceB.isEmpty()){
                    tempPrice = "￥ "+tempPriceA;
                }else if(tempPriceA.isEmpty()&&!tempPriceB.isEmpty()){
                    tempPrice = "￥ "+tempPriceB;
                }else {
                    tempPrice = "￥ ";
                }

            }
        }
        // Both set on every bind, so empty values overwrite old text on reused rows.
        viewHolder.mTextPrice.setText(tempPrice);
        viewHolder.mTextBonus.setText(tempBunus);

        // false keeps the first 10 characters of a value at least 10 long, e.g. "yyyy-MM-dd
        // HH:mm:ss" to "yyyy-MM-dd".
        viewHolder.mTextTakeTime.setText("投保日期:"+substring(ComFunc.Obj2Str(map.get("cl_BXStartTime")),false));
        // This row labels the name as the customer and reads cl_AUName; an empty one becomes eight
        // spaces.
        viewHolder.mTextUserName.setText("客户:"+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_AUName")))? "        ":ComFunc.Obj2Str(map.get("cl_AUName"))));



        //赋值end
        return convertView;
    }
    //加载图标
    private void  setIocn(ViewHolder viewHolder,String data){
        // The icon comes from the company code through BxComUtil, with a placeholder shown while
        // Glide loads it.
        Glide.with(mContext).load(BxComUtil.getBxComCode2Pic(data)).placeholder(R.drawable.img_rectangle_default).into(viewHolder.mImgIocn);
    }
    //加载单号状态
    private void setState(ViewHolder holder,String state){
        // "1", "2", "3", "6" and "7" each get their own drawable and "11" the expired one; any
        // other code, "8" and "10" included, stays at -1 and hides the badge.
        int position = -1;
        // Made visible before the switch because a reused row may still be hidden.
        holder.mImgState.setVisibility(View.VISIBLE);
        switch (state){
            case "1":position = 0;break;
            case "2":position = 1;break;
            case "3":position = 2;break;
            case "7":position = 4;break;
            case "6":position = 3;break;
            case "11":position = 5;break;
        }
        switch (position){
            case 0:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_1);break;
            case 1:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_2);break;
            case 2:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_3);break;
            case 4:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_7);break;
            case 3:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_6);break;
            case 5:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_exprie);break;
            // INVISIBLE rather than GONE keeps the row's layout stable.
            default:holder.mImgState.setVisibility(View.INVISIBLE);break;
        }
    }

    /**
     * true needs at least 16 characters and returns characters 5 to 15, e.g. "yyyy-MM-dd HH:mm:ss"
     * becomes "MM-dd HH:mm"; false cuts to the first 10 once the string has 10. Anything shorter
     * or empty is returned as is.
     */
    private String substring(String str, boolean isCraatTime){
        String strTime = str;
        if(isCraatTime){
            if(!TextUtils.isEmpty(str)&&str.length()>=16)
                strTime = str.substring(5,16);
        }else{
            if(!TextUtils.isEmpty(str)&&str.length()>=10)
                strTime = str.substring(0,10);
        }

        return strTime;
    }
    /**
     * Holds one row's child views so rebinding avoids lookups.
     */
    class ViewHolder{
        ImageView mImgIocn;//保险公司图标
        ImageView mImgState;//单号状态
        ImageView mImgLine;//线
        TextView mTextBX;//保险公司名称
        TextView mTextTime;//创建单号时间
        TextView mTextLpn;//车牌
        TextView mTextPrice;//保单价格
        TextView mTextBonus;//保单积分
        TextView mTextTakeTime;//投保日期
        TextView mTextUserName;//用户名称
    }
}
