/*
 * Lets the salesman pick customers and give them the coupon held by the host ActSalesTicket, with
 * an optional notification message. The fragment shares state with the activity. It reads and
 * clears mCustomList, reads mTicketData, and installs the activity's title action, which sends the
 * coupon once customers are chosen. After a successful send, sendMessage runs if the check box is
 * ticked; then the list is cleared and the activity switches to view type 0.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesTicketAddClient extends Fragment {
	private TextView mCustomText = null;
	private Button mSelButton = null;
	private CheckBox mSendMessage = null;
	
	/**
	 * Set in onAttach, which runs before onActivityCreated first uses it.
	 */
	private ActSalesTicket mActivity = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sales_coup_sel_cust, container, false);
		
		mCustomText = (TextView)view.findViewById(R.id.frag_sales_ticket_add_client_text);
		mSelButton = (Button)view.findViewById(R.id.frag_sales_ticket_add_client_btn_sel);
		mSendMessage = (CheckBox)view.findViewById(R.id.frag_sales_ticket_add_client_check_send);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setSendListener();
		setupButton();
		setupCustText();
	}
	
	private void setSendListener() {
		mActivity.setTitleListener(new SimpleFuncListener() {
			@Override
			public void run() {
				// The title action checks the list at click time, so customers picked after setup
				// are seen.
				if (mActivity.mCustomList.isEmpty()) {
					ComFunc.showTxtChkDlg(mActivity, "赠送优惠券", "请选择客户");
				} else {
					sendTicket();
				}
			}
		});
	}
	
	private void setupButton() {
		mSelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Customer selection is handled by the activity when it switches to view type 6.
				mActivity.switchViewType(6);
			}
		});
	}
	
	private void setupCustText() {
		String nameStr = "";
		boolean isTop = true;
		// Names are joined with commas, so two customers give "A,B". A missing RealName is
		// appended as the text null by string concatenation.
		for (Map<String, Object> tempSet : mActivity.mCustomList) {
			if (isTop) {
				isTop = false;
			} else {
				nameStr += ",";
			}
			nameStr += tempSet.get("RealName");
		}
		mCustomText.setText(nameStr);
	}
	
	/**
	 * 赠送优惠券
	 */
	private void sendTicket() {
		Map<String, String> postSet = new HashMap<String, String>();
		String auidList = "";
		// User IDs are joined with semicolons and no trailing separator, so customers with IDs 12
		// and 34 give "12;34".
		for (int i = 0; i < mActivity.mCustomList.size(); i++) {
			if (i != 0) {
				auidList += ";";
			}
			auidList += ComFunc.Obj2Str(mActivity.mCustomList.get(i).get("UserID"));
		}
		postSet.put("CPMID", ComFunc.Obj2Str(mActivity.mTicketData.get("CPMID")));
		postSet.put("AUIDList", auidList);
		
		HttpTicketSend httpTicketSend = new HttpTicketSend();
		httpTicketSend.setPostData("oalapp_SendCP", postSet);
		
		try {
			httpTicketSend.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 赠送优惠券消息
	 */
	public void sendMessage() {
		Map<String, String> mDelData = new HashMap<String, String>();
		String auidList = "";
		for (int i = 0; i < mActivity.mCustomList.size(); i++) {
			if (i != 0) {
				auidList += ";";
			}
			auidList += ComFunc.Obj2Str(mActivity.mCustomList.get(i).get("UserID"));
		}
		mDelData.put("SID", ComFunc.Obj2Str(GlobalData.getUserData("UserID")));
		mDelData.put("Title", ComFunc.Obj2Str(mActivity.mTicketData.get("Title")));
		mDelData.put("Type", "8");
		mDelData.put("Content", ComFunc.Obj2Str(mActivity.mTicketData.get("OverTime")));
		// The link carries the coupon's CPMID. Content holds the ticket's OverTime, and SID is the
		// sender's own user ID.
		mDelData.put("URL", "dfcmapp://cpid=" + mActivity.mTicketData.get("CPMID"));
		mDelData.put("AUIDList", auidList);
		
		HttpMessageSend httpMaintain = new HttpMessageSend();
		httpMaintain.setPostData("oalapp_SendMessage", mDelData);
		
		try {
			httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 优惠券赠送http消息发送响应
	 */
	class HttpTicketSend extends GetItemHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			
			if (aBoolean && ErrorCode.intValue() == 0) {
				// sendMessage must run before the clear below, because it builds its AUIDList from
				// mCustomList at call time.
				if(mSendMessage.isChecked()){
					sendMessage();
				}
				ToastUtil.showToast(mActivity, "赠送成功！");
				// Clearing the shared list resets the selection before returning to view type 0.
				mActivity.mCustomList.clear();
				mActivity.switchViewType(0);
			} else {
				ToastUtil.showToast(mActivity, "优惠券赠送失败");
			}
		}
	}
	
	/**
	 * 消息发送http消息响应类
	 */
	class HttpMessageSend extends GetItemHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (aBoolean && ErrorCode.intValue() == 0) {
				// The message result is only logged, so the user gets no feedback about it.
				Log.i("发送消息", "发送消息成功");
			} else {
				Log.i("发送消息", "发送消息失败");
			}
		}
	}
	
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActSalesTicket)activity;
	}
			
}
