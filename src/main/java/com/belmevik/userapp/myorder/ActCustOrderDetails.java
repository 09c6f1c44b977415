/*
 * Shows one customer order in detail. Two requests keyed by the order ID from the intent fetch the
 * order header and its line items, and the list is rebuilt only once both success callbacks have
 * run, tracked by two flags. The header alone drives the bottom bar with its pay and evaluate
 * buttons. The order type from the intent picks which static OrderDetailsUtil template is turned
 * into row maps for AdpCustOrderDetails, each row's ACT_TYPE choosing its layout. Both requests
 * are issued again whenever the activity restarts.
 */
package com.belmevik.userapp.myorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单的内部详情
 */
public class ActCustOrderDetails extends BaseActivity{

	/**
	 * Filled from the intent extras "ID" and "Type"; the ID is posted as OrderID by both requests,
	 * and the type selects the row templates in setListview.
	 */
	private String mStrID, mOrderType;
	private TextView mTextEvaluate, mTextPlay, mTextPrice, mTextCoupon, mLine, mTvLine;
	private LinearLayout mLlay;
	private RelativeLayout mRlayBottom;
	/**
	 * mData is the row list handed to the adapter and is rebuilt from scratch on each setListview;
	 * mDetail holds the line items returned by the second request.
	 */
	List<Map<String,Object>> mData = new ArrayList<>(), mDetail = new ArrayList<>();
	/**
	 * Set by the success callbacks of the first and second request; whichever callback finds the
	 * other flag already set builds the list, so the rows are built from both the header and the
	 * item list.
	 */
	Boolean IsOKOne=false,IsOKTwo=false;
	SwipeRefreshLayout mSwipeview;
	/**
	 * Header map from the first request, read by setBottom, getMap, the pay button, the dial
	 * dialog and nextAct; it stays null until the first request succeeds.
	 */
	Map<String, Object> mMapData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cust_order_details);
		// Must run before the two requests, which read mStrID.
		recvIntent();
		getOderDetails();
		getOderParticulars();
		// The request callbacks use mSwipeview and the bottom views, which these calls look up.
		setupTitleFrag();
		setupText();
		setSwipeview();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches header and items again so the screen shows current data after the activity comes
		// back to the front.
		getOderDetails();
		getOderParticulars();
	}

	/**
	 * 设置顶部的
	 */
	private void setupTitleFrag() {
		FragTitle tempFrag = FragTitle.newInstance("订单详情");
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setupUnderLine(true);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				// Leaves through the same call the hardware back key uses in onKeyDown.
				ComActFun.backAct4Flag(ActCustOrderDetails.this);
			}
		});
		ComFunc.setupFragment(this, R.id.act_cust_order_details_flay, tempFrag);
	}

	/**
	 * 设置底部的“去支付”和“去评价”按钮
	 */
	private void setupText() {
		mLlay = (LinearLayout) findViewById(R.id.act_cust_order_details_llay_bottom);
		mTextPrice = (TextView) findViewById(R.id.act_cust_order_details_tv_price);
		mTextCoupon = (TextView) findViewById(R.id.act_cust_order_details_tv_discount_coupon);
		mTextPlay = (TextView) findViewById(R.id.act_cust_order_details_tv_play);
		mTextEvaluate = (TextView) findViewById(R.id.act_cust_order_details_tv_evaluate);
		mRlayBottom = (RelativeLayout) findViewById(R.id.act_cust_order_details_rlay_bottom);
		mLine = (TextView) findViewById(R.id.act_cust_order_details_tv_line);
		mTvLine = (TextView) findViewById(R.id.act_cust_order_details_tv_hline);
		if (mTextEvaluate != null) {
			mTextEvaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextAct();/**跳转到评价界面*/
				}
			});
		}
		if (mTextPlay != null) {
			mTextPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies every header field into the bundle as a string via Obj2Str, so the
					// pay screen receives the whole order; mMapData is set by the first request's
					// success callback.
					Bundle b = new Bundle();/**跳转到支付界面*/
					for (Map.Entry<String, Object> entry : mMapData.entrySet()) {
						b.putString(ComFunc.Obj2Str(entry.getKey()), ComFunc.Obj2Str(entry.getValue()));
					}
					ComActFun.nextAct4Flag(ActCustOrderDetails.this, ActCustOrderPay.class, b, null);

				}
			});
		}
	}

	private void setSwipeview() {
		mSwipeview = (SwipeRefreshLayout) findViewById(R.id.act_cust_order_details_swipe);
		// Disabled, so the user cannot pull to refresh; the callbacks only stop its indicator.
		mSwipeview.setEnabled(false);
	}

	/**
	 * 接收跳转而来的信息
	 */
	private void recvIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing key gives an empty string, and an empty ID makes both requests skip their
			// call.
			mStrID = bundle.getString("ID", "");
			mOrderType = bundle.getString("Type", "");
		}
	}


	/*访问第一个网络
* 设置一个中间标记，A、B网络都成功后，才开始对显示数据修改。*/
	private void getOderDetails() {
		// With an empty ID no request is sent and the screen keeps its layout defaults.
		if (!mStrID.isEmpty()) {
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("OrderID", mStrID);
			putItemAsyncTask(new HttpGeneralItemRequest("oalapp_ProductOrderSingle3", "Product/API", postMap,
			new HttpItemAsyncCallBack() {
				@Override
				public void onPreCallBack() {}
				@Override
				public void onSuccess(Map<String, Object> mData) {
					mSwipeview.setRefreshing(false);
					if (mMapData!=null){
						mMapData.clear();
					}
					// The response map replaces the header outright, so fields missing from a
					// later response are not kept from an earlier one.
					mMapData=mData;
					// onFailed passes null instead, which hides the whole bottom bar.
					setBottom(ComFunc.Obj2Str(mMapData.get("State")));
					IsOKOne=true;
					if (IsOKTwo){
						setListview();
					}
				}
				@Override
				public void onFailed(String ErrorInfo) {
					mSwipeview.setRefreshing(false);
					setBottom(null);
				}
			}));
		}
	}

	/**
	 * 访问第二个网络
	 */
	private void getOderParticulars() {
		if (!mStrID.isEmpty()) {
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("OrderID", mStrID);
			putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_ProductOrderDetailList3", "Product/API", postMap,
			new HttpItemsAsyncCallBack() {

				@Override
				public void onPreCallBack() {}

				@Override
				public void onSuccess(List<Map<String, Object>> mDataList) {
					mSwipeview.setRefreshing(false);
					// Refilled in place rather than replaced, so the list object stays the same.
					if (mDetail !=null){
						mDetail.clear();
					}
					if (mDetail !=null){
						mDetail.addAll(mDataList);
					}
					IsOKTwo=true;
					if (IsOKOne){
						setListview();
					}
				}

				@Override
				public void onFailed(String ErrorInfo) {
					mSwipeview.setRefreshing(false);
				}
			}));
		}
	}
	/**
	 * 设置底部编号“去支付” “去评价”
	 */
	private void setBottom(String mState) {
		// Null hides the bar and its divider. Otherwise states 1 and 3 show the price row with the
		// pay button and hide evaluate, state 4 hides the bar, and every other state hides the
		// price row and shows evaluate.
		if (mState == null) {
			if (mRlayBottom != null) {
				mRlayBottom.setVisibility(View.GONE);
			}
			if (mLine != null) {
				mLine.setVisibility(View.GONE);
			}
		}else {
			if (mRlayBottom != null) {
				mRlayBottom.setVisibility(View.VISIBLE);
			}
			if (mLine != null) {
				mLine.setVisibility(View.VISIBLE);
			}
			// Switches on the State read again from mMapData, not on the mState argument.
			switch (ComFunc.Obj2Str(mMapData.get("State"))) {
				case "1"://已接单
				case "3"://已提交
					mLlay.setVisibility(View.VISIBLE);
					mTextEvaluate.setVisibility(View.GONE);
					// Money "128.5" is shown as "￥128.5"; an empty Money is shown as "￥0.00" and
					// the pay button is disabled.
					String tempPAYPrice = ComFunc.Obj2Str(mMapData.get("Money"));
					if (tempPAYPrice.isEmpty()) {
						tempPAYPrice = "0.00";
						mTextPlay.setEnabled(false);
					}else {
						mTextPlay.setEnabled(true);
					}
					mTvLine.setVisibility(View.INVISIBLE);
					mTextCoupon.setVisibility(View.INVISIBLE);
					mTextPrice.setText("￥" + tempPAYPrice);
					break;
				case "4"://已删除
					if (mRlayBottom != null) {
						mRlayBottom.setVisibility(View.GONE);
					}
					if (mLine != null) {
						mLine.setVisibility(View.GONE);
					}
					break;
				default:
					mLlay.setVisibility(View.GONE);
					mTextEvaluate.setVisibility(View.VISIBLE);
					break;
			}
		}

	}

	//定义各类订单的显示项，key对应详情数据中的字段
	private OrderDetailsUtil[] IsNoMaintainOder = {
	new OrderDetailsUtil("", "State", 2, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//分隔

	//维修未完成的
	new OrderDetailsUtil("订单详情", "", 3, ""),//头
	new OrderDetailsUtil("订单编号", "Code", 4, ""),//订单编号
	new OrderDetailsUtil("订单金额", "Money", 4, ""),//订单金额
	new OrderDetailsUtil("预约时间", "AppointmentTime", 4, ""),//预约时间
	new OrderDetailsUtil("服务车辆", "AutoLPN", 4, ""),//服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("服务项目", "", 3, ""),//头
	new OrderDetailsUtil("", "ServiceItem", 4, ""),//套餐项目内容

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("汽修厂", "BUName", 6, ""),//汽修厂

	new OrderDetailsUtil("地址", "maintainAddr", 7, "")};//地址
	/**
	 * Row template for maintenance orders outside states 1 and 3. Each entry is title, header key,
	 * ACT_TYPE and a fourth string. The "ServiceItem" and "YHQ" entries are expanded by
	 * setMaintainListView, and "maintainEvaluate" is dropped in state 2.
	 */
	private OrderDetailsUtil[] IsOkMaintainOder = {
	new OrderDetailsUtil("", "State", 2, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//头部分隔

	//维修完成的
	new OrderDetailsUtil("订单详情", "", 3, ""),//汽修订单详情
	new OrderDetailsUtil("订单编号", "Code", 4, ""),//订单编号
	new OrderDetailsUtil("预约时间", "AppointmentTime", 4, ""),//预约时间
	new OrderDetailsUtil("订单金额", "Money", 4, ""),//订单金额
	new OrderDetailsUtil("支付金额", "PayMoney", 4, ""),//支付金额
	new OrderDetailsUtil("优惠金额", "YHMoney", 4, ""),//优惠金额
	new OrderDetailsUtil("支付时间", "CreateTime", 4, ""),//支付时间
	new OrderDetailsUtil("服务车辆", "AutoLPN", 4, ""),//服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("优惠券", "YHQ", 3, ""),//优惠券

	new OrderDetailsUtil("服务项目", "", 3, ""),//服务项目
	new OrderDetailsUtil("", "ServiceItem", 4, ""),//服务项目

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("汽修厂", "BUName", 6, ""),//汽修厂
	new OrderDetailsUtil("地址", "maintainAddr", 7, ""),//地图外框

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("评价", "maintainEvaluate", 8, "")//评价
	};
	//定义救援订单列表信息的数组
	private OrderDetailsUtil[] IsNoAccidentinOkOder = {
	new OrderDetailsUtil("", "", 0, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//头部分隔

	new OrderDetailsUtil("订单金额", "Money", 1, ""),//*订单金额
	new OrderDetailsUtil("服务商家", "BuName", 1, ""),//*服务商家
	new OrderDetailsUtil("联系电话", "ContactTel", 1, ""),//*联系电话
	new OrderDetailsUtil("服务车辆", "AutoNO", 1, ""),//*服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("维修明细", "", 1, ""),//*维修明细
	};
	/**
	 * Template used for order types "2" and "4" outside states 1 and 3. Every row is ACT_TYPE 0, 1
	 * or 9, and the last entry is a heading after which setListview appends the line items.
	 */
	private OrderDetailsUtil[] IsOkAccidentinOkOder = {
	new OrderDetailsUtil("", "", 0, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//头部分隔

	new OrderDetailsUtil("订单金额", "Money", 1, ""),//*订单金额
	new OrderDetailsUtil("支付金额", "PayMoney", 1, ""),//*支付金额
	new OrderDetailsUtil("优惠金额", "tYHMoney", 1, ""),//*优惠金额
	new OrderDetailsUtil("支付时间", "PayTime", 1, ""),//*支付时间
	new OrderDetailsUtil("服务商家", "BuName", 1, ""),//*服务商家
	new OrderDetailsUtil("联系电话", "ContactTel", 1, ""),//*联系电话
	new OrderDetailsUtil("服务车辆", "AutoNO", 1, ""),//*服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("维修明细", "", 1, ""),//*维修明细
	};
	//定义产品订单列表信息的数组
	private OrderDetailsUtil[] IsOkProductOkOder = {
	new OrderDetailsUtil("", "", 0, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//头部分隔

	new OrderDetailsUtil("订单金额", "Money", 1, ""),//*订单金额
	new OrderDetailsUtil("服务商家", "BuName", 1, ""),//*服务商家
	new OrderDetailsUtil("联系电话", "ContactTel", 1, ""),//*联系电话
	new OrderDetailsUtil("服务车辆", "AutoNO", 1, ""),//*服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("产品明细", "", 1, ""),//*产品明细
	};
	/**
	 * Product template for states 1 and 3; it holds the same entries as IsOkProductOkOder.
	 */
	private OrderDetailsUtil[] IsNoProductOkOder = {
	new OrderDetailsUtil("", "", 0, ""),//头部状态
	new OrderDetailsUtil("", "", 9, ""),//头部分隔

	new OrderDetailsUtil("订单金额", "Money", 1, ""),//*订单金额
	new OrderDetailsUtil("服务商家", "BuName", 1, ""),//*服务商家
	new OrderDetailsUtil("联系电话", "ContactTel", 1, ""),//*联系电话
	new OrderDetailsUtil("服务车辆", "AutoNO", 1, ""),//*服务车辆

	new OrderDetailsUtil("", "", 9, ""),//分隔
	new OrderDetailsUtil("产品明细", "", 1, ""),//*产品明细
	};

	/**
	 * 设置维修订单的列表数据
	 * 状态为1或3时为未完成的维修订单
	 */
	private void setMaintainListView() {
		// States 1 and 3 use the unfinished template, where only the "ServiceItem" entry is
		// expanded. Items are grouped by PID in first-seen order, each group giving one ACT_TYPE 4
		// heading with PName followed by an ACT_TYPE 5 row per item with that PID. Example: items
		// A(PID 7), B(PID 9), C(PID 7) give heading 7, A, C, heading 9, B.
		if (TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "1")||TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "3")) {
			//遍历维修未完成数组IsNoMaintainOder的内容
			for (OrderDetailsUtil dataSet : IsNoMaintainOder)
			{
				String key=dataSet.mKey;
				switch (key){
					case "ServiceItem":
						List<String> pIdList = new ArrayList<>();
						for (Map<String, Object> detailMap:mDetail) {
							String pID=ComFunc.Obj2Str(detailMap.get("PID"));
							// pIdList ensures each PID gets only one heading even when its items
							// are not adjacent in mDetail.
							if (!pIdList.contains(pID)){
								pIdList.add(pID);
								//列举套餐名称
								Map<String, Object> bodyMap = new HashMap<>();
								bodyMap.put("ACT_TYPE",4);
								bodyMap.put("key","ServiceItemBody");
								bodyMap.put("title",detailMap.get("PName"));
								mData.add(bodyMap);
								for (Map<String, Object> tempMap:mDetail) {

									if (TextUtils.equals(ComFunc.Obj2Str(tempMap.get("PID")),pID)){
										Map<String, Object> subMap = new HashMap<>();
										subMap.put("ACT_TYPE",5);
										subMap.put("title",tempMap.get("Name"));
										// Only this unfinished branch adds oldPrice. Empty fields
										// become "", and an empty Money becomes "￥0.00".
										subMap.put("oldPrice",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("SCPrice")))?"":"￥"+ComFunc.Obj2Str(tempMap.get("SCPrice")));
										subMap.put("desc",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Descr")))?"":"("+ComFunc.Obj2Str(tempMap.get("Descr"))+")");
										subMap.put("value",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Money")))?"￥0.00":"￥"+ComFunc.Obj2Str(tempMap.get("Money")));
										mData.add(subMap);
									}
								}
								// Marks the last row of each group as not the end; after the loop
								// the final row is set to true, so only the very last item row
								// carries endItem true.
								mData.get(mData.size()-1).put("endItem",false);
							}
						}
						// With an empty mDetail this marks whatever row was added last, which is
						// the "服务项目" heading.
						mData.get(mData.size()-1).put("endItem",true);
						break;
					default:
						mData.add(dataSet.getMap());/*传入每一个对应的字符串*/
						break;
				}
			}
		}
		//维修已完成
		else {
			// State is checked per template entry; state 2 differs from the remaining states only
			// in skipping the evaluation row.
			for (OrderDetailsUtil dataSet : IsOkMaintainOder) {
				if(TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "2")){
					// The evaluation row is left out while the order is in state 2.
					if (TextUtils.equals(dataSet.mKey,"maintainEvaluate")){
						//状态2时不显示评价
					}else {
						String key=dataSet.mKey;
						switch (key){
							case "ServiceItem":
								List<String> pIdList = new ArrayList<>();
								for (Map<String, Object> detailMap:mDetail) {
									String pID=ComFunc.Obj2Str(detailMap.get("PID"));
									if (!pIdList.contains(pID)){
										pIdList.add(pID);
										//列举套餐名称
										Map<String, Object> bodyMap = new HashMap<>();
										bodyMap.put("ACT_TYPE",4);
										bodyMap.put("key","ServiceItemBody");
										bodyMap.put("title",detailMap.get("PName"));
										mData.add(bodyMap);
										for (Map<String, Object> tempMap:mDetail) {

											if (TextUtils.equals(ComFunc.Obj2Str(tempMap.get("PID")),pID)){
												Map<String, Object> subMap = new HashMap<>();
												subMap.put("ACT_TYPE",5);
												subMap.put("title",tempMap.get("Name"));
												subMap.put("desc",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Descr")))?"":"("+ComFunc.Obj2Str(tempMap.get("Descr"))+")");
												subMap.put("value",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Money")))?"￥0.00":"￥"+ComFunc.Obj2Str(tempMap.get("Money")));
												mData.add(subMap);
											}
										}
										mData.get(mData.size()-1).put("endItem",false);
									}
								}
								mData.get(mData.size()-1).put("endItem",true);
								break;
							case "YHQ":
								// Splits CouponsCodes on ";" into one ACT_TYPE 3 row per code,
								// followed by one separator. Example: "A1;B2" gives rows A1 and
								// B2, then a type 9 row. The "YHQ" template entry itself is never
								// added, so an empty value adds nothing for coupons.
								String couponsCodes = ComFunc.Obj2Str(mMapData.get("CouponsCodes"));
								if(!TextUtils.isEmpty(couponsCodes)){
									String[] codesList = couponsCodes.split(";");
									for(int i=0 ; i<codesList.length ; i++){
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("title", "优惠券");
										map.put("value",codesList[i]);
										map.put("IsDetail", "yes");
										map.put("ACT_TYPE",3);
										mData.add(map);
									}
									Map<String, Object> tempMap = new HashMap<String, Object>();
									tempMap.put("ACT_TYPE",9);
									mData.add(tempMap);
								}
								break;
							default:
								mData.add(dataSet.getMap());/*传入每一个对应的字符串*/
								break;
						}
					}
				}else{
					// States other than 1, 2 and 3 build the same rows as state 2, but keep the
					// evaluation row.
					String key=dataSet.mKey;
					switch (key){
						case "ServiceItem":
							List<String> pIdList = new ArrayList<>();
							for (Map<String, Object> detailMap:mDetail) {
								String pID=ComFunc.Obj2Str(detailMap.get("PID"));
								if (!pIdList.contains(pID)){
									pIdList.add(pID);
									//列举套餐名称
									Map<String, Object> bodyMap = new HashMap<>();
									bodyMap.put("ACT_TYPE",4);
									bodyMap.put("key","ServiceItemBody");
									bodyMap.put("title",detailMap.get("PName"));
									mData.add(bodyMap);
									for (Map<String, Object> tempMap:mDetail) {

										if (TextUtils.equals(ComFunc.Obj2Str(tempMap.get("PID")),pID)){
											Map<String, Object> subMap = new HashMap<>();
											subMap.put("ACT_TYPE",5);
											subMap.put("title",tempMap.get("Name"));
											subMap.put("desc",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Descr")))?"":"("+ComFunc.Obj2Str(tempMap.get("Descr"))+")");
											subMap.put("value",TextUtils.isEmpty(ComFunc.Obj2Str(tempMap.get("Money")))?"￥0.00":"￥"+ComFunc.Obj2Str(tempMap.get("Money")));
											mData.add(subMap);
										}
									}
									mData.get(mData.size()-1).put("endItem",false);
								}
							}
							mData.get(mData.size()-1).put("endItem",true);
							break;
						case "YHQ":
							String couponsCodes = ComFunc.Obj2Str(mMapData.get("CouponsCodes"));
							if(!TextUtils.isEmpty(couponsCodes)){
								String[] codesList = couponsCodes.split(";");
								for(int i=0 ; i<codesList.length ; i++){
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("title", "优惠券");
									map.put("value",codesList[i]);
									map.put("IsDetail", "yes");
									map.put("ACT_TYPE",3);
									mData.add(map);
								}
								Map<String, Object> tempMap = new HashMap<String, Object>();
								tempMap.put("ACT_TYPE",9);
								mData.add(tempMap);
							}
							break;
						default:
							mData.add(dataSet.getMap());/*传入每一个对应的字符串*/
							break;
					}
				}
			}
		}
	}




	/**
	 * 统一设置ListView的adapter
	 * 这一部分有10个类型的HolderItem需要注意！
	 */
	private void setListview() {
		// Cleared first so a second fetch does not append duplicate rows.
		if (mData != null) {
			mData.clear();
		}
		ListView mListview = (ListView) findViewById(R.id.act_cust_order_details_listview);
		// Type "1" and any unmatched type use the maintenance layout, "2" and "4" share the rescue
		// templates, and "3" uses the product templates. For the last three, every line item is
		// appended as an ACT_TYPE 1 row with ProName as title and ScPrice as value.
		switch (mOrderType) {
			case "1"://汽修
				setMaintainListView();
				break;
			case "2"://救援
				if (TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "1")||TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "3")) {
					for (OrderDetailsUtil dataSet : IsNoAccidentinOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}else{
					for (OrderDetailsUtil dataSet:IsOkAccidentinOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}
				for (Map<String,Object> mapSet:mDetail){
					Map<String, Object> map = new HashMap<>();
					map.put("title", ComFunc.Obj2Str(mapSet.get("ProName")));
					map.put("value", ComFunc.Obj2Str(mapSet.get("ScPrice")));
					map.put("IsDetail","yes");
					map.put("ACT_TYPE", 1);
					mData.add(map);
				}
				break;
			case "3"://车品和小件
				if (TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "1")||TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "3")) {
					for (OrderDetailsUtil dataSet:IsNoProductOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}else{
					for (OrderDetailsUtil dataSet : IsOkProductOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}
				for (Map<String,Object> mapSet:mDetail){
					Map<String, Object> map = new HashMap<>();
					map.put("title", ComFunc.Obj2Str(mapSet.get("ProName")));
					map.put("value", ComFunc.Obj2Str(mapSet.get("ScPrice")));
					map.put("IsDetail","yes");
					map.put("ACT_TYPE", 1);
					mData.add(map);
				}
				break;
			case "4":
				if (TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "1")||TextUtils.equals(ComFunc.Obj2Str(mMapData.get("State")), "3")) {
					for (OrderDetailsUtil dataSet : IsNoAccidentinOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}else{
					for (OrderDetailsUtil dataSet:IsOkAccidentinOkOder) {
						mData.add(dataSet.getMap());//重用。传入每一个对应的字符串
					}
				}
				for (Map<String,Object> mapSet:mDetail){
					Map<String, Object> map = new HashMap<>();
					map.put("title", ComFunc.Obj2Str(mapSet.get("ProName")));
					map.put("value", ComFunc.Obj2Str(mapSet.get("ScPrice")));
					map.put("IsDetail","yes");
					map.put("ACT_TYPE", 1);
					mData.add(map);
				}
				break;
			default:
				setMaintainListView();
				break;
		}
		if (mListview != null) {
			// A new adapter is created over mData on every rebuild.
			AdpCustOrderDetails adpter = new AdpCustOrderDetails(this, mData);
			mListview.setAdapter(adpter);
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Only a row titled "联系电话" reacts, and only when its value is exactly 11
					// characters; other rows ignore clicks.
					Map<String, Object> map = mData.get(position);
					if (ComFunc.Obj2Str(map.get("title")).equals("联系电话")) {
						String tel = ComFunc.Obj2Str(map.get("value"));
						if (!tel.isEmpty()&&tel.length()==11) {
							showDialog(tel);
						}
					}
				}
			});
		}
	}

	/**
	 * Titles the dialog with the header's AuName. The call button starts ACTION_CALL on a "tel:"
	 * URI, which Android allows only with the CALL_PHONE permission; cancel just closes the
	 * dialog.
	 */
	public void showDialog(final String tel){
		DlgTextSelcet dialog = new DlgTextSelcet(this);
		dialog.setTitleText("联系 "+ComFunc.Obj2Str(mMapData.get("AuName")));
		dialog.setBodyText(tel);
		dialog.setRightButton("呼叫", new SimpleFuncListener() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
				startActivity(intent);
			}
		});
		dialog.setLeftButton("取消", null);
		dialog.show();
	}




	/**
	 * 跳转到评论界面的方法
	 */
	private void nextAct() {
		// Uses the OrderID from the header, not mStrID from the intent; if it is empty a toast is
		// shown and no screen is opened.
		String tempID = ComFunc.Obj2Str(mMapData.get("OrderID"));
		if (tempID.isEmpty()) {
			Toast.makeText(this, "数据有误暂时不能操作！", Toast.LENGTH_SHORT).show();
		}else {
			Bundle bundle = new Bundle();
			bundle.putString("OrderID", tempID);
			ComActFun.nextAct4Flag(this, ActMyCustOrderEvaluate.class, bundle, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// A repeat count of 0 means a held back key acts once; returning true consumes the event
		// instead of the default finish.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			flag = true;
			ComActFun.backAct4Flag(this);
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	/**
	 * 订单类
	 * mTitle：标题
	 * mKey：key值
	 * mTYPE：显示类型
	 */
	class OrderDetailsUtil {
		/**
		 * One template row: display title, key into the header map, ACT_TYPE layout code, and a
		 * fourth string that getMap does not read.
		 */
		String mTitle,mKey,mIsDetail; int mTYPE;
		/**
		 *
		 * @param mTitle：标题
		 * @param mKey：map中的key值
		 * @param mTYPE：ACT_TYPE 值，类型
		 */
		public OrderDetailsUtil(String mTitle, String mKey, int mTYPE, String mIsDetail) {
			this.mTitle = mTitle;
			this.mKey = mKey;
			this.mTYPE = mTYPE;
			this.mIsDetail = mIsDetail;
		}

		/**
		 * Every map starts with ACT_TYPE and title. Type 0 adds order type, shop name, create time
		 * and state. Type 6 adds shop details, type 7 location fields and type 8 evaluation
		 * fields. Type 3 adds a value only for the "服务项目" heading. All other types put the header
		 * value under mKey. mMapData is read at call time, so this must run after the first
		 * request has succeeded.
		 */
		public Map<String, Object> getMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ACT_TYPE", mTYPE);
			map.put("title", mTitle);
			switch (mTYPE) {
				case 0:/*头部状态信息0*/
					map.put("Type", mOrderType);
					map.put("valueName", ComFunc.Obj2Str(mMapData.get("BuName")));
					map.put("valueTime", ComFunc.Obj2Str(mMapData.get("CreateTime")));
					map.put("valueState", ComFunc.Obj2Str(mMapData.get("State")));
					break;
				case 6:/*汽修厂信息6*/
					// Type 6 takes the name through mKey, but reads its remaining fields from
					// fixed header keys.
					map.put("Name", ComFunc.Obj2Str(mMapData.get(mKey)));
					map.put("Logo", ComFunc.Obj2Str(mMapData.get("BULogo")));
					map.put("ServiceAptitudeTitle", ComFunc.Obj2Str(mMapData.get("ServiceAptitudeTitle")));
					map.put("LevelGrade", ComFunc.Obj2Str(mMapData.get("BULevelGrade")));
					map.put("LON", ComFunc.Obj2Str(mMapData.get("BULON")));
					map.put("LAT", ComFunc.Obj2Str(mMapData.get("BULAT")));
					map.put("Tel", ComFunc.Obj2Str(mMapData.get("BUTel")));
					map.put("Addr", ComFunc.Obj2Str(mMapData.get("BUAddr")));
					map.put("BUID", ComFunc.Obj2Str(mMapData.get("BUID")));
					break;
				case 7:/*地图的信息7*/
					map.put("BULAT", ComFunc.Obj2Str(mMapData.get("BULAT")));
					map.put("BULON", ComFunc.Obj2Str(mMapData.get("BULON")));
					map.put("BUAddr", ComFunc.Obj2Str(mMapData.get("BUAddr")));
					map.put("BUTel", ComFunc.Obj2Str(mMapData.get("BUTel")));
					map.put("BUName", ComFunc.Obj2Str(mMapData.get("BUName")));
					break;
				case 8:/*评价8*/
					map.put("EvalFinalScore", ComFunc.Obj2Str(mMapData.get("EvalFinalScore")));
					map.put("EvalMarks", ComFunc.Obj2Str(mMapData.get("EvalMarks")));
					map.put("EvalContent", ComFunc.Obj2Str(mMapData.get("EvalContent")));
					break;
				case 3:/*标题头3，服务项目显示订单金额*/
					if (TextUtils.equals(mTitle,"服务项目")){
						String money = ComFunc.Obj2Str(mMapData.get("Money"));
						// Money "300" gives "￥300"; an empty Money leaves the heading's value as
						// "".
						map.put("value",TextUtils.isEmpty(money)?"":"￥"+money);
					}
					break;
				default:
					map.put("value", ComFunc.Obj2Str(mMapData.get(mKey)));
					break;
			}
			return map;
		}
	}

}
