/*
 * Renders an insurance order's detail screen as one mixed list, where each map's "type" entry
 * picks one of seven row layouts. These are a header, the insurer row with logo and order state, a
 * third-party liability line with old and new price, label/value user info rows, three-column
 * content rows, an address section title and address rows. The first time a type is shown, getView
 * inflates its layout and a build method stores a holder in the view tag. The matching setup
 * method then fills that holder from the row's map on every call. The holder casts hold because
 * ListView only hands back recycled views of the same type, which getItemViewType and
 * getViewTypeCount make possible.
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

public class AdpFragAlreadypayDetail extends BaseAdapter {
    List<Map<String, Object>> mDataList = null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Must equal the number of type codes. The constants below chain from 0 (TITLE) to 6
     * (TPYE_ADDR), so the count is 7.
     */
    private static final int TYPE_COUNT = 7;
    private static final int TITLE = 0;
    private static final int INSU_NAME = TITLE + 1;
    private static final int SANZHE_INSU = INSU_NAME + 1;
    private static final int USER_INFO = SANZHE_INSU + 1;
    private static final int TYPE_CONTENT = USER_INFO + 1;
    private static final int TYPE_ADDR_TITLE = TYPE_CONTENT + 1;
    private static final int TPYE_ADDR = TYPE_ADDR_TITLE + 1;

    public AdpFragAlreadypayDetail(Context context, List<Map<String, Object>> mDataList) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = mDataList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row map must hold an Integer under "type" in the range 0..6. A missing key or
        // another object type fails the unboxing cast, and ListView also requires the value to be
        // below getViewTypeCount.
        return (mDataList == null ? 0 : (Integer) mDataList.get(position).get("type"));
    }
    @Override
    public int getViewTypeCount() {

        return TYPE_COUNT;
    }

    @Override
    public int getCount() {

        return (mDataList == null ? 0 : mDataList.size());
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is non-null only when ListView recycles a row of this same type, so its tag
        // already holds the holder class that the setup method casts to.
        View view = convertView;
        switch (getItemViewType(position)) {
            case TITLE:
                // Header rows get no holder and no data binding, so the inflated layout is shown
                // as it is.
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_index, parent, false);
                }
                break;
            // The build method runs only for a newly inflated view. The setup method runs on every
            // call, since the same view may now stand for a different position.
            case INSU_NAME:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_insu_name, parent, false);
                    buildInsuNameHolder(view);
                }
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
            case TYPE_ADDR_TITLE:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_type_addr_title, parent, false);
                    buildAddrTitleHolder(view);
                }
                setupAddrTitleView(view, position);
                break;
            case TPYE_ADDR:
                if (view == null) {
                    view = mInflater.inflate(R.layout.item_to_pay_detail_type_addr, parent, false);
                    buildAddrHolder(view);
                }
                setupAddrView(view, position);
                break;
        }
        return view;
    }

    private void setupAddrTitleView(View view, int position) {
        ViewAddrTitleHolder holder = (ViewAddrTitleHolder) view.getTag();
        holder.titleLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        // The left text takes the title and the right text takes the value, with an empty value
        // shown as an empty string.
        holder.titleRight.setText(TextUtils.isEmpty(ComFunc.Obj2Str(mDataList.get(position).get("value"))) ? "" : ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    private void buildAddrTitleHolder(View view) {
        ViewAddrTitleHolder holder = new ViewAddrTitleHolder();
        holder.titleLeft = (TextView) view.findViewById(R.id.item_to_pay_addr_title_left);
        holder.titleRight = (TextView) view.findViewById(R.id.item_to_pay_addr_title_right);
        view.setTag(holder);
    }

    private void setupAddrView(View view, int position) {
        ViewAddrHolder holder = (ViewAddrHolder) view.getTag();
        // Address rows read three keys: title for the name, tel for the phone number and value for
        // the address text.
        holder.addrName.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        holder.addrTel.setText(ComFunc.Obj2Str(mDataList.get(position).get("tel")));
        holder.addrDetail.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    private void buildAddrHolder(View view) {
        ViewAddrHolder holder = new ViewAddrHolder();
        holder.addrName = (TextView) view.findViewById(R.id.item_to_pay_addr_name);
        holder.addrTel = (TextView) view.findViewById(R.id.item_to_pay_addr_tel);
        holder.addrDetail = (TextView) view.findViewById(R.id.item_to_pay_addr_addr);
        view.setTag(holder);
    }

    private void setupReceiveGiftsView(View view, int position) {
        ViewHolderReceiveGifts holder = (ViewHolderReceiveGifts) view.getTag();
        holder.textLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        // Content rows fill their left, center and right columns from the title, centerValue and
        // value keys.
        holder.textCenter.setText(ComFunc.Obj2Str(mDataList.get(position).get("centerValue")));
        holder.textRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    private void buildReceiveGiftsHolder(View view) {
        ViewHolderReceiveGifts holder = new ViewHolderReceiveGifts();
        holder.textLeft = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_left);
        holder.textCenter = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_center);
        holder.textRight = (TextView) view.findViewById(R.id.item_to_pay_receive_gifts_right);
        view.setTag(holder);
    }

    /**
     * 建立并显示用户信息
     * @param view
     */
    private void setupUserInfoView(View view, int position) {
        ViewHolderUserInfo holder = (ViewHolderUserInfo) view.getTag();
        String title = ComFunc.Obj2Str(mDataList.get(position).get("title"));
        // Only the row titled 业务员 gets a phone icon to the right of its value.
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set
        // from its minimum size. Every other row clears the drawables so that a recycled
        // salesperson row loses the icon.
        if (TextUtils.equals(title, "业务员")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.dail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.right.setCompoundDrawables(null,null,drawable,null);
            holder.right.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.index_bar_view_margin));
        } else {
            holder.right.setCompoundDrawables(null,null,null,null);
        }

        // The underline image is shown only on the 获赠礼品 row and hidden on all others, again so
        // that recycled rows are reset.
        if (TextUtils.equals(title, "获赠礼品")) {
            holder.underline.setVisibility(View.VISIBLE);
        } else {
            holder.underline.setVisibility(View.GONE);
        }
        holder.left.setText(title);
        holder.right.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
    }

    /**
     * 建立用户信息
     * @param view
     */
    private void buildUserInfoHolder(View view) {
        ViewHolderUserInfo holder = new ViewHolderUserInfo();
        holder.left = (TextView) view.findViewById(R.id.item_to_pay_left);
        holder.right = (TextView) view.findViewById(R.id.item_to_pay_right);
        holder.underline = (ImageView) view.findViewById(R.id.item_to_pay_underline);
        view.setTag(holder);
    }

    /**
     * 建立先择的三者
     * @param view
     */
    private void setupSanzheView(View view, int position) {
        ViewHolderSanzhe holder = (ViewHolderSanzhe) view.getTag();
        holder.sanzheTitle.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
        String content = ComFunc.Obj2Str(mDataList.get(position).get("value"));
        // An empty value shows 三者无. Any other value X is shown as 三者X.
        holder.sanzheContent.setText(TextUtils.isEmpty(content) ? "三者无" : "三者" + content);
        // The selected entry decides whether the checkbox appears. When it is absent or empty the
        // checkbox is hidden. When it is present it is cast to Boolean to pick the checked or
        // unchecked image, so it must be stored as a Boolean.
        if (!TextUtils.isEmpty(ComFunc.Obj2Str(mDataList.get(position).get("selected")))) {
            holder.sanzheChkbox.setVisibility(View.VISIBLE);
            holder.sanzheChkbox.setImageResource((Boolean)mDataList.get(position).get("selected") ? R.drawable.chkbox_selected:R.drawable.chkbox_unselected);
        } else {
            holder.sanzheChkbox.setVisibility(View.GONE);
        }
        holder.sanzheOldPrice.setText(ComFunc.Obj2Str(mDataList.get(position).get("oldMoney")));
        // OR-ing the strike-through flag keeps the view's other paint flags and changes nothing
        // when a recycled view already has it set.
        holder.sanzheOldPrice.setPaintFlags(holder.sanzheOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The current price gets the ￥ prefix, while the struck-through old price is shown as
        // stored.
        holder.sanzheSSPrice.setText("￥"+ComFunc.Obj2Str(mDataList.get(position).get("newMoney")));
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

    private void setupInsuNameView(View view, int position) {
        ViewHolderInsuName holder = (ViewHolderInsuName) view.getTag();
        String title = ComFunc.Obj2Str(mDataList.get(position).get("value"));
        holder.insuTitle.setText(title);
        // The insurer's name is also the key for its logo. BxComUtil.getBxComPic maps the name to
        // an image source, and Glide shows the rectangle placeholder until that image loads.
        Glide.with(context).load(BxComUtil.getBxComPic(title)).placeholder(R.drawable.img_rectangle_default).into(holder.insuIcon);
        int state = ComFunc.Obj2Int(mDataList.get(position).get("state"));
        // States 1 and 2 are shown in red and state 3 in the inactive color. No other value
        // changes the state text or its color.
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
        }
        // CreateTime goes through DateUtil.getDateFormat and is shown after the application-time
        // label.
        holder.insuDate.setText("申请时间: " + DateUtil.getDateFormat(ComFunc.Obj2Str(mDataList.get(position).get("CreateTime"))));
    }

    public void buildInsuNameHolder(View view) {
        ViewHolderInsuName holder = new ViewHolderInsuName();
        holder.insuTitle = (TextView) view.findViewById(R.id.item_topay_insu_title);
        holder.insuDate = (TextView) view.findViewById(R.id.item_topay_insu_date);
        holder.insuIcon = (ImageView) view.findViewById(R.id.item_topay_insu_icon);
        holder.insuState = (TextView) view.findViewById(R.id.item_topay_insu_state);
        view.setTag(holder);
    }

    /**
     * There is one holder class per row type that has bound data. The build methods store a holder
     * in the view tag and the setup methods read it back, so each row type must keep to its own
     * holder class.
     */
    class ViewHolderInsuName {
        TextView insuTitle, insuDate, insuState;
        ImageView insuIcon;
    }

    class ViewHolderSanzhe {
        ImageView sanzheChkbox;
        TextView sanzheTitle, sanzheContent, sanzheSSPrice, sanzheOldPrice;
    }

    class ViewHolderUserInfo {
        TextView left, right;
        ImageView underline;
    }

    class ViewHolderReceiveGifts {
        TextView textLeft, textCenter, textRight;
    }

    class ViewAddrTitleHolder {
        TextView titleLeft, titleRight;
    }

    private class ViewAddrHolder {
        TextView addrName, addrTel, addrDetail;
    }
}
