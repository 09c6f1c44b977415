/*
 * Binds a list of map rows to three row layouts, chosen by each row's "ACT_TYPE" value: a two-text
 * detail row, a plain index row and a shop row. getView inflates a view and tags it with a holder
 * only when no recycled view is passed in, then binds the row by its type. Detail rows go through
 * setText, which reads the keys "title", "value", "colour", "drawble", "hight" and "key". Shop
 * rows show the garage name, address, logo and phone. The types of neighbouring rows and the list
 * size decide when a divider line is shown.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DisplayUtil;
import com.belmevik.general.RoundedCornersTransformation;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpSalesClaimCentreDetails extends BaseAdapter
{
    /**
     * Backing rows, kept by reference to the caller's list. A null list gives an empty adapter.
     */
    public List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
    Context mContext;
    /**
     * Screen metrics taken once in the constructor; setText uses their density to turn the row
     * height from the data into pixels.
     */
    DisplayMetrics dm;
    /**
     * Keeps the given list by reference and stores lat and lng in LAT and LNG. It takes the
     * inflater and the display metrics from the context once.
     */
    public AdpSalesClaimCentreDetails(Context context, List<Map<String, Object>> inData,String lat, String lng)
    {
        super();
        mDataList = inData;
        mInflater = LayoutInflater.from(context);
        this.mContext=context;
        LAT=lat;
        LNG=lng;
        dm= context.getResources().getDisplayMetrics();
    }

   /**
    * View type ids returned by getItemViewType. They must stay between 0 and TYPE_COUNT - 1,
    * because the list view indexes its recycling pools by them.
    */
   public static final int TYPE_CONTEXT = 0;
    public static final int TYPE_INDEX= 1;
    public static final int TYPE_MAINTENCE= 2;
    public static final int TYPE_COUNT = 3;
    String LAT = "";
    String LNG = "";

    @Override
    public int getCount()
    {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the row's "ACT_TYPE" entry to a view type; for example, a row with ACT_TYPE 2 is
        // drawn as a shop row. A null list reports the index type.
        return mDataList == null ? TYPE_INDEX : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderContext holder1;
        ViewHolderIndex holder2;
        ViewHolderMaintence holder3;
        // A recycled view comes from the pool for the same type, so the tag cast in the else
        // branch matches the holder created for this type.
        int type = getItemViewType(position);
        if (v == null) {
            switch (type) {
                case TYPE_CONTEXT:
                    holder1 = new ViewHolderContext();
                    v = mInflater.inflate(R.layout.listlay_text_left_also_right_item, null);
                    holder1.mTvLeft = (TextView) v.findViewById(R.id.listlay_text_left_also_right_item_tv_left);
                    holder1.mTvRight = (TextView) v.findViewById(R.id.listlay_text_left_also_right_item_tv_right);
                    holder1.mImgLine = (ImageView) v.findViewById(R.id.listlay_text_left_also_right_item_img_line);
                    holder1.mRlay = (RelativeLayout) v.findViewById(R.id.listlay_text_left_also_right_item_rlay);
                    v.setTag(holder1);
                    break;
                case TYPE_INDEX:
                    holder2 = new ViewHolderIndex();
                    // Index rows bind no data; the holder only gives the view its tag.
                    v = mInflater.inflate(R.layout.listlay_minestate_index, null);
                    v.setTag(holder2);
                    break;
                case TYPE_MAINTENCE:
                    holder3 = new ViewHolderMaintence();
                    v = mInflater.inflate(R.layout.listlay_sales_centre_details_maintence_item, null);
                    holder3.mTvName = (TextView) v.findViewById(R.id.listlay_sales_centre_details_maintence_item_tv_name);
                    holder3.mTvdistance = (TextView) v.findViewById(R.id.listlay_sales_centre_details_maintence_item_tv_distance);
                    holder3.mTvAddres = (TextView) v.findViewById(R.id.listlay_cust_main_home_shop_title);
                    holder3.mImg = (ImageView) v.findViewById(R.id.listlay_cust_main_home_shop_img);
                    holder3.mImgLine = (ImageView) v.findViewById(R.id.listlay_sales_centre_details_maintence_item_img_line0);
                    v.setTag(holder3);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_CONTEXT:
                    holder1 = (ViewHolderContext) v.getTag();
                    break;
                case TYPE_INDEX:
                    holder2 = (ViewHolderIndex) v.getTag();
                    break;
                case TYPE_MAINTENCE:
                    holder3 = (ViewHolderMaintence) v.getTag();
                    break;
            }
        }

        // Binding runs on every call, for new and recycled views alike, so each visible property
        // must be set here and not only when the view is inflated.
        switch (type) {
            case TYPE_CONTEXT:
                setText((ViewHolderContext)v.getTag(),position);
                break;
            case TYPE_INDEX:

                break;
            case TYPE_MAINTENCE:
                ViewHolderMaintence h=(ViewHolderMaintence)v.getTag();
                h.mTvName.setText(ComFunc.Obj2Str(mDataList.get(position).get("GarageName")));
                h.mTvAddres.setText(ComFunc.Obj2Str(mDataList.get(position).get("GarageAddr")));
                Glide.with(mContext).load(ComFunc.Obj2Str(mDataList.get(position).get("Logo"))).bitmapTransform(new RoundedCornersTransformation(mContext,20)).placeholder(R.drawable.img_rectangle_default).into(h.mImg);
                // The last row hides its divider. The else branch shows it again, because a
                // recycled view may have hidden it.
                if (position == mDataList.size()-1) {
                    h.mImgLine.setVisibility(View.GONE);
                }else{
                    h.mImgLine.setVisibility(View.VISIBLE);
                }
                // The dial icon needs explicit bounds, because setCompoundDrawables, unlike its
                // WithIntrinsicBounds variant, draws nothing without them.
                Drawable nav_up=mContext.getResources().getDrawable(R.drawable.dail);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                h.mTvdistance.setText(ComFunc.Obj2Str(mDataList.get(position).get("GarageTel")));
                h.mTvdistance.setCompoundDrawables(null, null, nav_up, null);
                h.mTvdistance.setCompoundDrawablePadding(10);
                // A new listener is set on every bind, so a recycled view opens the phone dialog
                // for the row it now shows, with that row's number and name.
                h.mTvdistance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ComFunc.showTelDialog(mContext,ComFunc.Obj2Str(mDataList.get(position).get("GarageTel")),ComFunc.Obj2Str(mDataList.get(position).get("GarageName")));
                    }
                });
                break;
        }
        return v;
    }

    class ViewHolderContext {
        TextView mTvLeft;
        TextView mTvRight;
        ImageView mImgLine;
        RelativeLayout mRlay;
    }
    class ViewHolderIndex {
        View view;
    }

    class ViewHolderMaintence {
        TextView mTvName;
        TextView mTvdistance;
        ImageView mImg;
        TextView mTvAddres;
        ImageView mImgLine;
    }
    /**
     * Binds a detail row from its map. Both text colours are first reset to light black, and then
     * the "colour" entry may override them: "all" tints both texts, "left" or "right" tints one,
     * "red" turns the right text red, and any other value keeps the reset colours.
     */
    private void setText(ViewHolderContext holder,int position) {
        Map<String, Object> tempMap=mDataList.get(position);
        // The row's minimum height comes from the "hight" entry in dp, converted to pixels with
        // the screen density.
        holder.mRlay.setMinimumHeight(DisplayUtil.dip2px(ComFunc.Obj2Int(ComFunc.Obj2Str(tempMap.get("hight"))), dm.density));
        holder.mTvLeft.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
        holder.mTvRight.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
        // An "AutoNO" row shows its divider when another row follows that is not an index row;
        // otherwise it hides it. Every other key hides it.
        if (ComFunc.Obj2Str(tempMap.get("key")).equals("AutoNO")) {
            if ((position + 1) < mDataList.size() && getItemViewType(position + 1) != TYPE_INDEX) {
                holder.mImgLine.setVisibility(View.VISIBLE);
            } else {
                holder.mImgLine.setVisibility(View.GONE);
            }
        }else{
            holder.mImgLine.setVisibility(View.GONE);
        }
        // This check runs after the "key" check, so a row titled "推荐维修厂" overrides it: its divider
        // is shown unless it is the last row.
        if (ComFunc.Obj2Str(tempMap.get("title")).equals("推荐维修厂")) {
            if (position != mDataList.size() - 1) {
                holder.mImgLine.setVisibility(View.VISIBLE);
            } else {
                holder.mImgLine.setVisibility(View.GONE);

            }
        }
        switch(ComFunc.Obj2Str(tempMap.get("colour"))){
            case "all":
                holder.mTvLeft.setTextColor(mContext.getResources().getColor(R.color.color_active));
                holder.mTvRight.setTextColor(mContext.getResources().getColor(R.color.color_active));

                break;
            case "right":
                holder.mTvRight.setTextColor(mContext.getResources().getColor(R.color.color_active));
                break;
            case "left":
                holder.mTvLeft.setTextColor(mContext.getResources().getColor(R.color.color_active));
                break;
            case "red":
                holder.mTvRight.setTextColor(mContext.getResources().getColor(R.color.color_red));
                break;
        }

        holder.mTvLeft.setText(ComFunc.Obj2Str(tempMap.get("title")));
        // The "drawble" entry holds a drawable resource id, or "0" for none. The else branch
        // clears any icon left over from a recycled row.
        if (!ComFunc.Obj2Str(tempMap.get("drawble")).equals("0")) {
            Drawable nav_up=mContext.getResources().getDrawable(ComFunc.Obj2Int(tempMap.get("drawble")));
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            holder.mTvRight.setText(ComFunc.Obj2Str(tempMap.get("value")));
            holder.mTvRight.setCompoundDrawables(null, null, nav_up, null);
            holder.mTvRight.setCompoundDrawablePadding(10);
        } else {
            holder.mTvRight.setText(ComFunc.Obj2Str(tempMap.get("value")));
            holder.mTvRight.setCompoundDrawables(null, null, null ,null);
        }
    }
}
