/*
 * Shows rows of insurance entries, each a string-keyed map. getView builds or reuses a row with a
 * ViewHolder kept in the view's tag, then reads fixed keys from the map at that position to fill
 * the company icon, state badge, company name, plate, creation time, price, start date and an
 * agent name. The state string decides both which badge drawable appears and whether any price is
 * shown. The list is kept as the reference passed in, so the adapter shows whatever that list
 * holds when rows are drawn.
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

public class AdpNewCustInsuList extends BaseAdapter {

    /**
     * Kept as passed; when null, getCount reports zero rows, so the list asks getView for no rows.
     */
    private List<Map<String,Object>> mDataList = null;
    private Context mContext;
    LayoutInflater mInflater ;

    public AdpNewCustInsuList(Context context, List<Map<String,Object>> dataList){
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
        // The position doubles as the row id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and findViewById run only for a new row; a recycled row gets its views back
        // from the holder stored in its tag by setTag below.
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row its layout params while leaving
            // attachment to the list itself.
            convertView = mInflater.inflate(R.layout.listlay_new_cust_insu_item,parent,false);
            viewHolder.mImgIocn = (ImageView) convertView.findViewById(R.id.listlay_my_order_item_img_icon);
            viewHolder.mImgState = (ImageView) convertView.findViewById(R.id.listlay_new_cust_insu_item_img_state);
            viewHolder.mTextBX = (TextView) convertView.findViewById(R.id.listlay_new_cust_insu_item_tv_bx);
            viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.listlay_new_cust_insu_item_tv_time);
            viewHolder.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_new_cust_insu_item_tv_price);
            viewHolder.mTextLpn = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_name);
            viewHolder.mTextTakeTime = (TextView) convertView.findViewById(R.id.listlay_new_cust_insu_item_tv_take_time);
            viewHolder.mTextUserName = (TextView) convertView.findViewById(R.id.listlay_new_cust_insu_item_tv_user);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //初始化
        Map<String,Object> map = mDataList.get(position);
        // Read once and used twice: for the badge in setState and for the price rule below.
        String mState = ComFunc.Obj2Str(map.get("cl_State"));
        String tempPrice = "";
        //赋值
        setIocn(viewHolder,ComFunc.Obj2Str(map.get("cl_BXComCode")));
        setState(viewHolder,mState);
        viewHolder.mTextBX.setText(ComFunc.Obj2Str(map.get("cl_BXComName")));
        viewHolder.mTextLpn.setText("车牌:"+ComFunc.Obj2Str(map.get("cl_BXCarLPN")));
        viewHolder.mTextTime.setText(ComFunc.Obj2Str(map.get("cl_CreateTime")));
        //赋予价格
        if(TextUtils.equals(mState,"1")||TextUtils.equals(mState,"2")||TextUtils.equals(mState,"7")){
            // When cl_SS is present, "0" picks cl_SSMoneyA and any other value picks cl_SSMoneyB,
            // and an empty amount shows as 0.00; e.g. cl_SS "0" with cl_SSMoneyA "350" gives "￥
            // 350".
            if(!TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SS")))){
                if(TextUtils.equals(ComFunc.Obj2Str(map.get("cl_SS")),"0")){
                    tempPrice = "￥ "+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SSMoneyA")))? "0.00":ComFunc.Obj2Str(map.get("cl_SSMoneyA")));
                }else{
                    tempPrice = "￥ "+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_SSMoneyB")))? "0.00":ComFunc.Obj2Str(map.get("cl_SSMoneyB")));
                }
            }else{
                // Without cl_SS, a single non-empty amount is shown, both empty give "￥ 0.00", and
                // both present give only the currency sign "￥ ".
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
        // Set on every pass, even when empty, so a reused row never keeps another entry's price.
        viewHolder.mTextPrice.setText(tempPrice);

        // With false, values of 10 or more characters are cut to their first 10, e.g. "yyyy-MM-dd
        // HH:mm:ss" becomes "yyyy-MM-dd"; shorter values pass unchanged.
        viewHolder.mTextTakeTime.setText("投保日期:"+substring(ComFunc.Obj2Str(map.get("cl_BXStartTime")),false));
        // An empty name is shown as eight spaces after the label.
        viewHolder.mTextUserName.setText("车管家:"+(TextUtils.isEmpty(ComFunc.Obj2Str(map.get("cl_PUName")))? "        ":ComFunc.Obj2Str(map.get("cl_PUName"))));



        //赋值end
        return convertView;
    }
    //加载图标
    private void  setIocn(ViewHolder viewHolder,String data){
        // BxComUtil resolves the image from the company code; Glide shows the placeholder until it
        // loads and replaces any earlier request bound to the same ImageView.
        Glide.with(mContext).load(BxComUtil.getBxComCode2Pic(data)).placeholder(R.drawable.img_rectangle_default).into(viewHolder.mImgIocn);
    }
    //加载单号状态
    private void setState(ViewHolder holder,String state){
        // The state maps to an index and the index to a drawable: "1", "2" and "3" get their own
        // images, "6", "7", "8" and "10" all share state_6, "11" shows the expired image, and any
        // other code leaves -1 and hides the badge.
        int position = -1;
        // Reset to visible first because a recycled row may have been hidden by an earlier unknown
        // state.
        holder.mImgState.setVisibility(View.VISIBLE);
        switch (state){
            case "1":position = 0;break;
            case "2":position = 1;break;
            case "3":position = 2;break;
            case "7":position = 4;break;
            case "10":position = 6;break;
            case "8":position = 5;break;
            case "6":position = 3;break;
            case "11":position = 7;break;
        }
        switch (position){
            case 0:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_1);break;
            case 1:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_2);break;
            case 2:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_3);break;
            case 3:
            case 4:
            case 5:
            case 6:
                holder.mImgState.setImageResource(R.drawable.preinsu_img_state_6);break;
            case 7:holder.mImgState.setImageResource(R.drawable.preinsu_img_state_exprie);break;
            // INVISIBLE keeps the badge's space, so the row layout does not shift.
            default:holder.mImgState.setVisibility(View.INVISIBLE);break;
        }
    }

    /**
     * With isCraatTime true the string must have at least 16 characters yet still yields the first
     * 10; with false, 10 are enough. Empty or shorter input comes back unchanged.
     */
    private String substring(String str, boolean isCraatTime){
        String strTime = str;
        if(isCraatTime){
            if(!TextUtils.isEmpty(str)&&str.length()>=16)
                strTime = str.substring(0,10);
        }else{
            if(!TextUtils.isEmpty(str)&&str.length()>=10)
                strTime = str.substring(0,10);
        }

        return strTime;
    }
    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    class ViewHolder{
        ImageView mImgIocn;//保险公司图标
        ImageView mImgState;//单号状态
        TextView mTextBX;//保险公司名称
        TextView mTextTime;//创建单号时间
        TextView mTextLpn;//车牌
        TextView mTextPrice;//保单价格
        TextView mTextTakeTime;//投保日期
        TextView mTextUserName;//用户名称
    }
}
