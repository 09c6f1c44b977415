/*
 * Shows the agreement text in a scrollable TextView under a titled bar and loads it once from the
 * server in onCreate. getHttpData posts a code lookup, and the inner task's callbacks set and
 * clear mAsyncFlag around the request, then put the returned Content into the view or show
 * ErrorInfo in a dialog.
 */
package com.belmevik.userapp.login;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActProtocal extends BaseActivity {
	private TextView protocalTv;
	/**
	 * True from onPreExecute to onPostExecute; getHttpData sends nothing while it is set.
	 */
	private boolean mAsyncFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_protocal);
		setupFragTitle();
		initView();
		getHttpData();
	}

	private void setupFragTitle() {
		FragTitle tempFrag = FragTitle.newInstance("管理协议");
		tempFrag.setLeft(true, "", R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
		ComFunc.setupFragment(this, R.id.act_protocal_title, tempFrag);
	}

	private void initView() {
		protocalTv = (TextView) findViewById(R.id.act_protocal_tv);
		// Lets a long agreement scroll inside the TextView itself.
		protocalTv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void getHttpData() {
		if (!mAsyncFlag) {

			Map<String, String> postMap = new HashMap<>();
			postMap.put("CODE", "AgreementValue");
			HttpProtocalContent httpProtocalContent = new HttpProtocalContent();
			httpProtocalContent.setPostData("oalapp_GetExtendValueByCode", postMap);
			// When offline, a dialog is shown and no request is sent.
			if (!NetUtils.isConnected(this)) {
				ComFunc.showTxtChkDlg(this, "温馨提示", "网络连接失败");
			}else {
				try {
					// The endpoint is the shared API base plus a fixed path; a malformed base only
					// prints a stack trace and leaves the text empty.
					httpProtocalContent.execute(new URL(GlobalData.linkApiUrl()
							+ "DfcmPublic/API"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ComActFun.backAct4Flag(this);
	}

	class HttpProtocalContent extends GetItemHttpData {

		@Override
		protected void onPreExecute() {
			mAsyncFlag = true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			mAsyncFlag = false;
			// Success needs both a true transport result and ErrorCode 0; anything else shows
			// ErrorInfo under the same title.
			if (aBoolean && this.ErrorCode.intValue() == 0) {
				protocalTv.setText(ComFunc.Obj2Str(getXmlData().get("Content")));
			} else {
				ComFunc.showTxtChkDlg(ActProtocal.this, "管理协议",this.ErrorInfo);
			}
		}
	}
}
