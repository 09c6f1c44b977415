/*
 * Displays read-only claim rows. Each map's accident time, owner name, location, status, feedback
 * and amount are formatted into text views, and a phone icon opens a call dialog for that row's
 * owner. Numeric status codes are mapped to Chinese labels and a text color, and a divider image
 * is hidden on the last row. Views are reused through a ViewHolder stored in the row tag.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpSalesClaimCentre  extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<Map<String,Object>> mDataList;

    public AdpSalesClaimCentre( Context mContext,List<Map<String,Object>> mList) {
        this.mContext = mContext;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList=mList;
    }

    @Override
    public int getCount() {
        return (mDataList==null)?0:mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a fresh empty map instead of null.
        return (mDataList==null)? new HashMap<String,Object>() : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {
        View view=convertView;
        final Map<String,Object> map = mDataList.get(position);
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.listlay_sales_claim_centre_item, null);
            holder = new ViewHolder();

            holder.tvTime=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_time);
            holder.tvName=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_name);
            holder.tvAddres=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_addrs);
            holder.tvState=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_state);
            holder.tvOpinion=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_opinion);
            holder.tvPrice=(TextView) view.findViewById(R.id.listlay_sales_claim_centre_item_tv_price);
            holder.ibTel=(ImageView) view.findViewById(R.id.listlay_sales_claim_centre_item_ibtn_tel);
            holder.mImg = (ImageView) view.findViewById(R.id.listlay_sales_claim_centre_item_img_line1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only the final row hides the divider. It is shown again for other rows because a
        // recycled view may come from the last position.
        if(position==mDataList.size()-1){
            holder.mImg.setVisibility(View.GONE);
        }else{
            holder.mImg.setVisibility(View.VISIBLE);
        }

        String sTime=ComFunc.Obj2Str(map.get("AccTime")) ;
        String sName=ComFunc.Obj2Str(map.get("AUName")) ;
        String sAddres=ComFunc.Obj2Str(map.get("AccAddress"));
        String sState=ComFunc.Obj2Str(map.get("State")) ;
        String sOpinion=ComFunc.Obj2Str(map.get("Feedback"));
        String sPrice=ComFunc.Obj2Str(map.get("Money"));
        // Red is set on every bind so that a recycled row that last showed state 7 does not keep
        // the inactive color; only state 7 overrides it.
        holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_red));
        // Codes 3 to 8 have labels. Any other value, including an empty string, shows 暂无.
        switch (sState){
            case "3":
                sState="待接收";
                break;
            case "4":
                sState="待定损";
                break;
            case "5":
                sState="已拒绝";
                break;
            case "6":
                sState="定损完成";
                break;
            case "7":
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
                sState="已评价";
                break;
            case "8":
                sState="未定损";
                break;
            default:
                sState="暂无";
                break;
        }

        // Empty time, name and address show 暂无, while empty feedback and amount leave only the
        // label.
        holder.tvTime.setText(sTime.isEmpty()?"暂无":sTime);
        holder.tvName.setText("车主姓名:"+(sName.isEmpty()?"暂无":sName));
        holder.tvAddres.setText("事故地点:"+(sAddres.isEmpty()?"暂无":sAddres));
        holder.tvState.setText(sState);
        holder.tvOpinion.setText("事故意见:"+(sOpinion.isEmpty()?"":sOpinion));
        holder.tvPrice.setText("定损金额:"+(sPrice.isEmpty()?"":sPrice));

        // The listener captures this binding's map and name, so a recycled row dials the number
        // for the position it was last bound to.
        holder.ibTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComFunc.showTelDialog(mContext , ComFunc.Obj2Str(map.get("AUTel")),sName);
            }
        });
        return view;
    }



    class ViewHolder
    {
        TextView tvTime,tvName,tvAddres,tvState,tvOpinion,tvPrice;
        ImageView ibTel ,mImg;
    }
}
