/*
 * Binds product rows to list items with a selection icon. Each row is a map with title, sale and
 * market price, model, detail and an isSel flag. getView reuses item views through ViewHodler and
 * rebinds click listeners on every call, so they act on the current row. Tapping the text area
 * opens ActProductCenterDetails for the row's ProductID. Tapping the icon flips isSel in the row
 * map, reports the position to the optional listener and redraws. Because the caller's list is
 * kept by reference, selections can be read back from it or from mListData.
 */
package com.belmevik.customer.maintenanceShop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.productcenter.ActProductCenterDetails;

import java.util.List;
import java.util.Map;

/**
 * 维修厂适配器
 */
public class AdpMaintenanceShop extends BaseAdapter {
    LayoutInflater mInflater;
    Context mContext;
    SimpleTouchListener simpleTouchListener;
    /**
     * Public and shared with the caller; the icon click writes isSel into these maps.
     */
    public List<Map<String, Object>> mListData;

    /**
     * context is cast to Activity when details are opened, so it must be an Activity.
     */
    public AdpMaintenanceShop(Context context, List<Map<String, Object>> data, SimpleTouchListener simpleTouchListener) {
        this.mContext = context;
        this.mListData = data;
        this.mInflater = LayoutInflater.from(context);
        this.simpleTouchListener = simpleTouchListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData == null ? 0 : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one item's child views so recycled items skip findViewById.
     */
    class ViewHodler {
        TextView mTextProject;
        TextView mTextPrice;
        TextView mTextUnPrice;
        TextView mTextModle;
        TextView mTextDetail;
        RelativeLayout mRlay;
        ImageView mImg;
    }

    /**
     * 维修厂项目
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler hodler;
        final Map<String, Object> map = mListData.get(position);
        if (convertView == null) {
            hodler = new ViewHodler();
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.listlay_maintenance_shop_item, null);
            hodler.mTextProject = (TextView) convertView.findViewById(R.id.listlay_maintenance_shop_item_tv_project);
            hodler.mTextPrice = (TextView) convertView.findViewById(R.id.listlay_maintenance_shop_item_tv_price);
            hodler.mTextUnPrice = (TextView) convertView.findViewById(R.id.listlay_maintenance_shop_item_tv_unprice);
            hodler.mTextModle = (TextView) convertView.findViewById(R.id.listlay_maintenance_shop_item_tv_modle);
            hodler.mTextDetail = (TextView) convertView.findViewById(R.id.listlay_maintenance_shop_item_tv_detail);
            hodler.mRlay = (RelativeLayout) convertView.findViewById(R.id.listlay_maintenance_shop_item_rlay);
            hodler.mImg = (ImageView) convertView.findViewById(R.id.listlay_maintenance_shop_item_img_btn);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        //点击文字跳转商城
        hodler.mRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowSearch", false);
                bundle.putString("fromSource", "messagecenterlist");
                bundle.putString("ProductID", ComFunc.Obj2Str(map.get("ProductID")));
                bundle.putBoolean("isShowGoShop", true);
                // Opened for a result with request code 0, with this row's ProductID, isShowSearch
                // false, isShowGoShop true and fromSource messagecenterlist.
                ComActFun.nextAct4Res((Activity) mContext, ActProductCenterDetails.class, 0, bundle);

            }
        });

        //标题
        hodler.mTextProject.setText(ComFunc.Obj2Str(map.get("Title")));
        //售价
        hodler.mTextPrice.setText("￥" + ComFunc.Obj2Str(map.get("YHPrice")));
        //市场价
        hodler.mTextUnPrice.setText("￥" + ComFunc.Obj2Str(map.get("SCPrice")));
        //划掉市场价
        hodler.mTextUnPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //中间划掉
        //型号
        hodler.mTextModle.setText("规格型号:" + ComFunc.Obj2Str(map.get("Model")));
        //介绍
        hodler.mTextDetail.setText(ComFunc.Obj2Str(map.get("Detail")));
        // The cast reads isSel as a Boolean, so every row map needs that key set before it is
        // shown.
        if ((boolean) map.get("isSel")) {
            hodler.mImg.setImageResource(R.drawable.cust_repair_sel);
        } else {
            hodler.mImg.setImageResource(R.drawable.cust_repair_unsel);
        }

        /**
         *图片的点击事件
         */
        hodler.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, for example true becomes false; notifyDataSetChanged then
                // redraws the icon from the map.
                if ((boolean) map.get("isSel")) {
                    map.put("isSel", false);
                } else {
                    map.put("isSel", true);
                }
                //事件返回
                if (simpleTouchListener != null) {
                    // position is the index of the tapped row in mListData.
                    simpleTouchListener.onItemTouch(position);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
}
