/*
 * Backs a ListView that shows one customer order as a stack of differently laid-out rows, each row
 * being a Map whose "ACT_TYPE" value picks one of ten row layouts. getItemViewType reads that
 * value and getView switches on it, inflating a layout and building a matching view holder only
 * when no recycled view is supplied, then filling the holder from the same Map's keys. The build*
 * helpers look up child views once and store the holder as the view's tag, so later binds only
 * cast the tag back. Some rows start image downloads, open other screens or place a phone call,
 * and all address rows share one one-shot click flag on the adapter.
 */
package com.belmevik.userapp.myorder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DisUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.maintenance.ActMaintenanShop;
import com.belmevik.userapp.view.RatingBar;
import com.belmevik.userapp.view.widget.Tag;
import com.belmevik.userapp.view.widget.TagListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单详情列表的Adapter
 */
public class AdpCustOrderDetails extends BaseAdapter {

	Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so rows reflect whatever the caller's list contains when the ListView
	 * next asks; each Map is read by key per row type.
	 */
	private List<Map<String, Object>> mDataList;

	/**
	 * Row types stored under "ACT_TYPE"; each must stay below TYPE_COUNT, because ListView only
	 * accepts view types in the range 0 to getViewTypeCount() - 1.
	 */
	public final static int TYPE_TITLE = 0;
	public final static int TYPE_BODY = 1;		// 通用类型
	public final static int TYPE_MAINTAIN_STATE = 2;
	public final static int TYPE_MAINTAIN_TITLE = 3;
	public final static int TYPE_MAINTAIN_BODY = 4;
	public final static int TYPE_MAINTAIN_SUB_BODY = 5;
	public final static int TYPE_MAINTAIN_NAME = 6;
	public final static int TYPE_MAINTAIN_ADDR = 7;
	public final static int TYPE_MAINTAIN_EVALUATE = 8;
	public final static int TYPE_LINE = 9;

	/**
	 * Must equal the number of distinct row types (0 through 9) so the ListView keeps a separate
	 * recycle pool for each layout.
	 */
	public final static int TYPE_COUNT = 10;		// item种类数量

	/**
	 * Shared by every address row: after the first map click it stays false, so later clicks on
	 * any address row open nothing for the life of this adapter.
	 */
	private boolean firstClick = true;

