/*
 * Gives bonus points from the unit to the customers selected on the activity. The title button
 * checks the amount, the selection and the balance. It then requires a pay password: if one is
 * set, a dialog collects it and a server request verifies it. Only after that check passes is the
 * gift request sent, optionally followed by a notice. The flags isClick and isPayClick keep these
 * asynchronous steps from being started twice. The amount text and customer list live on the
 * activity so they survive a switch to the customer picker and back.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.MD5;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.DlgPayPassword;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;
import com.belmevik.userapp.login.ActLogin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSalesBounsGift extends Fragment{
	// 管理器
	SwipeRefreshLayout mSwipeView = null;
	EditText mBonusEdit = null;
	Button mSelButton = null;

	TextView mCustomText = null;
	RelativeLayout mSendMsgRLay;
	ImageButton mIbtnMessage;
	// 其他
	ActSalesBonus mActivity = null;
	/**
	 * isClick stays true from a title tap until the flow fails or is cancelled; isPayClick is true
	 * once a password has been submitted and not yet rejected.
	 */
	boolean isClick = false;
	boolean isPayClick = false;//是否提交了
	/**
	 * Holds the validated amount text that payBound sends as Amount.
	 */
	String giftBonus = "";
	/**
	 * Toggled by the bottom image button; when true, a notice is sent after a successful gift.
	 */
	boolean mIsMessageSend = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sale_bonus_give_bouns, container, false);
		mSwipeView = (SwipeRefreshLayout)view.findViewById(R.id.frag_sales_bonus_gift_swipe);
		mBonusEdit = (EditText)view.findViewById(R.id.frag_sales_bonus_gift_edit_title);
		mSelButton = (Button)view.findViewById(R.id.frag_sales_bonus_gift_btn_sel);
		mCustomText = (TextView)view.findViewById(R.id.frag_sales_bonus_gift_tv_cust);
		mSendMsgRLay = (RelativeLayout)view.findViewById(R.id.frag_sales_bonus_rlay_bottom);
		mSendMsgRLay.setVisibility(View.VISIBLE);
		mIbtnMessage = (ImageButton)view.findViewById(R.id.frag_sales_bonus_gift_ibtn_bottom);
		mIbtnMessage.setImageResource(mIsMessageSend ? R.drawable.btn_bonus_select : R.drawable.btn_bonus_unselect);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置
		setupSwipeView();
		setupEditText();
		setSendListener();
		setupButton();
		setupCustText();
	}

	private void setupSwipeView() {
		// Pull-to-refresh is turned off; the layout only holds the form.
		mSwipeView.setEnabled(false);
	}

	private void setupEditText() {
		// Restores the amount typed before switching to the customer picker.
		mBonusEdit.setText(mActivity.mGiftEditStr);
	}

	private void setSendListener() {
		mActivity.setTitleListener(new SimpleFuncListener() {
			@Override
			public void run() {
				if (!isClick) {
					isClick = true;
					// 判断
					giftBonus = mBonusEdit.getText().toString();
					// Empty input becomes "0", and text that fails to parse leaves bonusV at 0, so
					// both end in the "fill in amount" prompt; for example, "abc" gives 0.
					if (giftBonus.isEmpty()) {
						giftBonus = "0";
					}
					int bonusV = 0;
					try {
						bonusV = Integer.valueOf(giftBonus);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (bonusV == 0) {
						ComFunc.showTxtChkDlg(mActivity, "赠送积分", "请填写赠送积分");
						isClick = false;
					} else if (mActivity.mCustomList.isEmpty()) {
						ComFunc.showTxtChkDlg(mActivity, "赠送积分", "请选择客户");
						isClick = false;
					} else if (mActivity.mBuBonus < mActivity.mCustomList.size() * bonusV) {
						ComFunc.showTxtChkDlg(mActivity, "赠送积分", "剩余积分不足");
						isClick = false;
					} else {
						// A stored value of "0" leads to a prompt that opens the login activity
						// with TYPE 5 and fromSource set; isClick is released so the user can tap
						// again.
						if(GlobalData.getUserData("IsSetPayPsw").equals("0")){
							ComFunc.showTxtSelDlg(mActivity, "温馨提示", "您还未设置支付密码", "取消", "去设置", new SimpleFuncListener() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									bundle.putInt("TYPE", 5);
									bundle.putString("fromSource","IsSetPayPsw");
									ComActFun.nextAct4Res(mActivity, ActLogin.class, 0, bundle);
								}
							});
							isClick = false;
						}else{
							showPayDialog("赠送积分",mBonusEdit.getText().toString());
						}
					}
				}
			}
		});
	}

	/**
	 * Called only after the password check succeeds. The UserID of each customer is joined with
	 * ';', so ids 11, 12 and 13 give "11;12;13", and a single customer gives no separator.
	 */
	private void payBound() {
		HttpBonusGift giftAsync = new HttpBonusGift();
		Map<String,String> postSet = new HashMap<String, String>();
		String auidList = "";
		for (int i = 0; i < mActivity.mCustomList.size(); i++){
			if (i != 0){
				auidList += ";";
			}
			auidList += ComFunc.Obj2Str(mActivity.mCustomList.get(i).get("UserID"));
		}
		postSet.put("AUIDList",auidList);
		postSet.put("BUID", GlobalData.getUserData("UnitID"));
		postSet.put("Amount", giftBonus);
		postSet.put("Content", "赠送");
		postSet.put("Remark", "");
		giftAsync.setPostData("oalapp_BonusGift",postSet);
		try {
			giftAsync.execute(new URL(GlobalData.linkApiUrl() + "Bonus/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On dismiss, isClick is released only if no password has been submitted, so closing the
	 * dialog after submitting keeps the title button blocked until the server replies.
	 */
	private void showPayDialog(String payContent, String payNum) {
		final DlgPayPassword dialog = new DlgPayPassword(mActivity);
		isPayClick = false;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!isPayClick) {
					isClick = false;
				}
			}
		});
		dialog.setTitleWord(payContent);
		dialog.setMoneyNumber(payNum + "分");
		dialog.setEditHint("请输入支付密码");
		dialog.setPayClick("支付", new SimpleFuncListener() {
			@Override
			public void run() {
				// When the dialog is no longer showing, both flags are cleared so the check below
				// goes ahead.
				if(!dialog.isShowing()){
					isPayClick = false;
					isClick  = false;
				}
				// The first tap sends the check, and later taps are ignored until a failed check
				// clears isPayClick.
				if(!isPayClick){
					isPayClick = true;
					isClick = true;
					checkPayPassword(dialog.getEditText().toString());

				}
			}
		});
		dialog.show();
	}

	private void checkPayPassword(String payPassword) {
		HttpCheckPayPassword httpCheckPayPassword;
		try {
			httpCheckPayPassword = new HttpCheckPayPassword();
			Map<String,String> postSet = new HashMap<String, String>();
			postSet.put("AUID", GlobalData.getUserData("UserID"));
			// The server receives an MD5 of login name, typed password and a fixed suffix, not the
			// password itself.
			String md5 = MD5.getMD5(GlobalData.getUserData("LoginName") + payPassword + "DFCM");
			postSet.put("PayPassword", md5);
			httpCheckPayPassword.setPostData("oaluser_CheckPPW", postSet);
			httpCheckPayPassword.execute(new URL(GlobalData.linkApiUrl() + "Payment/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void setupButton() {
		mIbtnMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsMessageSend = !mIsMessageSend;
				mIbtnMessage.setImageResource(mIsMessageSend ? R.drawable.btn_bonus_select : R.drawable.btn_bonus_unselect);
			}
		});
		mSelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved before leaving so that setupEditText can restore it on return.
				mActivity.mGiftEditStr = mBonusEdit.getText().toString();
				mActivity.switchViewType(4);
			}
		});
	}

	/**
	 * Selected names are joined with ','; the text view is hidden when no customer is selected.
	 */
	private void setupCustText() {
		String nameStr = "";
		boolean isTop = true;
		for (Map<String,Object> tempSet : mActivity.mCustomList){
			if (isTop){
				isTop = false;
			} else {
				nameStr += ",";
			}
			nameStr += tempSet.get("RealName");
		}
		if (nameStr.isEmpty()){
			mCustomText.setVisibility(View.GONE);
		} else {
			mCustomText.setVisibility(View.VISIBLE);
			mCustomText.setText(nameStr);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActSalesBonus)activity;
	}

	// 赠送积分回调
	class HttpBonusGift extends GetItemHttpData{
		String runName = "";
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			if (aBoolean){
				// On success isClick stays true, so the title button stays inactive until the
				// confirm dialog clears the saved input and list and switches to view 0.
				if (ErrorCode == 0){
					if(mIsMessageSend){
						// The notice amount is read from the edit box at reply time, not from
						// giftBonus.
						sendMessage(GlobalData.getUserData("UnitID"),mBonusEdit.getText().toString());
					}
					isClick = true;
					ComFunc.showTxtChkDlg(mActivity, "赠送积分", "赠送积分成功", new SimpleFuncListener() {
						@Override
						public void run() {
							// 修改自己
							mActivity.mGiftEditStr = "";
							mActivity.mCustomList.clear();
							mActivity.switchViewType(0);
						}
					});
				} else {
					isClick = false;
					ComFunc.showTxtChkDlg(mActivity, "赠送积分", "赠送" + runName + "失败\n"+ErrorInfo);
				}
			} else {
				isClick = false;
				ComFunc.showTxtChkDlg(mActivity, "赠送积分", "赠送积分失败");
			}
		}
	}
	class SendMessageAsync extends GetItemsHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			// A failed notice is reported only when the request itself succeeded with a nonzero
			// ErrorCode; a network failure shows nothing.
			if (aBoolean){
				if (super.ErrorCode != 0){
					ComFunc.showTxtChkDlg(mActivity, "温馨提示", "发送通知失败！");
				}
			}
		}
	}
	private class HttpCheckPayPassword extends GetItemsHttpData{
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if(aBoolean){
				// Both flags stay set through payBound and are handled by HttpBonusGift's reply.
				if(super.ErrorCode == 0){
					//验证成功
					isPayClick = true;
					isClick = true;
					payBound();
				}else{//密码不正确
					// A rejected password shows the server's message and reopens both the dialog's
					// pay button and the title button.
					isPayClick  = false;
					isClick = false;
					ToastUtil.showToast(mActivity,super.ErrorInfo);
				}
			}else{
				isPayClick  = false;
				isClick = false;
			}
		}
	}

	private void sendMessage(String mStr,String bonusNum) {
		Map<String,String> postSet = new HashMap<String, String>();
		postSet.put("AUID", GlobalData.getUserData("UserID"));
		postSet.put("Title", "积分赠送");
		postSet.put("Type", "7");
		postSet.put("Content", bonusNum+"分");
		// The notice's link embeds the unit id passed in as mStr.
		postSet.put("URL", "dfcmapp://bonus={buid="+mStr+"}");
		SendMessageAsync sendAsync = new SendMessageAsync();
		sendAsync.setPostData("oalapp_SendNotice", postSet);
		try {
			sendAsync.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
