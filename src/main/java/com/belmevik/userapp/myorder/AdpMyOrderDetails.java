/*
 * Binds an order-detail list whose rows are maps, each choosing its layout through the integer
 * stored under "ACT_TYPE". getView reads that type, inflates a layout the first time or reuses the
 * recycled view, and keeps the looked-up child views in a holder stored as the view's tag. It then
 * fills the holder from the row map. The type must stay within 0–7, because the list reuses views
 * by type and each branch casts the tag to its own holder class. Colours and visibility are set in
 * both arms of each condition, since a recycled row keeps whatever the previous row set.
 */
package com.belmevik.userapp.myorder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.RatingBar;
import com.belmevik.userapp.view.widget.Tag;
import com.belmevik.userapp.view.widget.TagListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class AdpMyOrderDetails extends BaseAdapter {
    /**
     * Row types, read from each row's "ACT_TYPE" value; 0–7 are row types, while TYPE_COUNT is
     * their count and never a row type.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_BODY = 1;
    public static final int TYPE_LINE = 2;
    /**
     * Must stay above the highest row type (7), because the list only recycles views whose type is
     * below getViewTypeCount.
     */
    public static final int TYPE_COUNT = 8;
    public static final int TYPE_MAINTAIN_STATE = 3;
    public static final int TYPE_MAINTAIN_TITLE = 4;
    public static final int TYPE_MAINTAIN_BODY = 5;
    public static final int TYPE_MAINTAIN_SUB_BODY = 6;
    public static final int TYPE_MAINTAIN_EVALUATE = 7;
    private LayoutInflater mInflater;
    Context mContext;
    private List<Map<String, Object>> mDataList;
    /**
     * Status labels indexed by the numeric order state: 11 entries, so valid indexes are 0–10, and
     * index 0 is an empty label.
     */
    private String[] orderState = {"", "已预约", "已支付", "已预约",
            "已完成", "注销", "售后", "已退货", "退货完成", "完成", "过期"};

    /**
     * The list is held by reference, not copied, so edits to it appear after notifyDataSetChanged;
     * a null list gives zero rows.
     */
    public AdpMyOrderDetails(Context context, List<Map<String, Object>> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With no list the type falls back to TYPE_BODY; otherwise the row decides, and a value
        // outside 0–7 matches no branch in getView.
        return mDataList == null ? TYPE_BODY : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> datas = null;
        // getView is only reached for positions below getCount, so the list is non-null here.
        datas = mDataList.get(position);
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TITLE:
                final ViewHolderTitle viewHolder1;
                if (view == null) {
                    viewHolder1 = new ViewHolderTitle();
                    // Inflated without a parent, and its holder is filled inline rather than
                    // through a build method like the other types.
                    view = mInflater.inflate(R.layout.listlay_my_order_detail_title, null);
                    viewHolder1.mTvTitle = (TextView) view.findViewById(R.id.listlay_my_order_detail_title_tv_content);
                    viewHolder1.mTvTime = (TextView) view.findViewById(R.id.listlay_my_order_detail_title_tv_time);
                    viewHolder1.mTvState = (TextView) view.findViewById(R.id.listlay_my_order_detail_title_tv_state);
                    viewHolder1.mImgIcon = (ImageView) view.findViewById(R.id.listlay_my_order_detail_title_img_icon);
                    view.setTag(viewHolder1);
                } else {
                    viewHolder1 = (ViewHolderTitle) view.getTag();
                }
                viewHolder1.mTvTitle.setText(ComFunc.Obj2Str(datas.get("valueName")));
                viewHolder1.mTvTime.setText("下单时间:" + ComFunc.Obj2Str(datas.get("valueTime")));
                // "valueState" indexes orderState, so it must be 0–10; for example 2 shows "已支付".
                viewHolder1.mTvState.setText(orderState[ComFunc.Obj2Int(datas.get("valueState"))]);
                // The "Type" value picks the header icon through setImg.
                setImg(viewHolder1, ComFunc.Obj2Str(datas.get("Type")));
                break;
            case TYPE_BODY:
                final ViewHolderContext viewHolder2;
                if (view == null) {
                    viewHolder2 = new ViewHolderContext();
                    view = mInflater.inflate(R.layout.listlay_general_2type_context, parent, false);
                    buildContextHolder(view, viewHolder2);
                } else {
                    viewHolder2 = (ViewHolderContext) view.getTag();
                }
                String title = ComFunc.Obj2Str(datas.get("title"));
                String tempStr = "";
                // Rows flagged "yes" are detail sub-rows: both texts turn grey and the title gets
                // a seven-space indent, which is added at the end of this branch.
                if (TextUtils.equals(ComFunc.Obj2Str(datas.get("IsDetail")), "yes")) {
                    viewHolder2.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
                    viewHolder2.textValue.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
                    tempStr = "       ";
                } else {
                    viewHolder2.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_slight_black));
                    viewHolder2.textValue.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
                    tempStr = "";
                }
                // The phone row appends an inline icon after the number through HTML.
                if (title.equals("电话")) {
                    String mValue = ComFunc.Obj2Str(datas.get("value"));
                    // An empty phone value clears textValue.
                    if (!mValue.isEmpty()) {
                        // The drawable's resource id is written as the img src, so the ImageGetter
                        // receives it as a string and parses it back into an id.
                        String Text = mValue + " <img src=\"" + R.drawable.cust_order_tel_detail + "\" />";
                        viewHolder2.textValue.setText(Html.fromHtml(Text, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                int rId = Integer.parseInt(source);
                                Drawable drawable = mContext.getResources().getDrawable(rId);
                                // Bounds are 12 px larger than the intrinsic size in each
                                // direction; a 24×24 icon gets 36×36 bounds.
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 12, drawable.getIntrinsicHeight() + 12);
                                return drawable;
                            }
                        }, null));
                    } else {
                        viewHolder2.textValue.setText("");
                    }
                } else if (title.equals("优惠券")) {
                    String isTicket;
                    // A coupon value of "1" shows "已使用"; any other value, including empty, shows
                    // "未使用".
                    if (TextUtils.equals(ComFunc.Obj2Str(datas.get("value")), "1")) {
                        isTicket = "已使用";
                    } else {
                        isTicket = "未使用";
                    }
                    viewHolder2.textValue.setText(isTicket);
                } else {
                    viewHolder2.textValue.setText(ComFunc.Obj2Str(datas.get("value")));
                }
                // The indent from the detail branch is put before the title here.
                viewHolder2.textTitle.setText(tempStr + ComFunc.Obj2Str(datas.get("title")));
                break;
            case TYPE_LINE:
                // Separator rows carry no data, so the view is only inflated and never bound.
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_minestate_index, null);
                }
                break;
            case TYPE_MAINTAIN_STATE:
                final ViewHolderMaintainState holderState;
                if (view == null) {
                    holderState = new ViewHolderMaintainState();
                    view = mInflater.inflate(R.layout.listlay_cust_order_state, parent, false);
                    buildMaintainStateHolder(view, holderState);
                } else {
                    holderState = (ViewHolderMaintainState) view.getTag();
                }
                // A state of -1 leaves the text and icon as they were; any other value must be
                // 0–10, for example 9 gives "订单完成", and the icon is always the finished one.
                int state = ComFunc.Obj2Int(datas.get("value"));
                if(state != -1){
                    holderState.stateTv.setText("订单" + orderState[state]);
                    holderState.leftIcon.setImageResource(R.drawable.order_finish);
                }

                break;
            case TYPE_MAINTAIN_TITLE:
                ViewHolderMaintainTitle holderTitle;
                if (view == null) {
                    holderTitle = new ViewHolderMaintainTitle();
                    view = mInflater.inflate(R.layout.listlay_cust_order_maintain_title, parent, false);
                    buildMaintainTitleHolder(view, holderTitle);
                } else {
                    holderTitle = (ViewHolderMaintainTitle) view.getTag();
                }

                String title1 = ComFunc.Obj2Str(datas.get("title"));
                holderTitle.leftTv.setText(title1);
                // An empty value gives empty right-hand text.
                holderTitle.rightTv.setText(TextUtils.isEmpty(ComFunc.Obj2Str(datas.get("value"))) ? "" : ComFunc.Obj2Str(datas.get("value")));

                // Only the coupon title changes the colours and hides bgView. Other titles restore
                // the layout's colours and show bgView.
                if(TextUtils.equals("优惠券", title1)){
                    holderTitle.leftTv.setTextColor(mContext.getResources().getColor(R.color.color_slight_black));
                    holderTitle.rightTv.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
                    holderTitle.bgView.setVisibility(View.GONE);
                } else {
                    // These colours were captured from the layout when the holder was built, so a
                    // row recycled from the coupon row gets its original look back.
                    holderTitle.leftTv.setTextColor(holderTitle.leftColors);
                    holderTitle.rightTv.setTextColor(holderTitle.rightColors);
                    holderTitle.bgView.setVisibility(View.VISIBLE);
                }
                break;

            case TYPE_MAINTAIN_BODY:
                final ViewHolderMaintainBody holderBody;
                if (view == null) {
                    holderBody = new ViewHolderMaintainBody();
                    view = mInflater.inflate(R.layout.listlay_cust_order_maintain_body, parent, false);
                    buildMaintainBodyHolder(view, holderBody);
                } else {
                    holderBody = (ViewHolderMaintainBody) view.getTag();
                }
                String title2 = ComFunc.Obj2Str(datas.get("title"));
                holderBody.leftTv.setText(title2);
                // Titles containing "金额" are amounts and get a "￥" prefix: value "120" shows
                // "￥120", and an empty value shows "￥0.00". Other titles show the raw value.
                holderBody.rightTv.setText(title2.contains("金额") ? "￥" + (TextUtils.isEmpty(ComFunc.Obj2Str(datas.get("value"))) ? "0.00" : ComFunc.Obj2Str(datas.get("value"))) : ComFunc.Obj2Str(datas.get("value")));

                String key = ComFunc.Obj2Str(datas.get("key"));
                // The colour lump appears only on rows whose key is "ServiceItemBody".
                if(TextUtils.equals("ServiceItemBody", key)){
                    holderBody.colorLump.setVisibility(View.VISIBLE);
                }else{
                    holderBody.colorLump.setVisibility(View.GONE);

                }
                break;

            case TYPE_MAINTAIN_SUB_BODY:
                final ViewHolderMaintainSubBody holderSubBody;
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_cust_order_maintain_sub_body, parent, false);
                    holderSubBody = new ViewHolderMaintainSubBody();
                    buildMaintainSubBodyHolder(view, holderSubBody);
                } else {
                    holderSubBody = (ViewHolderMaintainSubBody) view.getTag();
                }

                holderSubBody.titleTv.setText(ComFunc.Obj2Str(datas.get("title")));
                holderSubBody.descTv.setText(ComFunc.Obj2Str(datas.get("desc")));
                // The underline is switched to software drawing on every bind.
                holderSubBody.mLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                // "endItem" must hold a Boolean for the cast to succeed. Missing or true hides the
                // underline, and only false shows it.
                if(datas.get("endItem") != null){
                    boolean endItem = (boolean)  datas.get("endItem");
                    holderSubBody.mLine.setVisibility(endItem ? View.GONE : View.VISIBLE);
                }else{
                    holderSubBody.mLine.setVisibility(View.GONE);
                }

                holderSubBody.valueTv.setText(ComFunc.Obj2Str(datas.get("value")));
                break;

            case TYPE_MAINTAIN_EVALUATE:
                ViewHolderEvaluate holderEvaluate;
                if (view == null) {
                    holderEvaluate = new ViewHolderEvaluate();
                    view = mInflater.inflate(R.layout.listlay_cust_order_maintain_evaluate, parent, false);
                    buildMaintainEvaluateHolder(view, holderEvaluate);
                } else {
                    holderEvaluate = (ViewHolderEvaluate) view.getTag();
                }
                String score = ComFunc.Obj2Str(datas.get("EvalFinalScore"));
                // The score string is converted to a float star count; with no score the bar shows
                // 5.
                if(!TextUtils.isEmpty(score)){
                    float scoreNum = (float) ComFunc.Obj2Double(score);
                    holderEvaluate.score.setStar(scoreNum);
                }else{
                    holderEvaluate.score.setStar(5);
                }

                holderEvaluate.remark.setText(TextUtils.isEmpty(ComFunc.Obj2Str(datas.get("EvalContent"))) ? "" : ComFunc.Obj2Str(datas.get("EvalContent")));

                // A new tag list is built on each bind, so a recycled row never keeps the previous
                // row's tags.
                List<Tag> mTags = new ArrayList<>();
                String evalMarks = ComFunc.Obj2Str(datas.get("EvalMarks"));
                // Marks arrive as one comma-separated string, so "A,B" becomes two checked tags.
                // With no marks, the tag list is cleared.
                if(!TextUtils.isEmpty(evalMarks)){
                    String[] marksList = evalMarks.split(",");
                    for (int i = 0; i < marksList.length; i++) {
                        Tag tag = new Tag();
                        tag.setChecked(true);
                        tag.setTitle(marksList[i]);
                        mTags.add(tag);
                    }
                }
                holderEvaluate.tagListView.setTags(mTags);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Looks up the evaluation views and stores the holder as the tag that the
     * TYPE_MAINTAIN_EVALUATE branch reads back.
     */
    private void buildMaintainEvaluateHolder(View view, ViewHolderEvaluate holderEvaluate) {
        holderEvaluate.score = (com.belmevik.userapp.view.RatingBar)view.findViewById(R.id.listlay_cust_order_maintain_evaluate_ratingbar);
        holderEvaluate.tagListView = (TagListView)view.findViewById(R.id.listlay_cust_order_maintain_evaluate_tag_listview);
        holderEvaluate.remark = (TextView)view.findViewById(R.id.listlay_cust_order_maintain_evaluate_remark);
        view.setTag(holderEvaluate);
    }

    private void buildMaintainSubBodyHolder(View view, ViewHolderMaintainSubBody holderSubBody) {
        // The underline is kept as a plain View because the binding only toggles its visibility
        // and layer type.
        holderSubBody.titleTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_left);
        holderSubBody.valueTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_right);
        holderSubBody.descTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_desc);
        holderSubBody.mLine = view.findViewById(R.id.listlay_cust_order_maintain_sub_underline);
        view.setTag(holderSubBody);
    }

    private void buildMaintainBodyHolder(View view, ViewHolderMaintainBody holderBody) {
        holderBody.leftTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_left);
        holderBody.rightTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_right);
        // The lump is a TextView, but the binding only toggles its visibility.
        holderBody.colorLump = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_lump);
        view.setTag(holderBody);
    }

    private void buildMaintainStateHolder(View view, ViewHolderMaintainState holderState) {
        // Holds the icon and status text that the state branch sets unless the state is -1.
        holderState.leftIcon = (ImageView) view.findViewById(R.id.listlay_cust_order_state_icon);
        holderState.stateTv = (TextView) view.findViewById(R.id.listlay_cust_order_state_tv);
        view.setTag(holderState);
    }

    private void buildMaintainTitleHolder(View view, ViewHolderMaintainTitle holderTitle) {
        holderTitle.leftTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_left);
        holderTitle.rightTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_right);
        holderTitle.bgView = view.findViewById(R.id.listlay_cust_order_maintain_bg);
        // The layout's original text colours are saved once per view so the title branch can
        // restore them after the coupon recolouring.
        holderTitle.leftColors = holderTitle.leftTv.getTextColors();
        holderTitle.rightColors = holderTitle.rightTv.getTextColors();
        view.setTag(holderTitle);
    }

    /**
     * 创建content布局holder
     */
    private void buildContextHolder(View view, ViewHolderContext holderContext) {
        // Holds the title and value views used by TYPE_BODY rows, and tags the view so that later
        // binds can reuse it.
        holderContext.textTitle = (TextView) view.findViewById(R.id.include_list_context_tv_title);
        holderContext.textValue = (TextView) view.findViewById(R.id.include_list_context_tv_value);
        holderContext.textRight = (TextView) view.findViewById(R.id.include_list_context_tv_word);
        holderContext.rlay = (RelativeLayout) view.findViewById(R.id.listlay_gen_2type_rlay);
        view.setTag(holderContext);
    }

    class ViewHolderAddr {
        TextView addrName;
        TextView addrDistance;
        ImageView addrTel;
    }

    class ViewHolderContext {
        TextView textTitle;
        TextView textValue;
        TextView textRight;
        RelativeLayout rlay;
    }

    class ViewHolderTitle {
        TextView mTvTitle;
        TextView mTvTime;
        TextView mTvState;
        ImageView mImgIcon;
    }

    class ViewHolderMaintainName {
        TextView maintainName;
        ImageView meantainIcon;
    }

    class ViewHolderMaintainState {
        ImageView leftIcon;
        TextView stateTv;
    }

    class ViewHolderMaintainTitle {
        TextView leftTv;
        TextView rightTv;
        View bgView;
        ColorStateList leftColors;
        ColorStateList rightColors;
    }

    class ViewHolderMaintainBody {
        TextView leftTv;
        TextView rightTv;
        TextView colorLump;
    }

    class ViewHolderMaintainSubBody {
        TextView titleTv;
        TextView valueTv;
        TextView descTv;
        View mLine;
    }

    class ViewHolderEvaluate {
        RatingBar score;
        TagListView tagListView;
        TextView remark;
    }



    /**
     * 设置图片
     */
    private void setImg(ViewHolderTitle viewHolder, String name) {
        // "1", "2" and "3" each get their own detail icon, and any other value, including empty,
        // falls to the general icon.
        switch (name) {
            case "1": //保养
                viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_maintain_detail);
                break;
            case "2": //事故
                viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_accident_detail);
                break;
            case "3": //带卜
                viewHolder.mImgIcon.setImageResource(R.drawable.btn_special_serv_daibu);
                break;
            default: //其他
                viewHolder.mImgIcon.setImageResource(R.drawable.my_order_other_img);
                break;
        }
    }

}
