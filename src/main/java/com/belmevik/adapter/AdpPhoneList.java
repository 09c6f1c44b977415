/*
 * Shows a contact list that mixes two row kinds: header rows showing a "pinyin" value and contact
 * rows with logo, name, account and an invite button. An entry counts as a header when its
 * "number" is empty, and getViewTypeCount tells the list there are two kinds, so it only hands
 * back a recycled row of the same kind. Contact rows take their button's look and click handling
 * from the "Login" and "send" keys, with one listener supplied by the caller.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：电话列表适配器
 */

public class AdpPhoneList extends BaseAdapter {

    LayoutInflater mInflater ;
    List<Map<String,Object>> mDataList = null;
    Context mContext;
    /**
     * One listener is shared by every invite button; it is attached only to rows still open for
     * invitation.
     */
    View.OnClickListener mListener;//用于邀请按钮
    final int TYPE_INDEX = 0;//索引栏
    final int TYPE_CONTENT = 1;//内容栏
    final int TYPE_COUNT = 2;//总类型个数

    public AdpPhoneList(Context context, List<Map<String,Object>> dataList,View.OnClickListener regListener){
        mDataList = dataList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListener = regListener;
    }
    @Override
    public int getItemViewType(int position){
        // An empty "number" marks a header row, anything else a contact; a null list also answers
        // TYPE_INDEX.
        return mDataList != null ? ComFunc.Obj2Str(mDataList.get(position).get("number")).isEmpty() ? TYPE_INDEX : TYPE_CONTENT : TYPE_INDEX;
    }

    @Override
    public int getViewTypeCount(){
        // Must stay equal to the number of distinct values getItemViewType returns, here 2.
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields an empty map instead of null.
        return mDataList == null ? new HashMap<String,Object>() : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type){
            case TYPE_INDEX:
                // Header rows are plain TextViews built in code, so the recycled view itself is
                // the TextView and only its text needs updating.
                if(convertView == null){
                    TextView tv = new TextView(mContext);
                    tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
                    tv.setText(ComFunc.Obj2Str(mDataList.get(position).get("pinyin")));

                    float wight = mContext.getResources().getDisplayMetrics().density;
                    // 20dp converted to pixels and rounded; at density 2.0 that is 40.5, which
                    // truncates to 40 px, used for both height and left padding.
                    int len = (int)(wight*20 +0.5);
                    tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, len));
                    tv.setPadding(len,0,0,0);
                    convertView = tv;
                }
                else {
                    TextView tv = (TextView) convertView;
                    tv.setText(ComFunc.Obj2Str(mDataList.get(position).get("pinyin")));
                }
                break;
            case TYPE_CONTENT:
               // Contact rows inflate a layout once and keep their views in a holder stored in the
               // tag.
               ViewHolder holder = null;
                if(convertView == null){
                    convertView = mInflater.inflate(R.layout.listlay_phone_list,parent,false);
                    convertView.setId(position);
                    holder = new ViewHolder();
                    holder.imgLogo = (ImageView) convertView.findViewById(R.id.listlay_phone_list_img);
                    holder.tvName = (TextView) convertView.findViewById(R.id.listlay_phone_list_name);
                    holder.tvMark = (TextView) convertView.findViewById(R.id.listlay_phone_list_mark);
                    holder.btnReg = (Button) convertView.findViewById(R.id.listlay_phone_list_btn);
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }
                setupView(holder,position);
                break;
            default:break;
        }
        return convertView;
    }
    private void setupView(ViewHolder holder,int position){
        Map<String,Object> singleMap = mDataList.get(position);
        //logo
        if(ComFunc.Obj2Str(singleMap.get("Logo")).isEmpty()){
            Glide.with(mContext).load(R.drawable.img_default).into(holder.imgLogo);
        }
        else {
            Glide.with(mContext).load(ComFunc.Obj2Str(singleMap.get("Logo"))).into(holder.imgLogo);
        }
        //name
        holder.tvName.setText(ComFunc.Obj2Str(singleMap.get("name")));
        //mark
        String login = ComFunc.Obj2Str(singleMap.get("Login"));
        // Without a "Login" value the account line is removed with GONE; with one it reads "车盟账号："
        // plus the account.
        if(login.isEmpty()){
            holder.tvMark.setVisibility(View.GONE);
        }
        else {
            holder.tvMark.setVisibility(View.VISIBLE);
            holder.tvMark.setText("车盟账号：" + login);
        }
        //button
        holder.btnReg.setId(position);
        // Unregistered and not yet invited gives a green "邀请" button with the listener; a
        // non-empty "send" gives grey "已邀请"; a "Login" value gives grey "已注册". Both grey states
        // remove the listener so taps do nothing.
        if(login.isEmpty()){
            if(ComFunc.Obj2Str(singleMap.get("send")).isEmpty()){
                holder.btnReg.setOnClickListener(mListener);
                holder.btnReg.setText("邀请");
                holder.btnReg.setBackgroundResource(R.drawable.shape_green_round_rectangle);
            }
            else{
                holder.btnReg.setOnClickListener(null);
                holder.btnReg.setText("已邀请");
                holder.btnReg.setBackgroundResource(R.drawable.shape_grey_round_rectangle);
            }
        }
        else{
            holder.btnReg.setOnClickListener(null);
            holder.btnReg.setText("已注册");
            holder.btnReg.setBackgroundResource(R.drawable.shape_grey_round_rectangle);
        }
    }
    
    class ViewHolder{
        ImageView imgLogo;
        TextView tvName;
        TextView tvMark;
        Button btnReg;
    }
}
