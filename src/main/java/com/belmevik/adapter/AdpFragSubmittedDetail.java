/*
 * Renders a list of mixed detail rows for a ListView, where each row is a Map whose "type" entry
 * (0 to 4) picks one of five row layouts. When the list hands back no convertView, getView
 * inflates the layout for the row's type and calls that type's build method, which looks up the
 * child views once and stores them in a holder set as the view's tag. The matching setup method
 * then reads the tag back and copies map entries into those views on every call, for fresh and
 * recycled views alike. Each build and setup pair must stay matched, because setup casts the tag
 * to the holder class its build method created. Title rows are inflated but never bound.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpFragSubmittedDetail extends BaseAdapter {
    /**
     * ListView keeps one recycle pool per view type, so this must be one more than the largest
     * type id below; a getItemViewType result of 5 or more would break recycling.
     */
    private static final int TYPE_COUNT = 5;

    /**
     * Row type ids expected under each map's "type" key and used as the case labels in getView.
     */
    private static final int TITLE = 0, INSU_NAME = 1, SANZHE_INSU = 2, USER_INFO = 3, TYPE_CONTENT = 4;

    /**
     * The caller's list itself is stored, not a copy. Each map holds "type" plus whatever keys the
     * setup method for that type reads.
     */
    List<Map<String, Object>> mDataList = null;

    private Context context;
    private LayoutInflater mInflater;

    public AdpFragSubmittedDetail(Context context, List<Map<String, Object>> mDataList) {
        mInflater = LayoutInflater.from(context);
        this.mDataList = mDataList;
        this.context = context;
    }


    @Override
    public int getItemViewType(int position) {
        // The cast unboxes through Integer, so "type" must be stored as an Integer; a missing
        // entry or another boxed type throws here.
        return mDataList == null ? 0 : (int) mDataList.get(position).get("type");
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Hands back the row map itself, so edits to it show up on the next getView.
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only passes a convertView that came from a row of the same view type, so a
        // non-null view already carries the holder this case expects.
        View view = convertView;
        int type = getItemViewType(position);
        switch (type) {
            case TITLE:
                if (view == null) {
                    // Title rows get no holder and no binding; they show the layout exactly as
                    // inflated.
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_index, parent, false);
                }
                break;
            case INSU_NAME:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_insu_name, parent, false);
                    buildInsuNameHolder(view);
                }
                // Binding runs on recycled views too, so every setup method must overwrite each
                // field it uses, or text from an earlier row stays visible.
                setupInsuNameView(view, position);
                break;
            case SANZHE_INSU:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_sanzhe, parent, false);
                    buildSanzheHolder(view);
                }
                setupSanzheView(view, position);
                break;
            case USER_INFO:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_user_info, parent, false);
                    buildUserInfoHolder(view);
                }
                setupUserInfoView(view, position);
                break;
            case TYPE_CONTENT:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_type_content, parent, false);
                    buildReceiveGiftsHolder(view);
                }
                setupReceiveGiftsView(view, position);
                break;
        }
        return view;
    }

    /**
     * Fills the three columns from "title", "centerValue" and "value", left to right.
     */
    private void setupReceiveGiftsView(View view, int position) {
        ViewHolderReceiveGifts holder = (ViewHolderReceiveGifts) view.getTag();
        holder.textLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        holder.textCenter.setText(ComFunc.Obj2Str(mDataList.get(position).get("centerValue")));
        holder.textRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    /**
     * Caches the three column views for type 4 rows so setupReceiveGiftsView can skip
     * findViewById.
     */
    private void buildReceiveGiftsHolder(View view) {
        ViewHolderReceiveGifts holder = new ViewHolderReceiveGifts();
        holder.textLeft = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_left);
        holder.textCenter = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_center);
        holder.textRight = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_right);
        view.setTag(holder);
    }

    /**
     * The title decides the decorations. "业务员" puts the dial icon after the value text, and "获赠礼品"
     * shows the underline. Each decoration is set or cleared on every call, so a recycled view
     * from a row with another title does not carry them over.
     */
    private void setupUserInfoView(View view, int position) {
        ViewHolderUserInfo holder = (ViewHolderUserInfo) view.getTag();
        String title = ComFunc.Obj2Str(mDataList.get(position).get("title"));
        if (TextUtils.equals(title, "业务员")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.dail);
            // setCompoundDrawables draws with the drawable's own bounds, unlike the
            // WithIntrinsicBounds variant, so the bounds are sized here to the drawable's minimum
            // size; left unset, they would make the icon zero-sized.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.right.setCompoundDrawables(null, null, drawable, null);
            // getDimension returns pixels as a float, and the cast truncates it, so 12.75 px
            // becomes 12.
            holder.right.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.index_bar_view_margin));
        } else {
            // recycled rows must not keep the dial icon
            holder.right.setCompoundDrawables(null, null, null, null);
        }
        if (TextUtils.equals(title, "获赠礼品")) {
            holder.underline.setVisibility(View.VISIBLE);
        } else {
            holder.underline.setVisibility(View.GONE);
        }
        holder.left.setText(title);
        holder.right.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    private void buildUserInfoHolder(View view) {
        ViewHolderUserInfo holder = new ViewHolderUserInfo();
        holder.left = (TextView) view.findViewById(R.id.item_to_pay_left);
        holder.right = (TextView) view.findViewById(R.id.item_to_pay_right);
        holder.underline = (ImageView) view.findViewById(R.id.item_to_pay_underline);
        view.setTag(holder);
    }

    /**
     * Builds the content label from "value": "100万" gives "三者100万", and an empty value gives
     * "三者无".
     */
    private void setupSanzheView(View view, int position) {

        ViewHolderSanzhe holder = (ViewHolderSanzhe) view.getTag();
        holder.sanzheTitle.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));

        String content = ComFunc.Obj2Str(mDataList.get(position).get("value"));
        if (TextUtils.isEmpty(content)) {
            holder.sanzheContent.setText("三者无");
        } else {
            holder.sanzheContent.setText("三者" + content);
        }

        // The checkbox image changes only when "selected" converts to a non-empty string; the
        // value is then cast to boolean, so it must be stored as a Boolean. When the key is
        // absent, the ImageView keeps the image it already had, which may come from a recycled
        // row.
        if (!TextUtils.isEmpty(ComFunc.Obj2Str(mDataList.get(position).get("selected")))) {
            holder.sanzheChkbox.setImageResource((boolean) mDataList.get(position).get("selected") ? R.drawable.chkbox_selected : R.drawable.chkbox_unselected);
        }

        holder.sanzheOldPrice.setText(ComFunc.Obj2Str(mDataList.get(position).get("oldMoney")));
        // OR-ing the strike-through flag keeps the other paint flags and does nothing more when a
        // recycled view already has it.
        holder.sanzheOldPrice.setPaintFlags(holder.sanzheOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // An empty "newMoney" shows no text at all; otherwise the amount gets a yen sign, so "880"
        // shows as "￥880".
        holder.sanzheSSPrice.setText(TextUtils.isEmpty(ComFunc.Obj2Str(mDataList.get(position).get("newMoney"))) ? "" : "￥" + ComFunc.Obj2Str(mDataList.get(position).get("newMoney")));
    }

    private void buildSanzheHolder(View view) {
        ViewHolderSanzhe holder = new ViewHolderSanzhe();
        holder.sanzheChkbox = (ImageView) view.findViewById(R.id.item_topay_sanzhe_chkbox);
        holder.sanzheTitle = (TextView) view.findViewById(R.id.item_topay_sanzhe_title);
        holder.sanzheContent = (TextView) view.findViewById(R.id.item_topay_sanzhe_content);
        holder.sanzheOldPrice = (TextView) view.findViewById(R.id.item_topay_sanzhe_ys_money);
        holder.sanzheSSPrice = (TextView) view.findViewById(R.id.item_topay_sanzhe_ss_money);
        view.setTag(holder);
    }


    /**
     * The displayed name comes from "value", not "title". Glide loads the icon asynchronously from
     * the image BxComUtil maps "BXComCode" to, and shows the placeholder until that load
     * completes.
     */
    private void setupInsuNameView(View view, int position) {

        ViewHolderInsuName holder = (ViewHolderInsuName) view.getTag();
        String title = ComFunc.Obj2Str(mDataList.get(position).get("value"));
        String code = ComFunc.Obj2Str(mDataList.get(position).get("BXComCode"));
        holder.insuTitle.setText(title);

        Glide.with(context).load(BxComUtil.getBxComCode2Pic(code)).placeholder(R.drawable.img_rectangle_default).into(holder.insuIcon);

        int state = ComFunc.Obj2Int(mDataList.get(position).get("state"));

        // States 1, 2, 6 and 7 are shown in red and state 3 in the unactive color, with 6 and 7
        // sharing one label. Any other state leaves the label's text and color as they were,
        // whether from the layout or from an earlier row bound to this view.
        switch (state) {
            case 1:
                holder.insuState.setText("待支付");
                holder.insuState.setTextColor(context.getResources().getColor(R.color.color_red));
                break;
            case 2:
                holder.insuState.setText("已支付");
                holder.insuState.setTextColor(context.getResources().getColor(R.color.color_red));
                break;
            case 3:
                holder.insuState.setText("已完成");
                holder.insuState.setTextColor(context.getResources().getColor(R.color.color_unactive));
                break;
            case 6:
            case 7:
                holder.insuState.setText("已提交");
                holder.insuState.setTextColor(context.getResources().getColor(R.color.color_red));
                break;
        }

        // The date line is the fixed prefix followed by "CreateTime" reformatted by DateUtil.
        holder.insuDate.setText("申请时间: " + DateUtil.getDateFormat(ComFunc.Obj2Str(mDataList.get(position).get("CreateTime"))));
    }

    /**
     * Caches the icon, title, date and state views of the item_to_pay_detail_insu_name layout in
     * the view's tag.
     */
    public void buildInsuNameHolder(View view) {
        ViewHolderInsuName holder = new ViewHolderInsuName();
        holder.insuTitle = (TextView) view.findViewById(R.id.item_topay_insu_title);
        holder.insuDate = (TextView) view.findViewById(R.id.item_topay_insu_date);
        holder.insuIcon = (ImageView) view.findViewById(R.id.item_topay_insu_icon);
        holder.insuState = (TextView) view.findViewById(R.id.item_topay_insu_state);
        view.setTag(holder);
    }

    /**
     * Child views of a type 1 row, created in buildInsuNameHolder and read back in
     * setupInsuNameView.
     */
    class ViewHolderInsuName {
        ImageView insuIcon;
        TextView insuTitle;
        TextView insuDate;
        TextView insuState;
    }

    /**
     * Child views of a type 2 row: the checkbox image, the title, the content label and the two
     * prices.
     */
    class ViewHolderSanzhe {
        ImageView sanzheChkbox;
        TextView sanzheTitle;
        TextView sanzheContent;
        TextView sanzheOldPrice;
        TextView sanzheSSPrice;
    }

    /**
     * Label and value views of a type 3 row, plus the underline that shows only for one title.
     */
    class ViewHolderUserInfo {
        TextView left, right;
        ImageView underline;
    }

    /**
     * The three column views of a type 4 row.
     */
    class ViewHolderReceiveGifts {
        TextView textLeft, textCenter, textRight;
    }
}
