/*
 * Collects three numeric scores and a free-text comment for one order and posts them to the order
 * API. onCreate reads the order ID from the intent, builds the title bar, then wires the score
 * fields to the shared TextWatcher and the submit label to OrderEvaluate. That method builds the
 * form map, shows the spinner and starts the inner task. The task's onPostExecute hides the
 * spinner and closes the screen only when the call succeeded and ErrorCode is 0.
 */
package com.belmevik.userapp.myorder;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ActOrderEvaluate extends BaseActivity implements TextWatcher {
	private SwipeRefreshLayout mSwipe;
	private EditText mEditJishu;
	private EditText mEditFuwu;
	private EditText mEditHuanjing;
	private EditText mEditEvaluate;
	private TextView mTextEvaluate;

	/**
	 * Order ID from the intent's "ID" extra; it stays empty when the activity starts without
	 * extras, and is posted as-is as OrderID.
	 */
	String mID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_evaluate);
		// setupText must run after setContentView because it looks views up by ID.
		recvIntent();
		setupTitleFrag();
		setupText();
	}

	private void recvIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mID = bundle.getString("ID", "");
		}
	}

	private void setupTitleFrag() {
		FragTitle tempFrag = FragTitle.newInstance("订单详情");
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ActOrderEvaluate.this.finish();
			}
		});
		ComFunc.setupFragment(this, R.id.act_order_evaluate_flay_title, tempFrag);
	}

	private void setupText() {
		mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_order_evaluate_swipe);
		// Pull gestures are disabled; the layout serves only as a busy indicator switched by
		// OrderEvaluate and the task.
		mSwipe.setEnabled(false);

		mEditJishu = (EditText) findViewById(R.id.act_order_evaluate_edit_jishu);
		mEditFuwu = (EditText) findViewById(R.id.act_order_evaluate_edit_fuwu);
		mEditHuanjing = (EditText) findViewById(R.id.act_order_evaluate_edit_huanjing);
		mEditEvaluate = (EditText) findViewById(R.id.act_order_evaluate_edit_evaluate);

		mTextEvaluate = (TextView) findViewById(R.id.act_order_evaluate_tv_submit);

		// Only the three score fields get the watcher, so the free-text comment is never
		// range-checked.
		if (null != mEditJishu) {
			mEditJishu.addTextChangedListener(this);
		}

		if (null != mEditFuwu) {
			mEditFuwu.addTextChangedListener(this);
		}

		if (null != mEditHuanjing) {
			mEditHuanjing.addTextChangedListener(this);
		}

		if (null != mTextEvaluate) {
			mTextEvaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEvaluate();
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	// Scores must lie between 0 and 5; anything else is rejected and cleared
	@Override
	public void afterTextChanged(Editable s) {
		// One watcher serves all three score fields, so s is whichever field changed; typing "7"
		// gives 7 > 5, which shows the toast and empties that field.
		if (ComFunc.Obj2Int(s.toString()) > 5|| ComFunc.Obj2Int(s.toString()) < 0) {
			ToastUtil.showToast(this, "您输入信息无效");
			s.clear();
		}
	}

	private void OrderEvaluate() {
		// The spinner is cleared in the task's onPostExecute or, if the URL cannot be built, in
		// the catch below.
		mSwipe.setRefreshing(true);
		Map<String, String> postMap = new HashMap<String, String>();
		postMap.put("OrderID", mID);
		postMap.put("UserID", GlobalData.getUserData("UserID"));
		postMap.put("UserName", GlobalData.getUserData("RealName"));
		postMap.put("Content", mEditEvaluate.getText().toString());

		String tempJishu = mEditJishu.getText().toString();
		String tempFuwu = mEditFuwu.getText().toString();
		String tempHuanjing = mEditHuanjing.getText().toString();

		// Blank scores are sent as "0", so filling only the first field posts Mark1 as typed with
		// Mark2 and Mark3 as "0".
		if (tempJishu.isEmpty()) {
			tempJishu = "0";
		}
		postMap.put("Mark1", tempJishu);
		if (tempFuwu.isEmpty()) {
			tempFuwu = "0";
		}
		postMap.put("Mark2", tempFuwu);
		if (tempHuanjing.isEmpty()) {
			tempHuanjing = "0";
		}
		postMap.put("Mark3", tempHuanjing);

		OrderEvaluate setInfo = new OrderEvaluate();
		setInfo.setPostData("oalapp_AddOrderComparesInfo", postMap);
		try {
			setInfo.execute(new URL(GlobalData.linkApiUrl() + "Order/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// No request was started, so nothing else would stop the spinner.
			mSwipe.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 finishes at once; repeats from a held key fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class OrderEvaluate extends GetItemHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			ActOrderEvaluate.this.mSwipe.setRefreshing(false);
			// On failure or a non-zero ErrorCode the screen stays open with the entries intact, so
			// the user can submit again.
			if (aBoolean && ErrorCode.intValue() == 0) {
				ActOrderEvaluate.this.finish();
			}
		}
	}
}
