/*
 * Shows one points-mall goods item and lets the user redeem it. onCreate reads the goods ID and
 * origin from the intent, builds the views, attaches a title fragment and a content fragment,
 * wires the redeem button, then requests the goods record. On success the record is kept in
 * mGoodsDetailMap, the fragment's mListener fills its views from it, and the button is enabled
 * only when the user's points cover the goods' points. A redeem tap posts an order-create request,
 * and its success opens the order screen and closes this one. mAsyncFlag is set in each task's
 * onPreExecute and cleared in onPostExecute, so a goods or order request is skipped while another
 * is pending.
 */
package com.belmevik.userapp.integralmall.integralMallDetails;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.integralmall.ActIntegralMallExchangeOrOrderDetails;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActIntegralMallOrderDetails extends BaseActivity {

	private RelativeLayout detailsBottomRlay;
	/**
	 * Set by the content fragment in its onActivityCreated; if it is still null when the goods
	 * record arrives, the fragment's views are not filled.
	 */
	protected SimpleFuncListener mListener;
	/**
	 * Null until the goods request succeeds. The redeem click reads it without a null check, which
	 * holds only because the button starts disabled and is enabled after this map is set.
	 */
	protected Map<String, Object> mGoodsDetailMap;
	private boolean mAsyncFlag;
	protected String id;
	private Button redeemBtn;
	private String from;/*为空时显示底部兑换栏*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_integral_mall_order_details);
		// recvData must run first: initView reads from to choose the bottom bar's visibility, and
		// both this screen's request and the fragment's request send id.
		recvData();
		initView();
		setupFrag();
		initListener();
		getHttpData();
	}
	/**
	 * 获取商品详情
	 */
	private void getHttpData() {
		if (!mAsyncFlag) {
			if (!NetUtils.isConnected(this)) {
				ComFunc.showTxtChkDlg(this,"温馨提示", mNoNetwork);
			} else {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("ID", id);
				HttpGetJFGoodsDetails httpGetJFGoodsDetails = new HttpGetJFGoodsDetails();
				httpGetJFGoodsDetails.setPostData("oalapp_JFGoodsSingle3", tempMap);
				try {
					httpGetJFGoodsDetails.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mAsyncFlag = false;
				}
			}

		}
	}

	/**
	 * 获取商品详情 回调
	 */
	class HttpGetJFGoodsDetails extends GetItemHttpData {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAsyncFlag = true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			mAsyncFlag = false;
			// Only a completed request whose ErrorCode is 0 is used; any other outcome shows
			// ErrorInfo in a dialog and leaves the button disabled.
			if (aBoolean && ErrorCode.intValue() == 0) {
				mGoodsDetailMap = getXmlData();
				if (mListener!=null){
					mListener.run();
				}
				// Runs after the listener, so the fragment has already read the same map.
				checkCanExchange();
			} else {
				ComFunc.showTxtChkDlg(ActIntegralMallOrderDetails.this,"商品详情", ErrorInfo);
			}
		}
	}
	/**
	 * 检查是否可以兑换
	 */
	private void checkCanExchange() {
		final int jf = ComFunc.Obj2Int(mGoodsDetailMap.get("JF"));
		final String price = ComFunc.Obj2Str(mGoodsDetailMap.get("Price"));
		final int residualJf = ComFunc.Obj2Int(GlobalData.getUserData("JF"));
		// If Obj2Int returns -1 for either value, the button keeps its disabled state from
		// initView.
		if (jf == -1 || residualJf == -1) {
			return;
		}

		// The button is updated through a post. Example: JF 500 with 800 user points enables it as
		// 立即兑换; with 300 points it is disabled and reads 积分不足.
		redeemBtn.post(new Runnable() {
			@Override
			public void run() {
				checkBottomBtnEnable(residualJf >= jf);
			}
		});
	}

	private void initListener() {
		redeemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mAsyncFlag){
					if (!NetUtils.isConnected(ActIntegralMallOrderDetails.this)){
						ToastUtil.showToast(ActIntegralMallOrderDetails.this,mNoNetwork);
					}else{
						Map<String, String> postMap = new HashMap<String, String>();
						String jfGoodsID = ComFunc.Obj2Str(mGoodsDetailMap.get("ID"));
						postMap.put("UserID", GlobalData.getUserData("UserID"));
						postMap.put("JFGoodsID", jfGoodsID);

						HttpGenerateOrderId httpGenerateOrderId = new HttpGenerateOrderId();
						httpGenerateOrderId.setPostData("oalapp_JFOrderCreate3",postMap);
						try {
							httpGenerateOrderId.execute(new URL(GlobalData.linkApiUrl()+"JFGoods/API"));
						} catch (MalformedURLException e) {
							e.printStackTrace();
							mAsyncFlag = false;
						}
					}
				}

			}
		});
	}

	class HttpGenerateOrderId extends GetItemHttpData {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAsyncFlag = true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			mAsyncFlag = false;
			if (aBoolean && ErrorCode.intValue() == 0) {
				Bundle b = new Bundle();
				// The next screen receives the new OrderID and State "1".
				String Type = "1";
				String serviceBUID = ComFunc.Obj2Str(mGoodsDetailMap.get("ServiceBUID"));

				b.putString("OrderID", ComFunc.Obj2Str(getXmlData().get("OrderID")));
				b.putString("State", Type);
				ComActFun.nextAct4Flag(ActIntegralMallOrderDetails.this, ActIntegralMallExchangeOrOrderDetails.class, b, null);
				// Closing this screen keeps Back from returning to an already-ordered item.
				finish();
			} else {
				ComFunc.showTxtChkDlg(ActIntegralMallOrderDetails.this,"商品详情", ErrorInfo);
			}
		}
	}


	private void initView() {
		redeemBtn = (Button) findViewById(R.id.act_integral_mall_order_details_btn);
		// The button starts disabled. The setText that follows overwrites the 积分不足 label, so a
		// disabled button reads 立即兑换 until the points check runs.
		checkBottomBtnEnable(false);
		redeemBtn.setText("立即兑换");

		detailsBottomRlay = (RelativeLayout) findViewById(R.id.act_integral_mall_order_details_bottom);
		detailsBottomRlay.setVisibility(TextUtils.isEmpty(from)?View.VISIBLE:View.GONE);

	}

	private void checkBottomBtnEnable(boolean canRedeem) {
		redeemBtn.setEnabled(canRedeem);
		redeemBtn.setTextColor(getResources().getColor(R.color.color_white));
		redeemBtn.setText(canRedeem ? "立即兑换" : "积分不足");
	}

	private void setupFrag() {
		FragTitle fragTitle = FragTitle.newInstance("商品详情");
		fragTitle.setLeft(true, "", R.drawable.nav_back);
		fragTitle.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
		ComFunc.setupFragment(this, R.id.act_integral_mall_order_details_title, fragTitle);
		ComFunc.setupFragment(this, R.id.act_integral_mall_order_details_content, new FragIntegralMallOrderContent());
	}

	private void recvData() {
		Bundle b = getIntent().getExtras();
		if (b!=null){
			this.id = b.getString("ID");
			// When the From extra is missing it defaults to "", and the bottom redeem bar is then
			// shown.
			this.from = b.getString("From","");
		}
	}

	@Override
	public void onBackPressed() {
		ComActFun.backAct4Flag(this);
	}
}
