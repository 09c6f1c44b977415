/*
 * Collects a phone number and a short verification code for the code-based screens of ActLogin.
 * Tapping the code link posts a request for an SMS code and starts a background countdown that
 * hides the link until it ends. Text watchers recheck lengths after each edit to enable the code
 * link and the next button. The next button copies both values into the parent's phoneStr and
 * codeStr and switches it to the password-setup screen. The parent reference comes from onAttach,
 * so the listeners rely on the fragment being attached to an ActLogin.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.preinsu.WXLoginTools;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragLoginCode extends BaseFragment {
	/**
	 * A phone number must be exactly 11 characters and a code exactly 4, and the code link stays
	 * locked for 60 countdown steps after each request.
	 */
	final int PHONE_LEN=11;
	final int CHECK_LEN=4;
	final int CHECK_REFRESH_TIME=60;
	final int TYPE_CHECK_LOGIN = 0;

	private Button mNextButton=null;
	private TextView mCheckWord=null;
	private TextView mRestTime=null;
	private EditText mUserEdit=null;
	private EditText mCodeEdit=null;
	private ImageButton mUserErase=null;

	private static final String ARG_TYPE = "SHOW_TYPE";
	/**
	 * Stays -1 until onCreate, then becomes 0 if the argument is missing.
	 */
	int showType=-1;

	private boolean mLoginEnable=false;
	private boolean mCheckEnable=false;
	private boolean mAsyncFlg=false;

	private ActLogin mParentAct=null;
	private SimpleFuncListener myListener=null;

	ImageView mWechatIV;
	ImageView mQQIV;

	public static FragLoginCode newInstance(int showType) {
		FragLoginCode fragment = new FragLoginCode();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, showType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Read in onCreate so the value survives the fragment being recreated from its
			// arguments.
			showType = getArguments().getInt(ARG_TYPE,0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frag_login_code,container,false);
		mNextButton=(Button)view.findViewById(R.id.frag_login_code_next);
		mCheckWord=(TextView)view.findViewById(R.id.frag_login_code_tv_checkword);
		mRestTime=(TextView)view.findViewById(R.id.frag_login_code_tv_resttime);
		mUserEdit=(EditText)view.findViewById(R.id.frag_login_code_edit_user);
		mCodeEdit=(EditText)view.findViewById(R.id.frag_login_code_edit_pass);
		mUserErase=(ImageButton)view.findViewById(R.id.frag_login_code_img_erase);
		mWechatIV=(ImageView)view.findViewById(R.id.frag_login_code_wechat_IV);
		mQQIV=(ImageView)view.findViewById(R.id.frag_login_code_qq_IV);
		addListener();
		return view;
	}

	private void addListener() {
		mWechatIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared static flag is set before the login starts, so repeated taps start at
				// most one login until something clears it.
				if (!WXLoginTools.isWXLoginClick) {
					WXLoginTools.isWXLoginClick = true;
					WXLoginTools.WXLogin(mParentAct, mParentAct);
				}
			}
		});
		mQQIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                WXLoginTools.QQLogin(mParentAct, mParentAct);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views exist by now, and mParentAct was set in onAttach before EditViewInit reads its
		// phoneStr.
		ButtonInit();
		TextViewInit();
		EditViewInit();
		showCheckWord(true);
		// The watchers are added after the prefilled text is set, so this explicit check syncs the
		// erase button, code link and next button with the prefilled number.
		checkCodeBtn(mUserEdit.getText().toString());
		checkLoginBtn();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here means the fragment only works inside ActLogin, and the cast fails for any
		// other activity.
		mParentAct=(ActLogin)activity;
	}

	private void ButtonInit() {
		if(mNextButton!=null){
			mNextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are handed to the parent before the switch so the setup screen can
					// use them.
					mParentAct.codeStr = mCodeEdit.getText().toString();
					mParentAct.phoneStr = mUserEdit.getText().toString();
					mParentAct.changeFragType(ActLogin.TYPE_REGISTER_SETUP_PASSWORD);
				}
			});
		}
		if(mUserErase!=null){
			mUserErase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUserEdit.setText("");
					checkCodeBtn("");
					checkLoginBtn();
				}
			});
		}
	}
	private void TextViewInit() {
		if(mCheckWord!=null){
			mCheckWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only acts when the number has 11 characters and no countdown is running.
					if(mCheckEnable){
						// 获取验证码
						GetCheckCode getCodeAsync = new GetCheckCode();
						Map<String, String> postSet = new HashMap<String, String>();
						postSet.put("Phone", mUserEdit.getText().toString());
						postSet.put("Type", "1");//短信类型
						getCodeAsync.setPostData("oalapp_UserSendCode2_1",
								postSet);
						try {
							getCodeAsync.execute(new URL(GlobalData.linkApiUrl()
									+ "CarUser/API"));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						// The countdown starts as soon as the request is issued, whatever its
						// outcome. The thread pool executor keeps it from waiting behind tasks
						// started with plain execute on AsyncTask's default serial executor.
						new checkClick().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CHECK_REFRESH_TIME);
					}
				}
			});
		}
	}
	private void EditViewInit() {
		if(mUserEdit!=null){
			if (GlobalData.hasLogin()) {
				// A logged-in user's stored number is the first default, but a non-empty phoneStr
				// from the parent overrides it, for example when returning from the setup screen.
				mUserEdit.setText(GlobalData.getUserData("Tel"));
			}
			if (!TextUtils.isEmpty(mParentAct.phoneStr)) {
				mUserEdit.setText(mParentAct.phoneStr);
			}
			mUserEdit.addTextChangedListener(new TextWatcher() {
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					checkCodeBtn(s.toString());
					checkLoginBtn();
				}
			});
		}
		if(mCodeEdit!=null){
			mCodeEdit.addTextChangedListener(checkLoginWatcher);
		}
	}

	private void checkCodeBtn(String s) {
		// The erase button shows only while the field has text.
		mUserErase.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
				: View.VISIBLE);
		// For example, 10 characters leave the link greyed and not tappable, while 11 activate it.
		// During a countdown the link is hidden, so a true value cannot be tapped until it ends.
		if(s.length()==PHONE_LEN){
			mCheckEnable=true;
			if(mCheckWord!=null){
				mCheckWord.setTextColor(getResources().getColor(
						R.color.color_active));
			}
		}else {
			mCheckEnable=false;
			if(mCheckWord!=null){
				mCheckWord.setTextColor(getResources().getColor(
						R.color.color_unactive));
			}
		}
	}

	private void checkLoginBtn() {
		if(!mAsyncFlg){
			// For example, 11 phone characters with 3 code characters keep the button disabled,
			// while 11 with 4 enable it and turn its text white.
			mLoginEnable=(mUserEdit.getEditableText().length()==PHONE_LEN
					&&mCodeEdit.getEditableText().length()==CHECK_LEN);
			if(mLoginEnable){
				mNextButton.setTextColor(getResources().getColor(R.color.color_white));
			}else {
				mNextButton.setTextColor(getResources().getColor(R.color.color_text_grey));
			}
			mNextButton.setEnabled(mLoginEnable);
			mNextButton.setClickable(mLoginEnable);
		}
	}

	TextWatcher checkLoginWatcher=new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkLoginBtn();
		}
	};

	private class GetCheckCode extends GetItemHttpData{
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if(aBoolean){
				// A successful transport with a null or non-zero ErrorCode shows the server's
				// ErrorInfo, while a full success stays silent.
				if(this.ErrorCode==null||this.ErrorCode!=0){
					ToastUtil.showToast(mParentAct, this.ErrorInfo);
				}
			}else {
				ToastUtil.showToast(mParentAct, "获取验证码失败");
			}
		}
	}

	private void showCheckWord(boolean isCheck) {
		if(isCheck){
			mCheckWord.setVisibility(View.VISIBLE);
			mRestTime.setVisibility(View.GONE);
		}else {
			mCheckWord.setVisibility(View.GONE);
			mRestTime.setVisibility(View.VISIBLE);
			// Cleared so an old count does not show before the first update.
			mRestTime.setText("");
		}
	}
	public void setTouchListener(SimpleFuncListener simpleFuncListener) {
		this.myListener=simpleFuncListener;
	}

	private class checkClick extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected void onPreExecute() {
			// Locks the code link before the countdown shows.
			mCheckEnable=false;
			showCheckWord(false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer time=params[0];
			while (time > 0)
			{
				// Decrementing before publishing means a start of 60 shows 59 down to 0.
				time = time-1;
				publishProgress(time);
				try {
					// One step per roughly one second, so 60 steps last about a minute.
					Thread.sleep(999);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mRestTime.setText(values[0]+" S");
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			showCheckWord(true);
			// Re-enables the link only if the current number still has 11 characters.
			mCheckEnable=(mUserEdit.getText().length()==PHONE_LEN);
		}
	}

	/**
	 * 判断qq是否可用
	 */
	public static boolean isQQClientAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// A null package list counts as not installed.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				// Returns true on the first installed package whose name matches exactly.
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

}
