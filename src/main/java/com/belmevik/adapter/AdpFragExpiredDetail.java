/*
 * Renders a detail list whose rows are maps, and each map's "type" value picks one of seven row
 * layouts: a static title, an insurance name header, a third-party cover line, a label/value row,
 * a three-column content row, an address heading and an address entry. getView inflates a layout
 * only when no recycled view is passed in. The matching build method then looks up the child views
 * once and stores them in a holder set as the view's tag. The matching setup method reads that tag
 * back and fills it from the map at the row's position, so the build step must run on a view
 * before any setup call for it.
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

public class AdpFragExpiredDetail extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself rather than a copy; every setup method reads its row map from
	 * here by position.
	 */
	List<Map<String, Object>> mDataList = null;
	private Context context;

	/**
	 * Row kinds, matched against each map's "type" value; since getViewTypeCount returns
	 * TYPE_COUNT, every type must fall between 0 and 6 for view recycling to work.
	 */
	private static final int TITLE = 0;
	private static final int INSU_NAME = 1;
	private static final int SANZHE_INSU = 2;
	private static final int USER_INFO = 3;
	private static final int TYPE_CONTENT = 4;
	private static final int TYPE_ADDR_TITLE = 5;
	private static final int TPYE_ADDR = 6;
	private static final int TYPE_COUNT = 7;


	public AdpFragExpiredDetail(Context context, List<Map<String, Object>> data) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mDataList = data;
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		// The "type" entry is cast straight to int, so it must be stored as an Integer; with a
		// null list every position reports type 0.
		return mDataList == null ? 0 : ((int) mDataList.get(position).get("type"));
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;

		// ListView only passes a convertView built for the same view type, so a non-null one
		// already carries the holder that its type's build method attached.
		switch (getItemViewType(position)) {

			case TITLE:
				// Title rows need no holder or binding; the inflated layout is shown as it is.
				result = convertView;

				if (null == result) {
					result = mInflater.inflate(R.layout.listlay_acc_vehicle_index, parent, false);
				}
				break;
			case SANZHE_INSU: {

				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_sanzhe, parent, false);
					// Holder lookups run once per inflated view; every later bind of this view
					// reuses the tag.
					buildSanzheHolder(result);
				}
				//渲染数据
				setupSanzheView(result, position);
			}
			break;
			case INSU_NAME:{

				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_insu_name, parent, false);
					buildInsuNameHolder(result);
				}
				//渲染数据
				setupInsuNameView(result, position);

			}
			break;
			case USER_INFO:
				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_user_info, parent, false);
					buildUserInfoHolder(result);
				}
				//渲染数据
				setupUserInfoView(result, position);
				break;
			case TYPE_CONTENT:
				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_type_content, parent, false);
					buildReceiveGiftsHolder(result);
				}
				//渲染数据
				setupReceiveGiftsView(result, position);
				break;
			case TYPE_ADDR_TITLE:
				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_type_addr_title, parent, false);
					buildAddrTitleHolder(result);
				}
				//渲染数据
				setupAddrTitleView(result, position);
				break;
			case TPYE_ADDR:
				result = convertView;
				if (null == result) {
					result = mInflater.inflate(R.layout.item_to_pay_detail_type_addr, parent, false);
					buildAddrHolder(result);
				}
				//渲染数据
				setupAddrView(result, position);
				break;
		}
		return result;
	}

	/**
	 * 渲染数据地址 title 信息
	 * @param result
	 * @param position
	 */
	private void setupAddrTitleView(View result, int position) {

		// The cast holds because only buildAddrTitleHolder tags views of this type; "title" fills
		// the left text and "value" the right.
		ViewAddrTitleHolder addrTitleHolder = (ViewAddrTitleHolder) result.getTag();
		//左侧文字
		addrTitleHolder.titleLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		addrTitleHolder.titleLeft.setTextColor(context.getResources().getColor(R.color.color_unactive));
		//右侧 文字
		addrTitleHolder.titleRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));

	}
	/**
	 * Caches the two text views of an address heading row so binding skips findViewById.
	 */
	class ViewAddrTitleHolder{
		TextView titleLeft;
		TextView titleRight;
	}
	/**
	 * Called only right after inflating the address heading layout; the tag it sets is what
	 * setupAddrTitleView casts back.
	 */
	private void buildAddrTitleHolder(View result) {
		ViewAddrTitleHolder addrTitleHolder = new ViewAddrTitleHolder();
		//左侧文字
		addrTitleHolder.titleLeft = ((TextView) result.findViewById(R.id.item_to_pay_addr_title_left));
		//右侧 文字
		addrTitleHolder.titleRight = ((TextView) result.findViewById(R.id.item_to_pay_addr_title_right));
		//存起对象
		result.setTag(addrTitleHolder);
	}

	/**
	 * 渲染数据地址 value 信息
	 * @param result
	 * @param position
	 */
	private void setupAddrView(View result, int position) {

		// Reads the holder stored by buildAddrHolder; the row map supplies "title" as the name,
		// "tel" as the phone and "value" as the full address.
		ViewAddrHolder viewAddrHolder = (ViewAddrHolder)result.getTag();
		//左侧姓名
		viewAddrHolder.addrName.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		viewAddrHolder.addrName.setTextColor(context.getResources().getColor(R.color.color_unactive));
		//右侧电话
		viewAddrHolder.addrTel.setText(ComFunc.Obj2Str(mDataList.get(position).get("tel")));
		//右侧详细地址
		viewAddrHolder.addrDetail.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
	}
	/**
	 * 存放tag
	 * 渲染数据地址 value 信息
	 */
	private class ViewAddrHolder{
		TextView addrName;
		TextView addrTel;
		TextView addrDetail;
	}
	/**
	 * Runs once per newly inflated address view and stores its three text views as the tag.
	 */
	private void buildAddrHolder(View result) {
		ViewAddrHolder viewAddrHolder = new ViewAddrHolder();
		//左侧姓名
		viewAddrHolder.addrName =  ((TextView) result.findViewById(R.id.item_to_pay_addr_name));
		//右侧电话
		viewAddrHolder.addrTel =  ((TextView) result.findViewById(R.id.item_to_pay_addr_tel));
		//右侧详细地址
		viewAddrHolder.addrDetail =  ((TextView) result.findViewById(R.id.item_to_pay_addr_addr));
		//保存
		result.setTag(viewAddrHolder);
	}


	/**
	 * Holder for content rows, whose map keys "title", "centerValue" and "value" fill the left,
	 * centre and right text.
	 */
	class ViewHolderReceiveGifts{
		TextView textLeft;
		TextView textCenter;
		TextView textRight;
	}
	/**
	 * All three texts are overwritten on each bind, so nothing from a recycled row carries over.
	 */
	private void setupReceiveGiftsView(View result, int position) {
		ViewHolderReceiveGifts viewHolderReceiveGifts = (ViewHolderReceiveGifts) result.getTag();
		//左边文字
		viewHolderReceiveGifts.textLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		//中间文字
		viewHolderReceiveGifts.textCenter.setText(ComFunc.Obj2Str(mDataList.get(position).get("centerValue")));
		//右边文字
		viewHolderReceiveGifts.textRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));

	}
	/**
	 * Looks up the three columns once per inflated content row and keeps them on the view as its
	 * tag.
	 */
	private void buildReceiveGiftsHolder(View result) {

		ViewHolderReceiveGifts viewHolderReceiveGifts = new ViewHolderReceiveGifts();
		//左边文字
		viewHolderReceiveGifts.textLeft = ((TextView) result.findViewById(R.id.item_to_pay_receive_gifts_left));
		//中间文字
		viewHolderReceiveGifts.textCenter = ((TextView) result.findViewById(R.id.item_to_pay_receive_gifts_center));
		//右边文字
		viewHolderReceiveGifts.textRight = ((TextView) result.findViewById(R.id.item_to_pay_receive_gifts_right));

		result.setTag(viewHolderReceiveGifts);
	}


	/**
	 * Holder for label/value rows; the underline image is shown or hidden according to the row's
	 * title.
	 */
	class ViewHolderUserInfo{
		ImageView underline;
		TextView left;
		TextView right;
	}

	/**
	 * Runs once per inflated user info layout, before any setupUserInfoView call for that view.
	 */
	private void buildUserInfoHolder(View result) {
		ViewHolderUserInfo viewHolderUserInfo = new ViewHolderUserInfo();
		//下划线
		viewHolderUserInfo.underline = (ImageView) result.findViewById(R.id.item_to_pay_underline);
		//左边文字
		viewHolderUserInfo.left = (TextView) result.findViewById(R.id.item_to_pay_left);
		//右边文字
		viewHolderUserInfo.right = (TextView) result.findViewById(R.id.item_to_pay_right);
		//缓存
		result.setTag(viewHolderUserInfo);
	}
	/**
	 * Picks decorations from the exact title text: "业务员" gets a dial icon after the value, "获赠礼品"
	 * shows the underline, and any other title gets neither.
	 */
	private void setupUserInfoView(View result, int position) {

		ViewHolderUserInfo viewHolderUserInfo = (ViewHolderUserInfo)result.getTag();

		String left = ComFunc.Obj2Str(mDataList.get(position).get("title"));

		if (TextUtils.equals(left, "业务员")) {
			//业务员 后面添加 电话
			Drawable dail = context.getResources().getDrawable(R.drawable.dail);
			// setCompoundDrawables draws a drawable at its current bounds, so the bounds are set
			// to its minimum size first; with empty bounds the icon would not appear.
			dail.setBounds(0, 0, dail.getMinimumWidth(), dail.getMinimumHeight());
			viewHolderUserInfo.right.setCompoundDrawables(null, null, dail, null);
			viewHolderUserInfo.right.setCompoundDrawablePadding((int) context.getResources()
					.getDimension(R.dimen.index_bar_view_margin));
		} else {
			// Clearing the icon matters because a recycled view may still show the dial icon from
			// an earlier "业务员" row.
			viewHolderUserInfo.right.setCompoundDrawables(null, null, null, null);
		}

		if (TextUtils.equals(left, "获赠礼品")) {
			//获赠礼品
			viewHolderUserInfo.underline.setVisibility(View.VISIBLE);
		}else{
			// Likewise hides an underline left visible by an earlier "获赠礼品" row.
			viewHolderUserInfo.underline.setVisibility(View.GONE);
		}
		//左边title
		viewHolderUserInfo.left.setText(left);
		viewHolderUserInfo.left.setTextColor(context.getResources().getColor(R.color.color_unactive));
		//右边value
		viewHolderUserInfo.right.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
		viewHolderUserInfo.right.setTextColor(context.getResources().getColor(R.color.color_unactive));
	}

	/**
	 * Holder for a third-party cover row: selection image, title, cover text, struck-through list
	 * price and paid price.
	 */
	class ViewHolderSanzhe{
		ImageView sanzheChkbox;
		TextView sanzheTitle;
		TextView sanzheContent;
		TextView sanzheOldPrice;
		TextView sanzheSSPrice;
	}
	/**
	 * Runs once per inflated cover row and tags the view with its five child views.
	 */
	private void buildSanzheHolder(View result) {

		ViewHolderSanzhe viewHolder = new ViewHolderSanzhe();

		viewHolder.sanzheChkbox = (ImageView) result.findViewById(R.id.item_topay_sanzhe_chkbox);
		viewHolder.sanzheTitle = (TextView) result.findViewById(R.id.item_topay_sanzhe_title);
		viewHolder.sanzheContent = (TextView) result.findViewById(R.id.item_topay_sanzhe_content);
		viewHolder.sanzheOldPrice = (TextView) result.findViewById(R.id.item_topay_sanzhe_ys_money);
		viewHolder.sanzheSSPrice = (TextView) result.findViewById(R.id.item_topay_sanzhe_ss_money);

		result.setTag(viewHolder);
	}
	/**
	 * Reads "title", "value", "selected", "oldMoney" and "newMoney" from the row map; the paid
	 * price gets a "￥" prefix, so "980" displays as "￥980".
	 */
	private void setupSanzheView(View result, int position) {

		ViewHolderSanzhe viewHolderSanzhe = (ViewHolderSanzhe) result.getTag();
		//标题
		viewHolderSanzhe.sanzheTitle.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
		viewHolderSanzhe.sanzheTitle.setTextColor(context.getResources().getColor(R.color.color_unactive));
		//保额
		String sanzheVal = ComFunc.Obj2Str(mDataList.get(position).get("value"));
		// An empty "value" shows "三者无"; otherwise the value is appended, so "100" shows "三者100".
		viewHolderSanzhe.sanzheContent.setText(TextUtils.isEmpty(sanzheVal) ? "三者无" : ("三者" + sanzheVal));
		viewHolderSanzhe.sanzheContent.setTextColor(context.getResources().getColor(R.color.color_unactive));
		//是否选中
		if (!TextUtils.isEmpty(ComFunc.Obj2Str(mDataList.get(position).get("selected")))) {
			// Only reached when "selected" converts to a non-empty string; the raw entry is then
			// cast to boolean, so it must hold a Boolean there.
			boolean isSelected = (boolean)mDataList.get(position).get("selected");
			// true picks the checked image, false the unchecked one.
			viewHolderSanzhe.sanzheChkbox.setImageResource(isSelected ? R.drawable.chkbox_selected
					: R.drawable.chkbox_unselected);
		}else{
			//无选中状态时隐藏选择框
			viewHolderSanzhe.sanzheChkbox.setVisibility(android.view.View.GONE);

		}

		//应收价格
		viewHolderSanzhe.sanzheOldPrice.setText(ComFunc.Obj2Str(mDataList.get(position).get("oldMoney")));
		// The strike-through flag is OR'd into the existing paint flags, so other flags stay and
		// binding the same view again leaves it set once.
		viewHolderSanzhe.sanzheOldPrice.setPaintFlags(viewHolderSanzhe.sanzheOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		//实收价格 ￥优惠价格
		//三者金额
		viewHolderSanzhe.sanzheSSPrice.setText("￥" + ComFunc.Obj2Str(mDataList.get(position).get("newMoney")));
		viewHolderSanzhe.sanzheSSPrice.setTextColor(context.getResources().getColor(R.color.color_unactive));
	}


	/**
	 * Holder for the insurance name header row.
	 */
	class ViewHolderInsuName{
		TextView insuTitle;
		TextView insuDate;
		ImageView insuIcon;
		TextView insuState;
	}
	/**
	 * Shows "value" as the name, an icon chosen from the "BXComCode" entry through BxComUtil, a
	 * status label from "state" and the formatted "CreateTime". Glide loads the icon
	 * asynchronously and shows the default rectangle until it arrives.
	 */
	private void setupInsuNameView(View result, int position) {

		ViewHolderInsuName viewHolderInsuName = (ViewHolderInsuName)result.getTag();

		String insuName = ComFunc.Obj2Str(mDataList.get(position).get("value"));
		String insuComCode = ComFunc.Obj2Str(mDataList.get(position).get("BXComCode"));

		viewHolderInsuName.insuTitle.setText(insuName);
		//加载保险公司封面 图标
		Glide.with(context).load(BxComUtil.getBxComCode2Pic(insuComCode)).placeholder(R.drawable.img_rectangle_default).into(viewHolderInsuName.insuIcon);

		// "state" is converted to int, and only 1, 2, 3 and 11 set a label: 1 and 2 in red, 3 and
		// 11 in the inactive colour. Other values leave the status view's text and colour as they
		// were.
		int ordStu = ComFunc.Obj2Int(mDataList.get(position).get("state"));
		switch (ordStu){

			case 1:
				viewHolderInsuName.insuState.setText("待支付");
				viewHolderInsuName.insuState.setTextColor(context.getResources().getColor(R.color.color_red));
				break;
			case 2:
				viewHolderInsuName.insuState.setText("已支付");
				viewHolderInsuName.insuState.setTextColor(context.getResources().getColor(R.color.color_red));
				break;
			case 3:
				viewHolderInsuName.insuState.setText("已完成");
				viewHolderInsuName.insuState.setTextColor(context.getResources().getColor(R.color.color_unactive));
				break;
			case 11:
				viewHolderInsuName.insuState.setText("已过期");
				viewHolderInsuName.insuState.setTextColor(context.getResources().getColor(R.color.color_unactive));
				break;
		}

		String createTime = ComFunc.Obj2Str(mDataList.get(position).get("CreateTime"));
		// The formatted creation time follows the fixed "申请时间: " prefix.
		viewHolderInsuName.insuDate.setText("申请时间: " + DateUtil.getDateFormat(createTime));
	}

	/**
	 * Unlike the other build methods it is public, but it is used the same way: once per inflated
	 * header view, tagging it for setupInsuNameView.
	 */
	public void buildInsuNameHolder(View result) {
		ViewHolderInsuName viewHolderInsuName = new ViewHolderInsuName();
		viewHolderInsuName.insuTitle = (TextView) result.findViewById(R.id.item_topay_insu_title);
		viewHolderInsuName.insuDate = (TextView) result.findViewById(R.id.item_topay_insu_date);
		viewHolderInsuName.insuIcon = (ImageView) result.findViewById(R.id.item_topay_insu_icon);
		viewHolderInsuName.insuState = (TextView) result.findViewById(R.id.item_topay_insu_state);

		result.setTag(viewHolderInsuName);
	}

}
