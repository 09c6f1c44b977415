/*
 * Binds repair shop rows to list items showing logo, name, address, distance from the user,
 * service title, exclusive badge, star rating, score and description. The activity passes its row
 * list and the user's position when it builds the adapter. Each dial button calls the listener
 * given through setDialListener with its row position. getView reuses item views through
 * ViewHolder and resets every shown field, visibility included, on each bind, so a recycled view
 * keeps nothing from its earlier row.
 */
package com.belmevik.customer.maintenanceShop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DisUtil;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.RatingBar;

import java.util.List;
import java.util.Map;

/**
 * 维修厂列表页适配器
 */
public class AdpMaintenanceShopList extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mDataList;
    /**
     * User position for distances; when it is null the distance text is left empty.
     */
    private LatLng mLocLatLng;
    private Context context;
    private SimpleTouchListener mListener;


    /**
     * The listener receives the row index when a dial button is tapped.
     */
    public void setDialListener(SimpleTouchListener listener) {
        this.mListener = listener;
    }

    public AdpMaintenanceShopList(Context context, List<Map<String, Object>> dataList, LatLng locLatLng) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mDataList = dataList;
        this.mLocLatLng = locLatLng;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        //原理: 将每个View里面控件都储存起来, 重复利用时,直接取出用,不用再找一遍,节省了资源上的开销
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the XML layout parameters
            // apply.
            convertView = mInflater.inflate(R.layout.act_maintance_shop_item, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.act_maintance_shop_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_name);
            holder.addr = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_addr);
            holder.distance = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_distance);
            holder.dail = (ImageButton) convertView.findViewById(R.id.acc_maintance_shop_item_dail);
            holder.serviceAptTitle = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_service_apt_title);
            holder.isExclusive = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_exclusive);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.acc_maintance_shop_item_rating_bar);
            holder.score = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_score);
            holder.desc = (TextView) convertView.findViewById(R.id.acc_maintance_shop_item_desc);
            //ViewHolder包含了所有holder.*等变量
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide loads the Logo URL into the logo view, showing a placeholder until the image
        // cross-fades in.
        Map<String, Object> tempMap = mDataList.get(position);
        //logo
        Glide.with(context).load(ComFunc.Obj2Str(tempMap.get("Logo")))
                .placeholder(R.drawable.img_my_follow_title_0)
                .crossFade()
                .into(holder.logo);
        //名字
        holder.name.setText(ComFunc.Obj2Str(tempMap.get("Name")));
        //地址
        holder.addr.setText(ComFunc.Obj2Str(tempMap.get("Addr")));
        //距离
        String latStr = ComFunc.Obj2Str(tempMap.get("Lat"));
        // Shop coordinates come from Lat and Lon; when not empty, both must parse as numbers.
        String lngStr = ComFunc.Obj2Str(tempMap.get("Lon"));
        String disStr = "";
        // Distance is computed only when the shop has coordinates and the user position is known;
        // otherwise empty text clears any value left in a recycled view.
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr) && mLocLatLng != null) {
            // DistanceUtil gives the distance between the user and the shop, and
            // DisUtil.calDistance turns it into the display text.
            double dis = DistanceUtil.getDistance(mLocLatLng, new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr)));
            disStr = DisUtil.calDistance(dis);
        }
        holder.distance.setText(disStr);
        //拨打电话按钮
        holder.dail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this row's index; the activity's listener looks up the name and number in
                // its own list.
                mListener.onItemTouch(position);
            }
        });
        //标题
        String serviceAptTitle = ComFunc.Obj2Str(tempMap.get("ServiceAptitudeTitle"));
        // Hidden when empty and shown otherwise; both branches are needed because views are
        // reused.
        if (TextUtils.isEmpty(serviceAptTitle)) {
            holder.serviceAptTitle.setVisibility(View.GONE);
        } else {
            holder.serviceAptTitle.setVisibility(View.VISIBLE);
            holder.serviceAptTitle.setText(serviceAptTitle);
        }
        //独家修厂
        String excusiveStr = ComFunc.Obj2Str(tempMap.get("IsExclusive"));
        // Only the exact string 1 shows the exclusive badge.
        holder.isExclusive.setVisibility(TextUtils.equals(excusiveStr, "1") ? View.VISIBLE : View.GONE);
        //评价星级
        String levelGrade = ComFunc.Obj2Str(mDataList.get(position).get("LevelGrade"));
        // The rating bar only displays; taps do not change it.
        holder.ratingBar.setmClickable(false);
        if (!TextUtils.isEmpty(levelGrade)) {
            // The grade divided by 20 and truncated gives whole stars: 87 gives 4.35, so 4 stars,
            // and the score reads 87.0分 because the parsed float is printed.
            int num = (int) (Float.parseFloat(levelGrade) / 20);
            holder.ratingBar.setStar(num);
            holder.score.setText(Float.parseFloat(levelGrade) + "分");
        } else {
            // No grade means zero stars and 0.0分.
            holder.ratingBar.setStar(0.0f);
            holder.score.setText("0.0分");
        }
        //描述
        String remark = ComFunc.Obj2Str(mDataList.get(position).get("Remark"));
        if (!TextUtils.isEmpty(remark)) {
            holder.desc.setText(remark);
        } else {
            // Fallback description shown when Remark is empty.
            holder.desc.setText("主要以汽车保养为主,能为各种车型提供保养服务,其他维修服务也合规到位,您放心的选择...");
        }

        return convertView;
    }

    /**
     * Child views of one item, stored as that view's tag.
     */
    class ViewHolder {
        ImageView logo;
        TextView name;
        TextView addr;
        TextView distance;
        ImageButton dail;
        TextView serviceAptTitle;
        TextView isExclusive;
        RatingBar ratingBar;
        TextView score;
        TextView desc;
    }

}