	public AdpCustOrderDetails(Activity activity, List<Map<String, Object>> aList) {
		mActivity = activity;
		mDataList = aList;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Indexed directly by the title row's "valueState", so that value must lie from 0 to 10; index
	 * 0 yields an empty label.
	 */
	private String[] orderState =
			new String[]{"", "待支付", "待评价", "未支付", "已评价", "注销", "售后", "已退货", "退货完成", "已完成", "过期"};
	/**
	 * Indexed by a maintenance state row's "value" (0 to 10); -1 is skipped in getView, so the
	 * array is never read for it.
	 */
	private String[] orderMaintainState =
			new String[]{"", "已预约", "已支付", "已预约", "已评价", "注销", "售后", "已退货", "退货完成", "完成", "过期"};

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never reached with a null list.
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDataList == null) ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Whatever integer "ACT_TYPE" converts to is trusted as the view type; with a null list
		// TYPE_BODY is returned, though getCount already yields no rows then.
		return (mDataList == null) ? TYPE_BODY : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
	}

	@Override
	public int getViewTypeCount() {
		// Keeps recycled views apart per type, so each case below can cast convertView.getTag() to
		// its own holder class.
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 获取本页显示数据
		final Map<String, Object> curMap = mDataList.get(position);
		// The type chosen here decides both the layout and the holder class, and a recycled
		// convertView always belongs to the same type.
		int type = getItemViewType(position);		// 获取item类型

		ViewHolderTitle viewHolderTitle;			// 订单标题
		ViewHolderContext viewHolderContext;		// 通用2列内容
		ViewHolderMaintainState maintainStateHolder;	//养车通用 左icon+文字
		ViewHolderMaintainTitle maintainTitleHolder;	//养车通用 左标题+右文字 (footer)
		ViewHolderMaintainBody maintainBodyHolder;		//养车通用：左标题+右文字 (body)
		ViewHolderMaintainName maintainNameHolder;		//养车通用：商家名字(title)
		ViewHolderMaintainSubBody subBodyHolder;		//养车通用：服务项目(body)
		ViewHolderAddr addrHolder;				//养车通用：商家地址
		ViewHolderEvaluate evaluateHolder;		//养车通用：订单评价

		// Every case reuses convertView when given, and on a fresh view inflates and caches a
		// holder first; every field a case sets must also be set on reuse, or stale values from an
		// earlier row remain.
		switch (type) {
			case TYPE_LINE:
				if (convertView == null) {
					// Divider row: nothing is bound, so no holder is kept; inflating with a null
					// parent means the layout root's layout_* attributes are not applied.
					convertView = mInflater.inflate(R.layout.listlay_minestate_index, null);
				}
				break;
			case TYPE_TITLE:

				if (convertView == null) {
					viewHolderTitle = new ViewHolderTitle();
					// Also inflated without a parent, unlike the maintenance rows, which pass
					// parent with attachToRoot false so their root layout parameters take effect.
					convertView = mInflater.inflate(R.layout.listlay_my_order_detail_title, null);
					viewHolderTitle.mTvTitle = (TextView) convertView.findViewById(R.id.listlay_my_order_detail_title_tv_content);
					viewHolderTitle.mTvTime = (TextView) convertView.findViewById(R.id.listlay_my_order_detail_title_tv_time);
					viewHolderTitle.mTvState = (TextView) convertView.findViewById(R.id.listlay_my_order_detail_title_tv_state);
					viewHolderTitle.mImgIcon = (ImageView) convertView.findViewById(R.id.listlay_my_order_detail_title_img_icon);
					convertView.setTag(viewHolderTitle);
				} else {
					viewHolderTitle = (ViewHolderTitle) convertView.getTag();
				}

				viewHolderTitle.mTvTitle.setText(ComFunc.Obj2Str(curMap.get("valueName")));
				viewHolderTitle.mTvTime.setText(ComFunc.Obj2Str(curMap.get("valueTime")));
				// States 1 and 3 use the muted colour and every other state uses red; the colour
				// is set on every bind so a recycled title never keeps the previous order's
				// colour.
				if (ComFunc.Obj2Int(curMap.get("valueState")) != 1 && ComFunc.Obj2Int(curMap.get("valueState")) != 3) {
					viewHolderTitle.mTvState.setTextColor(mActivity.getResources().getColor(R.color.color_red));
				} else {
					viewHolderTitle.mTvState.setTextColor(mActivity.getResources().getColor(R.color.color_unactive));
				}

				// The label comes from orderState by position, e.g. valueState 2 gives the array's
				// third entry; a value outside 0–10 would throw.
				viewHolderTitle.mTvState.setText(orderState[ComFunc.Obj2Int(curMap.get("valueState"))]);
				// "Type" chooses the order-kind icon through setImg.
				setImg(viewHolderTitle, ComFunc.Obj2Str(curMap.get("Type")));
				break;

			case TYPE_BODY:

				if (convertView == null) {
					viewHolderContext = new ViewHolderContext();
					// Generic two-column row holding a title and a value.
					convertView = mInflater.inflate(R.layout.listlay_general_2type_context, parent, false);
					buildContextHolder(convertView, viewHolderContext);

				} else {
					viewHolderContext = (ViewHolderContext) convertView.getTag();
				}
				String tempStr;
				// Rows flagged "IsDetail" = "yes" are sub-lines: their title gets seven leading
				// spaces and both texts are muted; other rows use the darker colour, reset each
				// bind for recycled views.
				if (TextUtils.equals(ComFunc.Obj2Str(curMap.get("IsDetail")), "yes")) {
					tempStr = "       ";
					viewHolderContext.textTitle.setTextColor(mActivity.getResources().getColor(R.color.color_unactive));
					viewHolderContext.textValue.setTextColor(mActivity.getResources().getColor(R.color.color_unactive));
				} else {
					tempStr = "";
					viewHolderContext.textTitle.setTextColor(mActivity.getResources().getColor(R.color.color_slight_black));
					viewHolderContext.textValue.setTextColor(mActivity.getResources().getColor(R.color.color_slight_black));
				}

				String title = ComFunc.Obj2Str(curMap.get("title"));
				// Only the row whose title is this exact phone label gets an inline icon after the
				// number; an empty number is shown as plain empty text.
				if (title.equals("联系电话")) {
					String mValue = ComFunc.Obj2Str(curMap.get("value"));
					if (!mValue.isEmpty()) {
						// The drawable's resource id is written as the img src, so the ImageGetter
						// below can turn it straight back into a resource.
						String Text = mValue + " <img src=\"" + R.drawable.cust_order_tel_detail + "\" />";

						viewHolderContext.textValue.setText(Html.fromHtml(Text, new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								// Reverses the encoding above: the src string is the decimal
								// resource id, so parsing it gives the drawable to load.
								int rId = Integer.parseInt(source);
								Drawable drawable = mActivity.getResources().getDrawable(rId);
								// Bounds are the intrinsic size plus 12 pixels each way, which
								// scales the icon up; e.g. a 40×40 drawable is drawn at 52×52.
								drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 12,
										drawable.getIntrinsicHeight() + 12);
								return drawable;
							}
						}, null));
					} else {
						viewHolderContext.textValue.setText(mValue);
					}
				} else {
					viewHolderContext.textValue.setText(ComFunc.Obj2Str(curMap.get("value")));
				}

				// The title is set after the value on every path, with tempStr giving the indent
				// chosen above.
				viewHolderContext.textTitle.setText(tempStr + ComFunc.Obj2Str(curMap.get("title")));

				break;

			case TYPE_MAINTAIN_STATE:		//厂商头部：订单状态图标，文案
				if (convertView == null) {
					maintainStateHolder = new ViewHolderMaintainState();
					convertView = mInflater.inflate(R.layout.listlay_cust_order_state, parent, false);
					buildMaintainStateHolder(convertView, maintainStateHolder);
				} else {
					maintainStateHolder = (ViewHolderMaintainState) convertView.getTag();
				}
				// A state of -1 leaves the text and icon untouched, so a recycled view keeps what
				// it showed before.
				int state = ComFunc.Obj2Int(curMap.get("value"));
				if (state != -1) {
					// Prefixes the state label with the fixed order word, e.g. state 4 shows that
					// word followed by orderMaintainState[4].
					maintainStateHolder.stateTv.setText("订单" + orderMaintainState[state]);
					// Only states 1, 2 and 4 get their own icons; every other state falls back to
					// the nav_more drawable.
					switch (state) {
						case 1:
							maintainStateHolder.leftIcon.setImageResource(R.drawable.order_pay);
							break;
						case 2:
							maintainStateHolder.leftIcon.setImageResource(R.drawable.order_evaluate);
							break;
						case 4:
							maintainStateHolder.leftIcon.setImageResource(R.drawable.order_finish);
							break;
						default:
							maintainStateHolder.leftIcon.setImageResource(R.drawable.nav_more);
							break;
					}
				}

				break;
			case TYPE_MAINTAIN_TITLE:			//标题： 商品金额
				if (convertView == null) {
					maintainTitleHolder = new ViewHolderMaintainTitle();
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_title, parent, false);
					buildMaintainTitleHolder(convertView, maintainTitleHolder);
				} else {
					maintainTitleHolder = (ViewHolderMaintainTitle) convertView.getTag();
				}
				String maintainTitle = ComFunc.Obj2Str(curMap.get("title"));
				maintainTitleHolder.leftTv.setText(maintainTitle);
				maintainTitleHolder.rightTv.setText(TextUtils.isEmpty(ComFunc.Obj2Str(curMap.get("value"))) ? "" : ComFunc.Obj2Str(curMap.get("value")));
				// The coupon row is restyled with fixed colours and a hidden background; any other
				// title restores the defaults saved when the holder was built, undoing the coupon
				// styling on a recycled view.
				if (TextUtils.equals("优惠券", maintainTitle)) {
					maintainTitleHolder.leftTv.setTextColor(mActivity.getResources().getColor(R.color.color_slight_black));
					maintainTitleHolder.rightTv.setTextColor(mActivity.getResources().getColor(R.color.color_unactive));
					maintainTitleHolder.bgView.setVisibility(View.GONE);
				} else {
					maintainTitleHolder.leftTv.setTextColor(maintainTitleHolder.leftColors);
					maintainTitleHolder.rightTv.setTextColor(maintainTitleHolder.rightColors);
					maintainTitleHolder.bgView.setVisibility(maintainTitleHolder.bgVisibility);
				}
				break;
			case TYPE_MAINTAIN_BODY:
				if (convertView == null) {
					maintainBodyHolder = new ViewHolderMaintainBody();
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_body, parent, false);
					buildMaintainBodyHolder(convertView, maintainBodyHolder);
				} else {
					maintainBodyHolder = (ViewHolderMaintainBody) convertView.getTag();
				}
				String mainTitle = ComFunc.Obj2Str(curMap.get("title"));
				maintainBodyHolder.leftTv.setText(mainTitle);
				// Titles containing the amount word are shown as money: the value gets a ￥ prefix
				// and an empty value becomes "0.00", e.g. "12.5" gives "￥12.5" and "" gives
				// "￥0.00"; other titles show the raw value.
				maintainBodyHolder.rightTv.setText(mainTitle.contains("金额") ? "￥" + (TextUtils.isEmpty(ComFunc.Obj2Str(curMap.get("value"))) ? "0.00" : ComFunc.Obj2Str(curMap.get("value"))) : ComFunc.Obj2Str(curMap.get("value")));
				String key = ComFunc.Obj2Str(curMap.get("key"));
				// The coloured block is shown only for rows whose "key" is "ServiceItemBody", and
				// hidden otherwise so recycled rows lose it.
				if (TextUtils.equals("ServiceItemBody", key)) {
					maintainBodyHolder.colorLump.setVisibility(View.VISIBLE);
				} else {
					maintainBodyHolder.colorLump.setVisibility(View.GONE);
				}
				break;
			case TYPE_MAINTAIN_SUB_BODY:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_sub_body, parent, false);
					subBodyHolder = new ViewHolderMaintainSubBody();
					buildMaintainSubBodyHolder(convertView, subBodyHolder);
				} else {
					subBodyHolder = (ViewHolderMaintainSubBody) convertView.getTag();
				}
				subBodyHolder.titleTv.setText(ComFunc.Obj2Str(curMap.get("title")));
				subBodyHolder.descTv.setText(ComFunc.Obj2Str(curMap.get("desc")));
				// Draws the divider on a software layer each time the row is bound; the divider's
				// look is set in the layout.
				subBodyHolder.mLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				//item的显示， 需要区分是否是最下面的item，显示虚线与否
				if (curMap.get("endItem") != null) {
					// "endItem" must hold a Boolean when present or the cast fails; true hides the
					// divider under the last item, and a missing key also hides it.
					boolean endItem = (boolean) curMap.get("endItem");
					subBodyHolder.mLine.setVisibility(endItem ? View.GONE : View.VISIBLE);
				} else {
					subBodyHolder.mLine.setVisibility(View.GONE);
				}

				// Old price shows only when present; otherwise it is hidden so a recycled row
				// drops a previous strike-through price.
				if (!TextUtils.isEmpty(ComFunc.Obj2Str(curMap.get("oldPrice")))) {
					subBodyHolder.oldPriceTv.setVisibility(View.VISIBLE);
					subBodyHolder.oldPriceTv.setText(ComFunc.Obj2Str(curMap.get("oldPrice")));
					// setFlags replaces the paint's flags outright, leaving just anti-aliasing
					// plus strike-through, so the old price is always drawn crossed out.
					subBodyHolder.oldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					subBodyHolder.oldPriceTv.setVisibility(View.GONE);
				}
				subBodyHolder.valueTv.setText(ComFunc.Obj2Str(curMap.get("value")));
				break;
			case TYPE_MAINTAIN_NAME:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_name, parent, false);
					maintainNameHolder = new ViewHolderMaintainName();
					buildMaintainNameHolder(convertView, maintainNameHolder);
				} else {
					maintainNameHolder = (ViewHolderMaintainName) convertView.getTag();
				}

				// Shop fields are copied into finals now so the click listener below carries this
				// row's values, not those of whatever row reuses the view later.
				final String name = ComFunc.Obj2Str(curMap.get("Name"));
				final String logo = ComFunc.Obj2Str(curMap.get("Logo"));
				final String ServiceAptitudeTitle = ComFunc.Obj2Str(curMap.get("ServiceAptitudeTitle"));
				final String LevelGrade = ComFunc.Obj2Str(curMap.get("LevelGrade"));
				final String LON = ComFunc.Obj2Str(curMap.get("LON"));
				final String LAT = ComFunc.Obj2Str(curMap.get("LAT"));
				final String ContactTel = ComFunc.Obj2Str(curMap.get("Tel"));
				final String Addr = ComFunc.Obj2Str(curMap.get("Addr"));
				final String BUID = ComFunc.Obj2Str(curMap.get("BUID"));
				maintainNameHolder.maintainName.setText(TextUtils.isEmpty(name) ? "" : name);

				// The icon is tagged with the logo URL before the download starts; the callback
				// draws only if the tag still matches, so a recycled row does not show another
				// shop's late-arriving logo.
				maintainNameHolder.meantainIcon.setTag(logo);
				if (!TextUtils.isEmpty(logo)) {
					final ViewHolderMaintainName nameHolder = maintainNameHolder;
					HttpDownLoadPic.downLoadLogo(mActivity, logo, "Logo", new OnDownLoadFin() {
						@Override
						public void run(Bitmap resBmp) {
							// If the row has been rebound to a different logo by the time the
							// bitmap arrives, the result is dropped.
							if (logo.equals(nameHolder.meantainIcon.getTag())) {
								nameHolder.meantainIcon.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 0));
							}
						}
					});
				} else {
					// With no logo the image is cleared, otherwise a recycled row would keep the
					// previous shop's picture.
					maintainNameHolder.meantainIcon.setImageDrawable(null);
				}

				if (maintainNameHolder.maintainName != null) {
					// A new listener is set on every bind, replacing the recycled view's one, so a
					// click always sends this row's shop data.
					maintainNameHolder.maintainName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putString("Name", name);
							b.putString("Logo", logo);
							b.putString("ServiceAptitudeTitle", ServiceAptitudeTitle);
							b.putString("LevelGrade", LevelGrade);
							b.putString("LON", LON);
							b.putString("LAT", LAT);
							b.putString("ContactTel", ContactTel);
							b.putString("Addr", Addr);
							b.putString("BUID", BUID);
							// Opens the shop page with FLAG_ACTIVITY_CLEAR_TOP, so if that
							// activity is already in the back stack the activities above it are
							// closed rather than another copy being stacked.
							ComActFun.nextAct4Flag(mActivity, ActMaintenanShop.class, b
									, Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
					});
				}
				break;
			case TYPE_MAINTAIN_ADDR:
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_addr, parent, false);
					addrHolder = new ViewHolderAddr();
					buildMaintainAddrHolder(convertView, addrHolder);
				} else {
					addrHolder = (ViewHolderAddr) convertView.getTag();
				}

				final String buLat = ComFunc.Obj2Str(curMap.get("BULAT"));
				final String buLon = ComFunc.Obj2Str(curMap.get("BULON"));
				final String buName = ComFunc.Obj2Str(curMap.get("BUName"));
				final String buTel = ComFunc.Obj2Str(curMap.get("BUTel"));
				final String buAddr = ComFunc.Obj2Str(curMap.get("BUAddr"));
				addrHolder.addrName.setText(buAddr);
				// Distance and the map link need both shop coordinates and the user's stored "LAT"
				// and "LNG"; if any is empty the distance is blanked and the click listener is
				// removed, so a recycled row cannot open another shop's map.
				if (TextUtils.isEmpty(buLat) || TextUtils.isEmpty(buLon)
						|| TextUtils.isEmpty(GlobalData.getUserData("LAT"))
						|| TextUtils.isEmpty(GlobalData.getUserData("LNG"))) {
					addrHolder.addrDistance.setText("");
					addrHolder.addrName.setOnClickListener(null);
				} else {
					// Straight-line distance from the shop to the user's stored position,
					// converted to doubles and formatted for display by DisUtil.calDistance.
					final double dis = DistanceUtil.getDistance(new LatLng(ComFunc.Obj2Double(buLat), ComFunc.Obj2Double(buLon)), new LatLng(ComFunc.Obj2Double(GlobalData.getUserData("LAT")), ComFunc.Obj2Double(GlobalData.getUserData("LNG"))));
					addrHolder.addrDistance.setText(DisUtil.calDistance(dis));
					// Opens the location screen with the shop's coordinates, name, address and the
					// computed distance, but only while firstClick is still true.
					addrHolder.addrName.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 进行定位地图
							if (firstClick) {
								Bundle b = new Bundle();
								b.putString("buLat", buLat);
								b.putString("buLon", buLon);
								b.putString("buName", buName);
								b.putString("buAddr", buAddr);
								b.putDouble("dis", dis);
								ComActFun.nextAct4Flag(mActivity, ActCustOrderLocation.class, b, null);
								// Cleared after the first launch, and nothing in this adapter sets
								// it back to true.
								firstClick = false;
							}
						}
					});

				}
				// The call listener is set on every bind, independent of whether coordinates
				// exist.
				addrHolder.addrTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only a number exactly 11 characters long offers the call dialog; any
						// other length, or null, makes the tap do nothing.
						if (buTel != null && buTel.length() == 11) {
							ComFunc.showTxtSelDlg(mActivity, "联系 " + buName, buTel, "取消", "呼叫"
									, null, new SimpleFuncListener() {
										@Override
										public void run() {
											// Calls the number straight away with ACTION_CALL
											// instead of opening the dialer, which on Android
											// requires the CALL_PHONE permission.
											Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + buTel));
											mActivity.startActivity(intent);
										}
									});
						}
					}
				});
				break;
			case TYPE_MAINTAIN_EVALUATE:
				if (convertView == null) {
					evaluateHolder = new ViewHolderEvaluate();
					convertView = mInflater.inflate(R.layout.listlay_cust_order_maintain_evaluate, parent, false);
					buildMaintainEvaluateHolder(convertView, evaluateHolder);
				} else {
					evaluateHolder = (ViewHolderEvaluate) convertView.getTag();
				}
				String scoreStr = ComFunc.Obj2Str(curMap.get("EvalFinalScore"));
				if (!TextUtils.isEmpty(scoreStr)) {
					// The score string is converted through a double and narrowed to float for the
					// rating bar.
					float score = (float) ComFunc.Obj2Double(scoreStr);
					evaluateHolder.score.setStar(score);
				} else {
					// An empty score shows five stars instead of zero.
					evaluateHolder.score.setStar(5);
				}
				evaluateHolder.remark.setText(TextUtils.isEmpty(ComFunc.Obj2Str(curMap.get("EvalContent"))) ? "" : ComFunc.Obj2Str(curMap.get("EvalContent")));
				List<Tag> mTags = new ArrayList<Tag>();
				String evalMarks = ComFunc.Obj2Str(curMap.get("EvalMarks"));
				if (!TextUtils.isEmpty(evalMarks)) {
					// Marks are comma-separated, and each piece becomes one pre-checked tag, e.g.
					// "fast,clean" gives two tags; String.split drops trailing empty pieces, so
					// "a," gives just one.
					String[] marksList = evalMarks.split(",");
					for (int i = 0; i < marksList.length; i++) {
						Tag tag = new Tag();
						tag.setChecked(true);
						tag.setTitle(marksList[i]);
						mTags.add(tag);
					}
				}
				// A fresh list is passed on every bind, so a recycled row's tags are fully
				// replaced, or cleared when there are no marks.
				evaluateHolder.tagListView.setTags(mTags);
				break;
			default:
				break;
		}
		return convertView;
	}

	/**
	 * Holder for the evaluation row: star score, mark tags and remark text.
	 */
	class ViewHolderEvaluate {
		RatingBar score;
		TagListView tagListView;
		TextView remark;
	}

	/**
	 * 初始化评价布局：评分、标签、评价内容
	 *
	 * @param view
	 * @param evaluateHolder
	 */
	private void buildMaintainEvaluateHolder(View view, ViewHolderEvaluate evaluateHolder) {
		evaluateHolder.score = (RatingBar) view.findViewById(R.id.listlay_cust_order_maintain_evaluate_ratingbar);
		evaluateHolder.tagListView = (TagListView) view.findViewById(R.id.listlay_cust_order_maintain_evaluate_tag_listview);
		evaluateHolder.remark = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_evaluate_remark);
		view.setTag(evaluateHolder);
	}

	/**
	 * 初始化维修厂商头部->地址
	 *
	 * @param view
	 * @param addrHolder
	 */
	private void buildMaintainAddrHolder(View view, ViewHolderAddr addrHolder) {
		addrHolder.addrName = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_addr_name);
		addrHolder.addrDistance = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_addr_dis);
		addrHolder.addrTel = (ImageView) view.findViewById(R.id.listlay_cust_order_maintain_call);
		view.setTag(addrHolder);
	}

	/**
	 * 初始化维修厂商头部->名称logo
	 *
	 * @param view
	 * @param maintainNameHolder
	 */
	private void buildMaintainNameHolder(View view, ViewHolderMaintainName maintainNameHolder) {
		maintainNameHolder.maintainName = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_name_tv);
		maintainNameHolder.meantainIcon = (ImageView) view.findViewById(R.id.listlay_cust_order_maintain_name_icon);
		view.setTag(maintainNameHolder);
	}

	/**
	 * 初始化子项布局 （中间服务项目价格）
	 *
	 * @param view
	 * @param subBodyHolder
	 */
	private void buildMaintainSubBodyHolder(View view, ViewHolderMaintainSubBody subBodyHolder) {
		subBodyHolder.titleTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_left);
		subBodyHolder.valueTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_right);
		subBodyHolder.oldPriceTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_old_price);
		subBodyHolder.descTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_sub_desc);
		subBodyHolder.mLine = view.findViewById(R.id.listlay_cust_order_maintain_sub_underline);

		view.setTag(subBodyHolder);
	}

	/**
	 * 初始化中间布局
	 *
	 * @param view
	 */
	private void buildMaintainBodyHolder(View view, ViewHolderMaintainBody bodyHolder) {
		bodyHolder.leftTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_left);
		bodyHolder.rightTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_right);
		bodyHolder.colorLump = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_body_lump);
		view.setTag(bodyHolder);
	}

	/**
	 * 初始化底部布局：左标题，右金额
	 *
	 * @param view
	 */
	private void buildMaintainTitleHolder(View view, ViewHolderMaintainTitle titleHolder) {
		titleHolder.leftTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_left);
		titleHolder.rightTv = (TextView) view.findViewById(R.id.listlay_cust_order_maintain_right);
		titleHolder.bgView = view.findViewById(R.id.listlay_cust_order_maintain_bg);
		// Saves the layout's own colours and background visibility so that non-coupon rows can
		// restore them after the coupon styling changed a reused view.
		titleHolder.leftColors = titleHolder.leftTv.getTextColors();
		titleHolder.rightColors = titleHolder.rightTv.getTextColors();
		titleHolder.bgVisibility = titleHolder.bgView.getVisibility();
		view.setTag(titleHolder);
	}

	/**
	 * 初始化头部，左边画图标
	 *
	 * @param view
	 * @param stateHolder
	 */
	private void buildMaintainStateHolder(View view, ViewHolderMaintainState stateHolder) {
		stateHolder.leftIcon = (ImageView) view.findViewById(R.id.listlay_cust_order_state_icon);
		stateHolder.stateTv = (TextView) view.findViewById(R.id.listlay_cust_order_state_tv);
		view.setTag(stateHolder);
	}

	/**
	 * 初始化通用2列内容
	 *
	 * @param view
	 * @param holderContext
	 */
	private void buildContextHolder(View view, ViewHolderContext holderContext) {
		holderContext.textTitle = (TextView) view.findViewById(R.id.include_list_context_tv_title);
		holderContext.textValue = (TextView) view.findViewById(R.id.include_list_context_tv_value);
		holderContext.textRight = (TextView) view.findViewById(R.id.include_list_context_tv_word);
		holderContext.rlay = (RelativeLayout) view.findViewById(R.id.listlay_gen_2type_rlay);
		view.setTag(holderContext);
	}

	/**
	 * Holder for the order title row: kind icon, name, time and state label.
	 */
	class ViewHolderTitle {
		ImageView mImgIcon;
		TextView mTvTitle;
		TextView mTvTime;
		TextView mTvState;
	}

	class ViewHolderContext {
		TextView textTitle, textValue, textRight;
		RelativeLayout rlay;
	}

	class ViewHolderMaintainState {     //头部，左边画图标
		ImageView leftIcon;
		TextView stateTv;
	}

	/**
	 * Besides its views, it keeps the default styling captured at build time, which getView
	 * restores on non-coupon rows.
	 */
	class ViewHolderMaintainTitle {         //底部，金额
		TextView leftTv, rightTv;
		View bgView;
		ColorStateList leftColors, rightColors;
		int bgVisibility;
	}

	class ViewHolderMaintainBody {          //中间布局
		TextView leftTv, rightTv, colorLump;
	}

	class ViewHolderMaintainSubBody {
		View mLine;
		TextView descTv;
		TextView titleTv, valueTv, oldPriceTv;       //项目名称和金额，以及原价
	}

	class ViewHolderMaintainName {
		ImageView meantainIcon;
		TextView maintainName;
	}

	/**
	 * Holder for the shop address row: address text, distance text and call button.
	 */
	class ViewHolderAddr {
		ImageView addrTel;
		TextView addrName, addrDistance;
	}

	/**
	 * 根据不同的订单类型设置图片
	 *
	 * @param viewHolder
	 * @param name
	 */
	private void setImg(ViewHolderTitle viewHolder, String name) {
		// Maps "Type" to the order-kind icon: "1", "2" and "3" each have their own drawable.
		switch (name) {
			case "1":
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_maintain_detail);
				break;
			case "2":
				viewHolder.mImgIcon.setImageResource(R.drawable.cust_order_accident_detail);
				break;
			case "3":
				viewHolder.mImgIcon.setImageResource(R.drawable.btn_special_serv_daibu);
				break;
			default:
				// Resource id 0 clears the image, so an unknown type never shows a recycled row's
				// icon.
				viewHolder.mImgIcon.setImageResource(0);
				break;
		}
	}
}
