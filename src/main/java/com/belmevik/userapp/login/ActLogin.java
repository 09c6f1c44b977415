/*
 * Hosts the login, registration, forgotten-password and payment-password screens in one activity,
 * swapping a title fragment and a content fragment by an integer screen type. changeFragType is
 * the single switch point: it stores the type, builds the title bar with its back handler, then
 * builds the content fragment. The title back button and the hardware back key walk the same
 * screen graph. Content fragments share data through public fields such as phoneStr and codeStr
 * and call changeFragType to move on, while showType remembers which code screen led to password
 * setup.
 */
package com.belmevik.userapp.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.LoginDataSLUtil;
import com.belmevik.dialog.DlgTextCheck;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class ActLogin extends BaseActivity {
	/**
	 * Screen types double as indexes into titleWords, and setFragTitle only accepts the range 0 to
	 * 6.
	 */
	final static public int TYPE_RELOGIN = 0; // ログイン後、再ログインする場合
	final static public int TYPE_PASS_LOGIN = 1; // 通常ログイン
	final static public int TYPE_CHECK_CODE = 2; // 登錄、コード送信
	final static public int TYPE_FORGET_PASS = 3; // 忘れパスワード、コード送信
	final static public int TYPE_CHANGE_PASS = 4; // 忘れパスワード、パスワード変更
	final static public int TYPE_RESET_PAY_PASSWORD = 5; // 重置支付密码
	final static public int TYPE_REGISTER_SETUP_PASSWORD = 6; // 注册密码
	/**
	 * While true, onKeyDown consumes every key and does nothing.
	 */
	boolean mAsyncFlg = false;

	/**
	 * Kept as TYPE_PASS_LOGIN when the intent carries no extras.
	 */
	public int mLoginType = TYPE_PASS_LOGIN;
	/**
	 * Non-empty means a caller expects a result, so back from the code screens returns
	 * RESULT_CANCELED instead of showing password login.
	 */
	String mStrResetPass = "";
	public String fromSource = "";
	protected String device_token;
	protected String phoneStr;// 手机号码
	protected String codeStr;// 验证码
	/**
	 * 0 for registration, 1 for forgotten password, 2 for payment password reset; set by
	 * setLoginFrag and read when type 6 is shown.
	 */
	protected int showType;
	/**
	 * Seven entries, one per type constant 0 to 6.
	 */
	String[] titleWords = { "登录", "登录", "注册", "忘记密码", "修改密码", "重置支付密码", "注册" };
	/**
	 * Given to the relogin, normal and code fragments; it shows the agreement text in a check
	 * dialog.
	 */
	SimpleFuncListener myTouchListener = new SimpleFuncListener() {
		public void run() {
			DlgTextCheck protocalDlg = new DlgTextCheck(ActLogin.this);
			protocalDlg.setTitleWord("用户协议");
			protocalDlg.setText("东方车盟用户协议");
			protocalDlg.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		recvIntentData();

		getPushAgent();
		changeFragType(mLoginType);
	}

	private void recvIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mStrResetPass = bundle.getString("ResetPass", "");
			// With extras but no "TYPE" key the screen becomes TYPE_CHECK_CODE, while with no
			// extras at all it stays TYPE_PASS_LOGIN.
			mLoginType = bundle.getInt("TYPE", TYPE_CHECK_CODE);
			if (bundle.getString("fromSource") != null) {
				fromSource = bundle.getString("fromSource");
			}
		}
	}

	// 友盟 推送
	private void getPushAgent() {
		PushAgent.getInstance(this).onAppStart();
		// The token is cached in GlobalData, so only a start with an empty cached value enables
		// push and fetches and stores a registration id.
		device_token = GlobalData.getUserData("device_token");
		if (TextUtils.isEmpty(device_token)) {
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
			device_token = UmengRegistrar.getRegistrationId(this);
			GlobalData.setUserData("device_token", device_token);
		}
	}

	public void changeFragType(final int type) {
		mLoginType = type;
		// The title is built before the content, so for type 6 it reads the showType left by the
		// previous code screen.
		setFragTitle(mLoginType);
		setLoginFrag(mLoginType);
	}

	private void setFragTitle(final int type) {
		// A type outside 0 to 6 leaves the current title fragment in place.
		if (type >= TYPE_RELOGIN && type <= TYPE_REGISTER_SETUP_PASSWORD) {
			FragTitle tempFrag = null;
			// For example, the forgotten-password screen sets showType 1, and moving from it to
			// type 6 shows "忘记密码" rather than titleWords[6].
			if (type == TYPE_REGISTER_SETUP_PASSWORD) {
				switch (showType) {
				case 0:
					tempFrag = FragTitle.newInstance(titleWords[type]);
					break;
				case 1:
					tempFrag = FragTitle.newInstance("忘记密码");
					break;
				case 2:
					tempFrag = FragTitle.newInstance("重置支付密码");
					break;
				}
			} else {
				tempFrag = FragTitle.newInstance(titleWords[type]);
			}
			switch (type) {
			case TYPE_RELOGIN:
			case TYPE_PASS_LOGIN:
				tempFrag.setLeft(true, null, R.drawable.nav_back);
				tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
					public void run() {
						ComActFun.backActivity(ActLogin.this,
								MainActivity.class);
					}
				});
				break;
			case TYPE_CHECK_CODE:
			case TYPE_FORGET_PASS:
				tempFrag.setLeft(true, null, R.drawable.nav_back);
				tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
					public void run() {
						// Same rule as the hardware back key: a caller waiting for a result gets
						// RESULT_CANCELED.
						if (!mStrResetPass.isEmpty()) {
							ComActFun.backAct4Res(ActLogin.this, RESULT_CANCELED,
									null);
						} else {
							changeFragType(TYPE_PASS_LOGIN);
						}
					}
				});
				break;
			case TYPE_CHANGE_PASS:
				tempFrag.setLeft(true, null, R.drawable.nav_back);
				tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
					public void run() {
						changeFragType(TYPE_CHECK_CODE);
					}
				});
				break;
			case TYPE_RESET_PAY_PASSWORD:
				tempFrag.setLeft(true, null, R.drawable.nav_back);
				tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
					public void run() {
						ComActFun.backAct4Res(ActLogin.this, RESULT_CANCELED,
								null);
					}
				});
				break;
			case TYPE_REGISTER_SETUP_PASSWORD:
				tempFrag.setLeft(true, null, R.drawable.nav_back);
				tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
					public void run() {
						// Returns to the code screen that set showType, mirroring the title choice
						// above.
						switch (showType) {
						case 0:
							changeFragType(TYPE_CHECK_CODE);
							break;
						case 1:
							changeFragType(TYPE_FORGET_PASS);
							break;
						case 2:
							changeFragType(TYPE_RESET_PAY_PASSWORD);
							break;
						}
					}
				});
				break;
			}
			// The new title fragment replaces whatever is set up in the title container.
			ComFunc.setupFragment(this, R.id.act_login_flay_title, tempFrag);
		}
	}

	private void setLoginFrag(final int type) {
		switch (type) {
		case TYPE_RELOGIN: {
			FragLoginRelog tempFrag = FragLoginRelog.newInstance();
			tempFrag.setTouchListener(myTouchListener);
			ComFunc.setupFragment(this, R.id.act_login_flay_state, tempFrag);
			break;
		}
		case TYPE_PASS_LOGIN: {
			FragLoginNormal tempFrag = FragLoginNormal.newInstance();
			tempFrag.setTouchListener(myTouchListener);
			ComFunc.setupFragment(this, R.id.act_login_flay_state, tempFrag);
			break;
		}
		case TYPE_CHECK_CODE: {
			// Each code screen records its showType here so a later type 6 screen knows where it
			// came from.
			showType = 0;
			FragLoginCode tempFrag = FragLoginCode.newInstance(showType);
			tempFrag.setTouchListener(myTouchListener);
			ComFunc.setupFragment(this, R.id.act_login_flay_state, tempFrag);
			break;
		}
		case TYPE_FORGET_PASS: {
			showType = 1;
			FragLoginCode tempFrag = FragLoginCode.newInstance(showType);
			tempFrag.setTouchListener(myTouchListener);
			ComFunc.setupFragment(this, R.id.act_login_flay_state, tempFrag);
			break;
		}
		case TYPE_CHANGE_PASS: {
			FragLoginCpass tempFrag = FragLoginCpass.newInstance();
			ComFunc.setupFragment(this, R.id.act_login_flay_state, tempFrag);
			break;
		}
		case TYPE_RESET_PAY_PASSWORD: {
			showType = 2;
			// Built with its constructor and given no touch listener, unlike the login and code
			// screens.
			FragResetPayPassword fragResetPayPassword = new FragResetPayPassword();
			ComFunc.setupFragment(this, R.id.act_login_flay_state,
					fragResetPayPassword);
		}
			break;
		case TYPE_REGISTER_SETUP_PASSWORD: {
			// Receives the showType left by the previous screen, so one setup screen serves all
			// three flows.
			FragRegisterSetupPass fragRegisterSetupPass = FragRegisterSetupPass
					.newInstance(showType);
			ComFunc.setupFragment(this, R.id.act_login_flay_state,
					fragRegisterSetupPass);
		}
			break;
		}
		// Hides the keyboard after every swap so it does not stay open over the new screen.
		ComFunc.hideKeyboard(this);
	}

	private void endActivity() {
		// Login data is saved before returning; only the hardware back key on the normal login
		// screen reaches this path.
		LoginDataSLUtil.saveLoginData(this);
		ComActFun.backActivity(this, MainActivity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Keys are swallowed while mAsyncFlg is set, because result stays true.
		if (!mAsyncFlg) {
			// Only the first back event is handled, so a held key does not jump several screens.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				// Mirrors the title back handlers, except that TYPE_PASS_LOGIN also saves login
				// data through endActivity.
				switch (mLoginType) {
				case TYPE_RELOGIN:
					ComActFun.backActivity(this, MainActivity.class);
					break;
				case TYPE_PASS_LOGIN:
					endActivity();
					break;
				case TYPE_CHECK_CODE:
				case TYPE_FORGET_PASS:
					if (!mStrResetPass.isEmpty()) {
						ComActFun.backAct4Res(this, RESULT_CANCELED, null);
					} else {
						changeFragType(TYPE_PASS_LOGIN);
					}
					break;
				case TYPE_CHANGE_PASS:
					changeFragType(TYPE_CHECK_CODE);
					break;
				case TYPE_RESET_PAY_PASSWORD:
					ComActFun.backAct4Res(ActLogin.this, RESULT_CANCELED,
							null);
					break;
				case TYPE_REGISTER_SETUP_PASSWORD:
					switch (showType) {
					case 0:
						changeFragType(TYPE_CHECK_CODE);
						break;
					case 1:
						changeFragType(TYPE_FORGET_PASS);
						break;
					case 2:
						changeFragType(TYPE_RESET_PAY_PASSWORD);
						break;
					}
					break;
				}
				ComFunc.hideKeyboard(this);
			} else {
				// Every key except a first back press goes to the default handling.
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

}
