/*
 * Binds the order summary list, one fixed row layout per order map. getView builds or reuses a
 * tagged holder, then fills in the time, code, amounts, customer, status, coupon mark and type
 * icon from the row's keys. A single view type means any recycled view fits any row.
 */
package com.belmevik.userapp.myorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpMyOrderList extends BaseAdapter {
    List<Map<String,Object>> mDate;
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Indexed by the order's "State" value, so that value must be 0–10; index 4 here reads "已评价".
     */
    private String[] orderState = {"", "已预约", "已支付", "已预约",
            "已评价", "注销", "售后", "已退货", "退货完成", "完成", "过期"};
    public AdpMyOrderList(List<Map<String,Object>> mDate,Context mContext ){
        this.mDate = mDate;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }
    public int getCount() {

        return  mDate==null?0:mDate.size();
    }

    public Object getItem(int position) {
        // With no list this returns the Integer 0 rather than null.
        return mDate==null?0:mDate.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listlay_my_order_item,parent,false);
            viewHolder.mTextTitle = (TextView) convertView.findViewById(R.id.listlay_new_preinsu_item_tv_bx);
            viewHolder.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_price);
            viewHolder.mTextState = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_state);

            viewHolder.mTextTimeT = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_top_time);
            viewHolder.mTextTimeB = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_bottom_time);
            viewHolder.mTextName = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_name);
            viewHolder.mTextPlay = (TextView) convertView.findViewById(R.id.listlay_my_order_item_tv_play);
            viewHolder.mImgIocn = (ImageView) convertView.findViewById(R.id.listlay_my_order_item_img_icon);
            viewHolder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_my_order_item_img_line);
            viewHolder.mImgTicket = (ImageView) convertView.findViewById(R.id.listlay_my_order_img_ticket);//优惠券
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String,Object> map = mDate.get(position);
        // The divider is hidden only under the last row and shown under every other row, including
        // recycled ones.
        if (position==mDate.size()-1){
            viewHolder.mImgLine.setVisibility(View.GONE);
        }else{
            viewHolder.mImgLine.setVisibility(View.VISIBLE);
        }
        String tempTime = ComFunc.Obj2Str(map.get("CreateTime"));
        String tempTimeT = tempTime;
        String tempTimeB = "";
        // A time containing "-" is split into a "MM-dd" top line and an "HH:mm" bottom line. Any
        // other value is shown whole on top with an empty bottom line.
        if (!TextUtils.isEmpty(tempTime) && tempTime.contains("-")) {
            tempTimeT = DateUtil.getDateFormat(tempTime, "MM-dd");
            tempTimeB = DateUtil.getDateFormat(tempTime, "HH:mm");

        }
        viewHolder.mTextTimeT.setText(tempTimeT);
        viewHolder.mTextTimeB.setText(tempTimeB);
        viewHolder.mTextTitle.setText(ComFunc.Obj2Str(map.get("Code")));
        viewHolder.mTextPrice.setText("￥"+ComFunc.Obj2Str(map.get("Money")));
        // "State" goes through a string before the int conversion; for example "2" shows "已支付".
        viewHolder.mTextState.setText(orderState[ComFunc.Obj2Int(ComFunc.Obj2Str(map.get("State")))]);
        viewHolder.mTextName.setText("客户:"+ComFunc.Obj2Str(map.get("AuName")));
        viewHolder.mTextPlay.setText("支付:"+ComFunc.Obj2Str(map.get("PayMoney")));
        // Only "IsCou" equal to "1" shows the coupon image. Resource 0 clears it so that a
        // recycled row does not keep the mark.
        if(TextUtils.equals("1", ComFunc.Obj2Str(map.get("IsCou")))){
            viewHolder.mImgTicket.setImageResource(R.drawable.my_order_car_ticke_img);
        }else{
            viewHolder.mImgTicket.setImageResource(0);

        }
        setImg(viewHolder, ComFunc.Obj2Str(map.get("Type")));
        return convertView;
    }

    class ViewHolder {
        TextView mTextTitle;
        TextView mTextPrice;
        TextView mTextState;

        TextView mTextTimeT;
        TextView mTextTimeB;
        TextView mTextName;
        TextView mTextPlay;

        ImageView mImgIocn;
        ImageView mImgLine;
        ImageView mImgTicket;

    }

    /**
     * 设置图片
     */
    private void setImg(ViewHolder viewHolder, String name){
        // Types "1" and "2" get distinct icons, while "3" and every other value share the
        // accessories icon.
        switch (name){
            case "1"://保养
                viewHolder.mImgIocn.setImageResource(R.drawable.cust_order_maintain);
                break;
            case "2"://事故
                viewHolder.mImgIocn.setImageResource(R.drawable.cust_order_accident);
                break;
            case "3"://带卜
                viewHolder.mImgIocn.setImageResource(R.drawable.cust_order_accessories);
                break;
            default://其他
                viewHolder.mImgIocn.setImageResource(R.drawable.cust_order_accessories);
                break;
        }
    }
}
