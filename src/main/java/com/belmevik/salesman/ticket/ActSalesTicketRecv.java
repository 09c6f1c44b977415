/*
 * Shows one coupon, identified by the ucpid extra, and lets the current user receive it. After
 * layout, getTicketInfo fetches the coupon's details, and HttpGetTicket stores them in mDataMap.
 * Only then does it fill the labels and wire the receive button, so receiving cannot start before
 * the details load. mAsyncFlg and the swipe spinner are set when a request starts and cleared when
 * it ends, and a receive click is ignored while the flag is set. A successful receive shows a
 * confirmation dialog and then leaves the screen; a failure shows a no-permission dialog and
 * stays.
 */
package com.belmevik.salesman.ticket;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActSalesTicketRecv extends BaseActivity {
	SwipeRefreshLayout mSwipeView = null;
	/**
	 * True while a request is running; useTicketListener checks it so a second request cannot
	 * start on top of the first.
	 */
	boolean mAsyncFlg = false;
	
	Map<String, Object> mDataMap = new HashMap<String, Object>();
	String mUCPID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_ticket_recv);
		
		recvIntent();
		setupTitleFrag();
		setupSwipeView();
	}
	
	private void recvIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A missing extra or key leaves mUCPID empty, and the empty value is still sent as
			// UCPID in both requests.
			mUCPID = bundle.getString("ucpid", "");
		}
	}
	
	private void setupTitleFrag() {
		FragTitle titleFrag = FragTitle.newInstance("收取优惠券");
		titleFrag.setLeft(true, null, R.drawable.nav_back);
		titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backAct4Flag(ActSalesTicketRecv.this);
			}
		});
		ComFunc.setupFragment(this, R.id.act_sales_ticket_recv_flay_title, titleFrag);
	}
	
	private void setupSwipeView() {
		mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_sales_ticket_recv_swipe);
		// Pull-to-refresh is disabled, so the layout serves only as the loading spinner.
		mSwipeView.setEnabled(false);
		
		// Posting defers the fetch until the view's message queue runs it, after onCreate has
		// returned.
		mSwipeView.post(getTicketInfo);
	}
	
	private void setupBodyView() {
		TextView tvTitle = (TextView)findViewById(R.id.act_sales_ticket_recv_tv_title);
		tvTitle.setText("优惠券类型：" + ComFunc.Obj2Str(mDataMap.get("Title")));
		
		TextView tvValue = (TextView)findViewById(R.id.act_sales_ticket_recv_tv_value);
		tvValue.setText("优惠券金额：" + ComFunc.Obj2Str(mDataMap.get("Price")) + "元");
		
		Button recvBtn = (Button)findViewById(R.id.act_sales_ticket_recv_btn_recv);
		// The button is wired only here, after a successful load, so receiving is never offered
		// for a coupon whose details failed to load.
		recvBtn.setOnClickListener(useTicketListener);
	}

	Runnable getTicketInfo = new Runnable() {
		@Override
		public void run() {
			Map<String, String> postMap = new HashMap<String, String>();
			postMap.put("UCPID", mUCPID);
			
			HttpGetTicket getTicket = new HttpGetTicket();
			getTicket.setPostData("oalapp_GetCPInfo", postMap);
			try {
				getTicket.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
			} catch (MalformedURLException e) {
				// The URL fails before execute is called, so onPreExecute never ran; resetting the
				// flag and spinner only keeps the state idle.
				mAsyncFlg = false;
				mSwipeView.setRefreshing(false);
			}
		}
	};
	
	class HttpGetTicket extends GetItemHttpData {
		@Override
		protected void onPreExecute() {
			mAsyncFlg = true;
			mSwipeView.setRefreshing(true);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			mAsyncFlg = false;
			mSwipeView.setRefreshing(false);
			// Both a true transport result and a zero ErrorCode are required; otherwise the body
			// text stays empty and the button stays unwired.
			if (aBoolean && ErrorCode.intValue() == 0) {
				mDataMap = getXmlData();
				setupBodyView();
			}
		}
	}
	
	View.OnClickListener useTicketListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mAsyncFlg) {
				Map<String, String> postMap = new HashMap<String, String>();
				postMap.put("UCPID", mUCPID);
				// The receiver is the signed-in user, whose user ID and real name are read from
				// GlobalData.
				postMap.put("PUID", GlobalData.getUserData("UserID"));
				postMap.put("PUNAME", GlobalData.getUserData("RealName"));
				postMap.put("Remark", "");
				
				putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UseCP2", "Coupons/API", postMap, new HttpItemAsyncCallBack() {
					@Override
					public void onPreCallBack() {
						mAsyncFlg = true;
						mSwipeView.setRefreshing(true);
					}
					
					@Override
					public void onSuccess(Map<String, Object> mData) {
						mAsyncFlg = false;
						mSwipeView.setRefreshing(false);

						ComFunc.showTxtChkDlg(ActSalesTicketRecv.this, "收取优惠券", "您已经成功收取一张优惠券", new SimpleFuncListener() {
							@Override
							public void run() {
								ComActFun.backAct4Flag(ActSalesTicketRecv.this);
							}
						});
					}
					
					@Override
					public void onFailed(String ErrorInfo) {
						mAsyncFlg = false;
						mSwipeView.setRefreshing(false);

						ComFunc.showTxtChkDlg(ActSalesTicketRecv.this, "收取优惠券", "您没有权限收取这张优惠券");
					}
				}));
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back press leaves through the same backAct4Flag call as the title bar's back button.
		ComActFun.backAct4Flag(ActSalesTicketRecv.this);
	}
}
