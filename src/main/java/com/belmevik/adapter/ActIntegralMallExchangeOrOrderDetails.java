/*
 * Feeds a ListView with rows described by a list of maps, where each map's "ACT_TYPE" value picks
 * one of four row layouts. getItemViewType reads that value, and getView inflates the matching
 * layout only when no recycled view is passed in, keeping the looked-up child views in a holder
 * stored as the view's tag. Address rows are then bound on every call from the map's "title",
 * "isShow", "state", "context" and "addr" entries, while line rows show a fixed layout. The data
 * list is held by reference, so callers change rows by editing that list and then notifying the
 * adapter.
 */
package com.belmevik.adapter;

import android.content.Context;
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
import com.belmevik.comlib.DisplayUtil;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class ActIntegralMallExchangeOrOrderDetails extends BaseAdapter {

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_BODY = 1;
	public static final int TYPE_LINE = 2;
    public static final int TYPE_ADDR = 3;
    /**
     * Derived from the highest type, giving 4. ListView requires every value returned by
     * getItemViewType to be below it, so each "ACT_TYPE" must lie in 0 to 3, and a type added
     * after TYPE_ADDR needs this line changed.
     */
    public static final int TYPE_COUNT = TYPE_ADDR + 1;




    /**
     * Public and shared with the caller rather than copied, so edits made outside appear once the
     * list is refreshed.
     */
    public List<Map<String, Object>> mDataList;
    private LayoutInflater mInflater;
    Context mContext;
    SimpleEditCallBack mSimpleEditCallBack = null;

    public ActIntegralMallExchangeOrOrderDetails(Context context, List<Map<String, Object>> dataList, SimpleEditCallBack simpleEditCallBack) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
        mSimpleEditCallBack = simpleEditCallBack;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never asks getView or getItemViewType for
        // a position in that case.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Obj2Int converts whatever object is stored under "ACT_TYPE". The result picks both the
        // layout and the holder class that getView casts to, so it has to be one of the TYPE_
        // constants. The null branch is only a fallback, since getCount is zero then.
        return mDataList == null ? TYPE_BODY : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView1 = convertView;
        // The row map is read only by the address branch below.
        Map<String, Object> map = mDataList.get(position);
        // The type comes from the same method the ListView uses to sort recycled views, so a
        // non-null convertView here was built by the same branch, and the getTag casts below match
        // it.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                ViewHolderTitle viewHolderTitle;
                if (convertView1 == null) {
                    viewHolderTitle = new ViewHolderTitle();
                    // Inflating with a null parent drops the layout_ attributes of the layout's
                    // root element.
                    convertView1 = mInflater.inflate(R.layout.listlay_integral_mall_exchange_item, null);
                    viewHolderTitle.mTvTitle = (TextView) convertView1.findViewById(R.id.act_integral_mall_exchange_or_order_details_tv_name);
                    viewHolderTitle.mTvIntegarl = (TextView) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_tv_integral);
                    viewHolderTitle.mImgIcon = (ImageView) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_img_icon);
                    viewHolderTitle.mRlay = (RelativeLayout) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_rlay);
                    viewHolderTitle.mImgNext = (ImageView) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_img_next);
                    viewHolderTitle.mTvLeft = (TextView) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_tv_left);
                    viewHolderTitle.mTvValue = (TextView) convertView1.findViewById(R.id.listlay_integral_mall_exchang_item_tv_value);
                    convertView1.setTag(viewHolderTitle);
                } else {
                    viewHolderTitle = (ViewHolderTitle) convertView1.getTag();
                }
                break;
            case TYPE_BODY:
                if (convertView1 == null) {
                    ViewHolderContext viewHolderContext = new ViewHolderContext();
                    convertView1 = mInflater.inflate(R.layout.listlay_general_body_text_item, null);
                    buildContextHolder(convertView1, viewHolderContext);
                } else {
                    ViewHolderContext holder = (ViewHolderContext) convertView1.getTag();
                }
                break;
            case TYPE_LINE:
                if (convertView1 == null) {
                    // Line rows carry no holder and no data; the inflated or recycled view is
                    // returned as is.
                    convertView1 = mInflater.inflate(R.layout.listlay_minestate_index, null);
                }
                break;
            case TYPE_ADDR:
                ViewHolderAddr viewHolderAddr = null;
                if (convertView1 == null) {
                    viewHolderAddr = new ViewHolderAddr();
                    convertView1 = mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_addr, null);

                    viewHolderAddr.textName = (TextView) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_name);
                    viewHolderAddr.textTitle = (TextView) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_title);
                    viewHolderAddr.textAddr = (TextView) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_addr);
                    viewHolderAddr.imgLine = (ImageView) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_img_line0);
                    viewHolderAddr.imgNext = (ImageView) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_img_next);
                    viewHolderAddr.lLay = (LinearLayout) convertView1.findViewById(R.id.listlay_sale_insu_alread_examine_addr_llay);
                    convertView1.setTag(viewHolderAddr);
                } else
                    viewHolderAddr = (ViewHolderAddr) convertView1.getTag();
                // The container height is set again on every bind, as 50dp converted to pixels
                // with the density of the current screen.
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) viewHolderAddr.lLay.getLayoutParams();
                // Adding 0.5 before the int cast rounds to the nearest pixel. For example, density
                // 1.5 gives 75 + 0.5 = 75.5, stored as 75, and density 2.625 gives 131.25 + 0.5 =
                // 131.75, stored as 131.
                layoutParams1.height = (int) (50.0F * mContext.getResources().getDisplayMetrics().density + 0.5F);
                viewHolderAddr.lLay.setLayoutParams(layoutParams1);
                viewHolderAddr.textTitle
                        .setText(ComFunc.Obj2Str(map.get("title")));
                // "isShow" is unboxed straight to boolean, so each address map needs a Boolean
                // there, and a missing entry throws NullPointerException. When true, the name,
                // address and line are shown and filled; when false, they are hidden and only the
                // title and next arrow remain.
                if ((boolean) map.get("isShow")) {
                    viewHolderAddr.textName.setVisibility(View.VISIBLE);
                    viewHolderAddr.textAddr.setVisibility(View.VISIBLE);
                    // equals is called on the stored object, so "state" must be present. Only the
                    // String "3" hides the arrow; an Integer 3 compares unequal and leaves the
                    // arrow visible.
                    if (map.get("state").equals("3")) {
                        viewHolderAddr.imgNext.setVisibility(View.GONE);
                    } else {
                        viewHolderAddr.imgNext.setVisibility(View.VISIBLE);
                    }

                    viewHolderAddr.imgLine.setVisibility(View.VISIBLE);
                    viewHolderAddr.textName.setText(ComFunc.Obj2Str(map.get("context")));
                    viewHolderAddr.textAddr.setText(ComFunc.Obj2Str(map.get("addr")));
                } else {
                    viewHolderAddr.textName.setVisibility(View.GONE);
                    viewHolderAddr.textAddr.setVisibility(View.GONE);
                    // Every visibility is set in both branches, so a recycled view never keeps the
                    // previous row's state.
                    viewHolderAddr.imgNext.setVisibility(View.VISIBLE);
                    viewHolderAddr.imgLine.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        return convertView1;
    }

    /**
     * Child views of the title layout, found once when the view is inflated and reused through the
     * tag.
     */
    class ViewHolderTitle {
        TextView mTvTitle;
        ImageView mImgIcon;
        TextView mTvIntegarl;
        RelativeLayout mRlay;
        ImageView mImgNext;
        TextView mTvLeft;
        TextView mTvValue;
    }


    /**
     * Looks up the body layout's text and divider views, then stores the holder as the view's tag
     * for later getTag lookups on recycled views.
     */
    private void buildContextHolder(View convertView, ViewHolderContext viewHolderContext) {
        viewHolderContext.textTitle = (TextView) convertView.findViewById(R.id.listlay_general_boty_text_item_tv_title);
        viewHolderContext.textValue = (TextView) convertView.findViewById(R.id.listlay_general_boty_text_item_tv_value);

        viewHolderContext.imgLong = (ImageView) convertView.findViewById(R.id.listlay_general_boty_text_item_img_line1_long);
        viewHolderContext.imgShort = (ImageView) convertView.findViewById(R.id.listlay_general_boty_text_item_img_line0_short);

        convertView.setTag(viewHolderContext);
    }

    class ViewHolderContext {
        TextView textTitle;
        TextView textValue;

        ImageView imgLong;
        ImageView imgShort;
    }

    private void setImg(ViewHolderTitle viewHolder, String imgID) {
        Glide.with(mContext).load(BxComUtil.getBxComPic(imgID)).placeholder(R.drawable.img_rectangle_default).into(viewHolder.mImgIcon);
    }

    /**
     * Views of the address layout; lLay is the container whose height getView sets on every bind.
     */
    class ViewHolderAddr {
        TextView textName;
        TextView textTitle;
        TextView textAddr;
        ImageView imgLine;
        ImageView imgNext;
        LinearLayout lLay;
    }

}
