/*
 * Builds the rows of a list of maintenance products from a list of maps, one map per row. Each
 * map's "ACT_TYPE" value picks one of five layouts: a product title with a listed/unlisted toggle,
 * door-to-door care items, car-wash items, blank spacer rows and a "more" row. getView reads the
 * row's map, reuses or inflates the matching layout through a view holder, and fills it. The shelf
 * toggle does not change any data; it only reports the product id and the opposite state to the
 * supplied listener. The "more" row expands or collapses by inserting or removing, in mDataList,
 * the rows stored under its ProductID in mMoreData and then calling notifyDataSetChanged, so the
 * row list and the more-data lists are shared mutable state.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleMaintenanStrListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.messagecentre.ActMessageItemH5;

import java.util.List;
import java.util.Map;

public class AdpMaintenanProduct extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Rows shown by the list; each map must hold "ACT_TYPE". The more-row click edits this list in
     * place, so any caller holding the same list object sees the inserted or removed rows.
     */
    public List<Map<String, Object>> mDataList;
    /**
     * Extra rows for expansion, keyed by ProductID string, each value a List of row maps;
     * collapsing removes rows by equality with these same maps.
     */
    public Map<String, Object> mMoreData; //更多数据
    public static final int TYPE_TITLE = 0; //标题
    public static final int TYPE_CARE = 1;  //上门养护
    public static final int TYPE_WASH = 2; //上门洗车
    public static final int TYPE_BLANK = 3; //空白行，使条目圆角
    public static final int TYPE_MORE = 4;//更多按钮
    /**
     * Must cover every ACT_TYPE value: getItemViewType returns the raw number, and the list view
     * needs it to lie from 0 to this count minus one to pick a recycled view.
     */
    public static final int TYPE_COUNT = 5; //展示的不同布局的总数,非常重要
    /**
     * Receives toggle clicks on title rows; when null, those clicks do nothing.
     */
    SimpleMaintenanStrListener simpleMaintenanStrListener = null;

    public AdpMaintenanProduct(Context context, List<Map<String, Object>> dataList, Map<String, Object> dataMore, SimpleMaintenanStrListener simpleMaintenanStrListener) {
        mContext = context;
        mDataList = dataList;
        mMoreData = dataMore;
        mInflater = LayoutInflater.from(context);
        this.simpleMaintenanStrListener = simpleMaintenanStrListener;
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list gives type 0, but getCount already returns 0 then, so no position is asked
        // for; the stored ACT_TYPE is converted with ComFunc.Obj2Int.
        return mDataList == null ? 0 : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getView assumes mDataList is non-null, unlike the other overrides.
        final Map<String, Object> map = mDataList.get(position);
        View view = convertView;
        ViewHolderTitle vhT = null;
        ViewHolderCare vhC = null;
        ViewHolderWash vhW = null;
        ViewHolderMore vhM = null;

        // A recycled convertView is handed back only for the same view type, so each case can cast
        // getTag to its own holder; blank rows set no tag.
        switch (getItemViewType(position)) {
            case TYPE_TITLE:

                if (view == null) {
                    vhT = new ViewHolderTitle();
                    view = mInflater.inflate(R.layout.listlay_maintenan_product_item_title, null);

                    vhT.mTvTitle = (TextView) view.findViewById(R.id.listlay_maintenan_product_item_title_tv_service);
                    vhT.mTvDetails = (TextView) view.findViewById(R.id.listlay_maintenan_product_item_title_tv_detail);
                    vhT.mTogbtn = (ToggleButton) view.findViewById(R.id.listlay_maintenan_product_item_togbtn);

                    view.setTag(vhT);
                } else {
                    vhT = (ViewHolderTitle) view.getTag();
                }

                // "0" means listed; any other value, including a missing one, is shown as unlisted
                // in grey.
                final String IsOver = ComFunc.Obj2Str(map.get("IsOver"));    //产品是否上下架
                String tempStr;
                if (TextUtils.equals(IsOver, "0")) {
                    tempStr = ComFunc.Obj2Str(map.get("ProductName")) + "<font color='#ff571a'>[已上架]</font>";
                    vhT.mTogbtn.setChecked(true);
                } else {
                    tempStr = ComFunc.Obj2Str(map.get("ProductName")) + "<font color='#9b9b9b'>[下架]</font>";
                    vhT.mTogbtn.setChecked(false);
                }
                vhT.mTvTitle.setText(Html.fromHtml(tempStr));

                // IsOver and position are captured at bind time, so the listener gets the state as
                // last rendered: with IsOver "0" it sends "1", otherwise "0". The button's checked
                // state is set again from the data on the next bind.
                vhT.mTogbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (simpleMaintenanStrListener != null) {
                            String IsIsOver;
                            String PID = ComFunc.Obj2Str(map.get("ProductID"));
                            if (TextUtils.equals(IsOver, "0")) {
                                IsIsOver = "1";
                            } else {
                                IsIsOver = "0";
                            }
                            simpleMaintenanStrListener.onMaintenanStrListener(PID, IsIsOver, position);
                        }
                    }
                });

                /**
                 * 套餐详情描述不为空且NoDetail为空时展示详情
                 */
                if (ComFunc.Obj2Str(map.get("ProductDesc")).isEmpty() || !ComFunc.Obj2Str(map.get("NoDetail")).isEmpty()) {
                    // Leaving the switch here skips the details listener; a reused view may keep
                    // an older click listener, but the view is hidden.
                    vhT.mTvDetails.setVisibility(View.GONE);
                    break;
                }
                vhT.mTvDetails.setVisibility(View.VISIBLE);
                tempStr = ComFunc.Obj2Str(map.get("ProductDesc")) + "<font color='#ff571a'>[更多详情]</font>";
                vhT.mTvDetails.setText(Html.fromHtml(tempStr));
                // Opens the H5 page activity with a fixed "Url" extra, the same for every product;
                // mContext must be an Activity or the cast fails on click.
                vhT.mTvDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", "http://h5.app.example/ins/productdetailmore");
                        ComActFun.nextAct4Flag((Activity) mContext, ActMessageItemH5.class, bundle, null);
                    }
                });
                break;
            case TYPE_CARE: //上门养护

                if (view == null) {
                    vhC = new ViewHolderCare();
                    view = mInflater.inflate(R.layout.listlay_maintenan_product_item_care, null);

                    vhC.mTvDescribe = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_tv_detail);
                    vhC.mImgLine = (ImageView) view.findViewById(R.id.listlay_maintentan_product_item_img_line);
                    vhC.mLlay = (LinearLayout) view.findViewById(R.id.listlay_maintentan_product_item_llay);
                    vhC.mTvPrice = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_tv_price);
                    vhC.mTvUnprice = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_tv_unprice);

                    view.setTag(vhC);
                } else {
                    vhC = (ViewHolderCare) view.getTag();
                }
                // Background and strike-through are applied on every bind because a recycled view
                // may come from another position.
                setBotRounded(position, vhC.mLlay);    //设置圆角
                setStrikethrough(vhC.mTvUnprice);    //设置删除线

                /**
                 *  判断是否存在下一条目
                 */
                if (position + 1 <= mDataList.size() - 1) {

                    // Only checked when a next row exists; on the list's last row the separator
                    // keeps whatever visibility the recycled view had.
                    String addType = ComFunc.Obj2Str(map.get("addType"));    //当前条目类型
                    String nextType = ComFunc.Obj2Str(mDataList.get(position + 1).get("addType"));    //下一个条目类型
                    //当前条目为cAndm且下一条目为mNotc时显示分隔线
                    if (TextUtils.equals(addType, "cAndm") && TextUtils.equals(nextType, "mNotc")) {
                        vhC.mImgLine.setVisibility(View.VISIBLE);
                    } else {
                        vhC.mImgLine.setVisibility(View.GONE);
                    }
                }

                //价格有可能为空
                String price = ComFunc.Obj2Str(map.get("price"));
                // An empty price shows as "￥ 0"; otherwise the yuan sign and a space are prefixed,
                // e.g. "25.00" becomes "￥ 25.00" and then "￥ 25" after subZeroAndDot.
                if (price.isEmpty()) {
                    price = "￥ 0";
                } else {
                    price = "￥ " + price;
                }
                // SCPrice goes to the struck-through view, shown next to the current price.
                String SCPrice = ComFunc.Obj2Str(map.get("SCPrice"));
                if (SCPrice.isEmpty()) {
                    SCPrice = "￥ 0";
                } else {
                    SCPrice = "￥ " + SCPrice;
                }
                vhC.mTvPrice.setText(subZeroAndDot(price));
                vhC.mTvUnprice.setText(subZeroAndDot(SCPrice));
                vhC.mTvDescribe.setText(ComFunc.Obj2Str(map.get("Name")));
                // Same fixed detail page as the title row.
                vhC.mTvDescribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", "http://h5.app.example/ins/productdetailmore");
                        ComActFun.nextAct4Flag((Activity) mContext, ActMessageItemH5.class, bundle, null);
                    }
                });

                vhC.mTvPrice.setText(subZeroAndDot(price));
                vhC.mTvUnprice.setText(subZeroAndDot(SCPrice));

                break;
            case TYPE_WASH:
                if (view == null) {
                    vhW = new ViewHolderWash();
                    view = mInflater.inflate(R.layout.listlay_maintenan_product_item_wash, null);

                    vhW.mTvDescribe = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_wash_tv_detail);
                    vhW.mRlay = (RelativeLayout) view.findViewById(R.id.listlay_maintentan_product_item_wash_rlay);
                    vhW.mTvPrice = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_wash_tv_price);
                    vhW.mTvUnprice = (TextView) view.findViewById(R.id.listlay_maintentan_product_item_wash_tv_unprice);

                    view.setTag(vhW);
                } else {
                    vhW = (ViewHolderWash) view.getTag();
                }

                setBotRounded(position, vhW.mRlay);    //设置圆角
                setStrikethrough(vhW.mTvUnprice);    //设置删除线

                /**
                 * 描述行
                 */
                String tvDescri = ComFunc.Obj2Str(map.get("Name")) + "<font color='#ff571a'>[更多详情]</font>";
                // Wash rows show the detail marker as text but get no click listener here.
                vhW.mTvDescribe.setText(Html.fromHtml(tvDescri));

                String priceWS = ComFunc.Obj2Str(map.get("price"));
                if (priceWS.isEmpty()) {
                    priceWS = "￥ 0";
                } else {
                    priceWS = "￥ " + priceWS;
                }
                String SCPriceWS = ComFunc.Obj2Str(map.get("SCPrice"));
                if (SCPriceWS.isEmpty()) {
                    SCPriceWS = "￥ 0";
                } else {
                    SCPriceWS = "￥ " + SCPriceWS;
                }

                vhW.mTvPrice.setText(subZeroAndDot(priceWS));
                vhW.mTvUnprice.setText(subZeroAndDot(SCPriceWS));

                break;
            case TYPE_BLANK:
                if (view == null) {
                    // Blank rows carry no data and no holder; they exist so the row above picks a
                    // bottom-rounded background in setBotRounded.
                    view = mInflater.inflate(R.layout.listlay_minestate_index, null);
                }
                break;
            case TYPE_MORE:
                if (view == null) {
                    vhM = new ViewHolderMore();
                    view = mInflater.inflate(R.layout.listlay_maintenan_details_item_more, null);

                    vhM.mImg = (ImageView) view.findViewById(R.id.listlay_maintenan_details_item_more_img);
                    vhM.mLlay = (LinearLayout) view.findViewById(R.id.listlay_maintenan_details_item_more_llay);

                    view.setTag(vhM);
                } else {
                    vhM = (ViewHolderMore) view.getTag();
                }

                setBotRounded(position, vhM.mLlay);    //设置圆角

                /**
                 * 更多
                 */
                final String ProductID = ComFunc.Obj2Str(map.get("ProductID"));

                // "icon" must hold an Integer drawable id and "isSel" a Boolean, or the casts
                // fail; the click handler swaps both together.
                vhM.mImg.setImageResource((Integer) map.get("icon"));

                vhM.mLlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing happens when no extra rows are stored for this ProductID.
                        List<Map<String, Object>> moreData = (List<Map<String, Object>>) mMoreData.get(ProductID);
                        if (moreData != null) {
                            boolean isSel = (Boolean) map.get("isSel");
                            if (isSel) {
                                map.put("isSel", false);
                                map.put("icon", R.drawable.preinsu_img_below); //更换图标
                                // Collapse removes every element equal to any of the stored rows,
                                // wherever it sits in the list.
                                mDataList.removeAll(moreData);
                            } else {
                                map.put("isSel", true);
                                map.put("icon", R.drawable.preinsu_img_up); //更换图标
                                // Expand inserts the extra rows at this row's position, so they
                                // appear above it and the more row moves down by their count; e.g.
                                // a more row at 4 with 3 extras ends up at 7.
                                mDataList.addAll(position, moreData);
                            }

                            // Redraws all rows, which also reads the new icon from the map.
                            notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
        return view;
    }

    //去掉多余的0和小数点
    public static String subZeroAndDot(String s) {
        // Only trims when a dot exists past the first character, so whole numbers like "￥ 100"
        // keep their zeros. Example: "￥ 12.50" becomes "￥ 12.5"; "￥ 12.00" becomes "￥ 12." and
        // then "￥ 12". The lazy quantifier is anchored to the end, so it still removes the whole
        // trailing run of zeros.
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * 设置删除线
     */
    private void setStrikethrough(TextView mTvprice) {
        // setFlags replaces all of the paint's flags with these two rather than adding to the
        // existing ones.
        mTvprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 设置圆角
     */
    private void setBotRounded(int position, ViewGroup llay) {

        /**
         *  判断是否存在下一条目
         */
        if (position + 1 <= mDataList.size() - 1) {

            // A following blank row marks the last item of a group, so it gets the bottom-rounded
            // shape; otherwise plain white. On the list's last row nothing is set, so a recycled
            // background remains.
            if (getItemViewType(position + 1) == TYPE_BLANK) {
                llay.setBackgroundResource(R.drawable.shape_white_bottom);
            } else {
                llay.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
            }
        }
    }

    /**
     * Holders cache found child views per layout and are stored with setTag, so recycled rows skip
     * findViewById.
     */
    class ViewHolderTitle {
        TextView mTvTitle;
        TextView mTvDetails;
        ToggleButton mTogbtn;
    }

    class ViewHolderCare {
        TextView mTvDescribe;
        ImageView mImgLine;
        LinearLayout mLlay;
        TextView mTvPrice;
        TextView mTvUnprice;
    }

    class ViewHolderWash {
        TextView mTvDescribe;
        RelativeLayout mRlay;
        TextView mTvPrice;
        TextView mTvUnprice;
    }

    class ViewHolderMore {
        ImageView mImg;
        LinearLayout mLlay;
    }

}
