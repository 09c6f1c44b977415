/*
 * Shows a list of discount banner images handed in by the launching screen, and opens one of two
 * screens when a banner is tapped, chosen by the signed-in user's role. onCreate reads the
 * "Discounts" extra into mDiscounts, installs a title fragment whose back button goes through
 * onBackPressed, and then binds the list. The list is built only when both the ListView and the
 * extra exist. Each tapped row passes its "Content" value on as "bxCode".
 */
package com.belmevik.userapp.homeMore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class ActInsuranceDiscount extends BaseActivity {

    private List<Map<String, Object>> mDiscounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_insurance_discount);

        // The intent must be read before setList, because setList returns early while mDiscounts
        // is still null.
        reveIntent();
        setFragTitle();
        setList();
    }

    private void reveIntent() {
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // If the intent has no extras, mDiscounts stays null and the list is left without an
            // adapter.
            mDiscounts = (List<Map<String, Object>>) extras.getSerializable("Discounts");
        }
    }

    private void setFragTitle() {
        FragTitle title = FragTitle.newInstance("保险优惠");
        title.setLeft(true,"",R.drawable.nav_back);
        title.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
        ComFunc.setupFragment(this, R.id.act_insurance_discount_title, title);
    }

    private void setList() {
        ListView mList = (ListView) findViewById(R.id.act_insurance_discount_lv);
        // With no data or no ListView in the layout, the screen shows only its title.
        if(mList == null || mDiscounts == null)return;
        DiscountAdapter adapter = new DiscountAdapter(this,mDiscounts);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The position indexes mDiscounts directly, which matches the adapter because both
                // use the same list.
                bundle.putString("bxCode",ComFunc.Obj2Str(mDiscounts.get(position).get("Content")));
                // An empty role or the role "cz" goes to ActCustInsuCheck2 with only bxCode; any
                // other role goes to ActPreInsu with the extra countType, state and fromSource
                // flags.
                if(TextUtils.isEmpty(GlobalData.getUserData("Roles")) || TextUtils.equals(GlobalData.getUserData("Roles"),"cz")){
                    ComActFun.nextAct4Flag(ActInsuranceDiscount.this, ActCustInsuCheck2.class,bundle,null);
                }else {
                    bundle.putInt("countType",1);
                    bundle.putInt("state",0);
                    bundle.putString("fromSource","Discount");
                    ComActFun.nextAct4Flag(ActInsuranceDiscount.this,ActPreInsu.class,bundle,null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving goes through ComActFun.backAct4Flag, so the hardware back key and the title back
        // button take the same path.
        ComActFun.backAct4Flag(this);
    }

    public static class DiscountViewHolder {
        ImageView mImg;
    }

    /**
     * The layout is inflated and the holder is built by HolderAdapter's hooks, so this class
     * supplies only the row layout, the view lookup and the image binding.
     */
    class DiscountAdapter extends HolderAdapter<Map<String,Object>,DiscountViewHolder> {

        public DiscountAdapter(Context context, List listData) {
            super(context, listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            return this.inflate(R.layout.listlay_cust_main_discount_item);
        }

        @Override
        public DiscountViewHolder buildHolder(View convertView,Map<String,Object> stringObjectMap,int position) {
            DiscountViewHolder holder = new DiscountViewHolder();
            holder.mImg = (ImageView) convertView.findViewById(R.id.listlay_cust_main_discount_item_img);
            // The cast assumes the image's parent in the row layout is a LinearLayout; any other
            // parent would throw ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mImg.getLayoutParams();
            DisplayMetrics dm = ActInsuranceDiscount.this.getResources().getDisplayMetrics();
            // The height keeps the banner at about a 4:15 ratio of screen width, with the division
            // done first: a 1080 px wide screen gives 1080/15 = 72, times 4 = 288 px.
            params.height = dm.widthPixels/15*4;
            holder.mImg.setLayoutParams(params);
            return holder;
        }

        @Override
        public void bindViewDatas(DiscountViewHolder holder, Map<String,Object> stringObjectMap, int position) {
            String url = ComFunc.Obj2Str(stringObjectMap.get("Url"));
            // An empty or missing "Url" takes the else branch instead of starting a load.
            if(!url.isEmpty()){
                Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.mImg);
            }else {
                // Row views are recycled, so a reused row must have its pending Glide request
                // cleared and its image removed, or it would keep showing the previous row's
                // banner.
                Glide.clear(holder.mImg);
                holder.mImg.setImageDrawable(null);
            }
        }
    }

}
