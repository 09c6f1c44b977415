/*
 * Shows a one-field editor whose mode comes from Intent extras, and returns the edited text to the
 * calling screen. onCreate must call recvIntent first, because setupEdit and setupCheck read the
 * fields it fills. setupEdit also sets mIsAlert, which the back arrow reads later. The save button
 * checks the text and passes it to backPrev, which sends it back with a result. Leaving by the
 * back key or the back arrow returns no data. The two TextWatcher fields remove unwanted trailing
 * characters as the user types.
 */
package com.belmevik.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActGeneralEditText extends AppCompatActivity {

	//	获取由Intent传来的各种参数
	String mEditTitle = "";
	String mEditValue = "";
	/**
	 * Filled from ACT_LIMIT and picks the input mode in setupEdit: "PRICE", "phone", any other
	 * non-empty value for plain digits, or empty for free text.
	 */
	String mNum = "";
	String mText = "";
	/**
	 * Not used for display; it is only sent back unchanged as ACT_NUM in the result.
	 */
	int mEditNum = 0;
	/**
	 * Turns on plate-number handling: a default prefix, upper-case display, trailing-space removal
	 * and a pattern check on save.
	 */
	boolean mIsAuto = false;
	boolean mIsCheck = false;
	/**
	 * Only setupEdit sets this, for the remark title; it makes the back arrow ask before it
	 * discards changed text.
	 */
	boolean mIsAlert = false;

	EditText mEditText = null;
	TextView mTextView = null;
	CheckBox mCheckBox = null;
	/**
	 * Holds the field text from the moment the checkbox was ticked, so unticking can put it back.
	 */
	String tempStr = "";

	// 去掉车牌号输入末尾的空格
	TextWatcher mAutoWatcher = new TextWatcher(){

		public void afterTextChanged(Editable s) {

			String res = s.toString();

			if (!res.isEmpty()) {

				int len = res.length() - 1;

				// Only one trailing space is dropped per call. setText fires this watcher again,
				// so a run of spaces goes one at a time: "AB  " becomes "AB " and then "AB". The
				// cursor is put at the new end each time.
				if (res.charAt(len) == ' ') {
					res = res.substring(0, len);

					mEditText.setText(res);
					mEditText.setSelection(len);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after){

		}

		public void onTextChanged(CharSequence s, int start, int before, int count){

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		recvIntent();
		setupTitleFrag();
		setupEdit();
		setupCheck();
	}

	private void recvIntent(){

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {

			mEditTitle = bundle.getString("ACT_TITLE", "");

			int pos = mEditTitle.indexOf('(');

			// The cut also drops the character just before the first '(', so "Phone (mobile)"
			// becomes "Phone" and the space is not kept.
			if (pos != -1) {
				mEditTitle = mEditTitle.substring(0, pos - 1);
			}

			mEditValue = bundle.getString("ACT_VALUE", "");
			mEditNum = bundle.getInt("ACT_NUM", 0);
			mText = bundle.getString("ACT_TEXT", "");
			mNum = bundle.getString("ACT_LIMIT", "");
			mIsAuto = bundle.getBoolean("ACT_AUTO", false);
			mIsCheck = bundle.getBoolean("ACT_CHECK", false);
		}
	}

	private void setupTitleFrag(){

		FragTitle tempFrag = FragTitle.newInstance(mEditTitle);

		tempFrag.setLeft(true, null, R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener(){

			@Override
			public void run() {

				ComFunc.hideKeyboard(ActGeneralEditText.this);

				// The confirm dialog appears only when the field holds text that differs from the
				// original value. An empty field or unchanged text leaves at once with no result.
				if (mIsAlert) {

					String editStr = mEditText.getText().toString();

					if (!TextUtils.isEmpty(editStr) && !TextUtils.equals(editStr, mEditValue)) {

						ComFunc.showTxtSelDlg(ActGeneralEditText.this, "提示", "您的数据未保存确定退出?", "取消", "确定"
								, new SimpleFuncListener(){

							@Override
							public void run() {

								backPrev(null);
							}
						});
					} else {

						backPrev(null);
					}
				} else {

					backPrev(null);
				}
			}
		});
		tempFrag.setRight(true, "保存", null);
		tempFrag.setNextImageButtonListener(new SimpleFuncListener(){

			@Override
			public void run() {

				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

				String str = mEditText.getText().toString();

				// Phone mode checks only the length: exactly 11 characters are needed, or a dialog
				// shows and the screen stays open.
				if (TextUtils.equals(mNum, "phone") && str.length() != 11) {

					ComFunc.showTxtChkDlg(ActGeneralEditText.this, "提示", "您输入非法数据");
				} else {

					if (mIsAuto) {

						// A ticked checkbox overrides whatever the field shows, and the literal
						// "NoLPN" is returned instead.
						if (mIsCheck && mCheckBox.isChecked()) {

							str = "NoLPN";
						} else {

							// The text is upper-cased and its spaces removed before matching. The
							// pattern needs exactly seven characters: one in the range U+4E00 to
							// U+9FA5, one A to Z, then five of A to Z, digits or underscore. If it
							// fails, the field is reset to the default prefix with the cursor
							// after its two characters, and the activity stays open.
							str = str.toUpperCase().replace(" ", "");

							Pattern p = Pattern.compile("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
							Matcher m = p.matcher(str);
							if (!m.matches()) {

								ToastUtil.showToast(ActGeneralEditText.this, "你输入的车牌号有误");
								mEditText.setText("浙A");
								mEditText.setSelection(2);
								return;
							}
						}
					}

					backPrev(str);
				}
			}
		});
		ComFunc.setupFragment(this, R.id.act_edit_text_flay_title, tempFrag);
	}

	private void setupEdit(){

		mEditText = (EditText)findViewById(R.id.act_edit_text_edit_body);
		mTextView = (TextView)findViewById(R.id.act_edit_text_edit_textview);
		// The branches are tried in order, so "PRICE" and "phone" take effect before the generic
		// numeric case. The remark-title case applies only when mNum is empty.
		if (mNum.equals("PRICE")) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
					.TYPE_NUMBER_FLAG_DECIMAL);
			mEditText.setHint("请输入价格");
			mEditText.addTextChangedListener(mDecimalNumWatcher);
		} else if (mNum.equals("phone")) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setHint("请输入电话号码");
		} else if (!mNum.isEmpty()) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEditText.setHint("请输入数字");
		} else if (mEditTitle.equals("设置备注")) {

			// In remark mode the old value is shown only as a hint and the field starts empty. The
			// method returns before mText, the plate setup and the cursor placement are applied.
			mIsAlert = true;
			mEditText.setText("");
			mEditText.setHint(mEditValue);
			return;
		}

		mTextView.setText(mText);
		mEditText.setText(mEditValue);

		if (mIsAuto) {

			// An empty plate value is replaced by the default prefix in mEditValue as well, so the
			// final setSelection lands after it.
			if (mEditValue.isEmpty()) {
				mEditText.setText("浙A");
				mEditValue = "浙A";
			}
			mEditText.setHint("请输入车牌号");
			mEditText.setTransformationMethod(new AllCapTransformationMethod());
			mEditText.addTextChangedListener(mAutoWatcher);
		}

		// Puts the cursor at the end of the first text shown; this works because the field text
		// equals mEditValue at this point.
		mEditText.setSelection(mEditValue.length());
	}

	private void setupCheck(){

		mCheckBox = (CheckBox)findViewById(R.id.act_edit_text_check);

		// The checkbox is only hidden and keeps its listener; the save button looks at it only
		// when mIsCheck is true.
		if (!mIsCheck) {
			mCheckBox.setVisibility(View.GONE);
		}

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					tempStr = mEditText.getText().toString();
					String newCar = "新车未上牌";
					mEditText.setText(newCar);
					mEditText.setSelection(newCar.length());
				} else {

					mEditText.setText(tempStr);
					mEditText.setSelection(tempStr.length());
				}
			}
		});
	}

	private void backPrev(String backStr){

		Intent intent = null;
		Bundle bundle = this.getIntent().getExtras();

		// A null backStr means cancel: there is no Intent and the result code is 0,
		// RESULT_CANCELED. Otherwise the incoming extras bundle is reused, so every extra passed
		// in goes back along with ACT_RES and ACT_NUM, with code -1, RESULT_OK.
		if (backStr != null) {
			intent = new Intent();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putString("ACT_RES", backStr);
			bundle.putInt("ACT_NUM", mEditNum);
			intent.putExtras(bundle);
		}

		ComActFun.backAct4Res(this, (intent == null ? 0 : -1), intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;

		// Only the first back press, with repeat count 0, is handled here: it skips the
		// unsaved-data dialog and leaves with no result. Key repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			backPrev(null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// 只允许输入一个小数点
	TextWatcher mDecimalNumWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			String res = s.toString();

			if (!res.isEmpty()) {

				int len = res.length() - 1;
				char endChar = res.charAt(len);
				// The last character is removed when it is a '.' and an earlier '.' exists. For
				// "1.5.", indexOf('.') is 1 while len is 3, so the text becomes "1.5". A first
				// '.', as in "12.", is kept.
				if (endChar == '.' && res.indexOf('.') != len) {
					res = res.substring(0, len);

					mEditText.setText(res);
					mEditText.setSelection(len);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};
}
