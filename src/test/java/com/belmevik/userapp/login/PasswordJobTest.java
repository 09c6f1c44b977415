/*
 * Drives the registration, password-change and pay-password flows under Robolectric against a
 * scripted Portal, checking both what the app shows and the requests it sends. Each test scripts
 * portal answers or errors first, then acts on views, and awaits any outcome that comes later.
 * codeStep and newPassword cover the shared two-stage form: first the phone and SMS code, then the
 * new password typed twice. Each expected password value is the MD5 of the phone, the typed
 * password and the suffix DFCM, so a change to that hashing rule fails these tests. GlobalData is
 * read afterwards to confirm what the app stored about the user.
 */
package com.belmevik.userapp.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.MD5;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.belmevik.userapp.login.LoginJobTest.PHONE;
import static com.belmevik.userapp.login.LoginJobTest.assertSent;
import static com.belmevik.userapp.login.LoginJobTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J3: register, change the login password, set the pay password and check it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    /**
     * Each test gets its own Portal through the rule; item and error script answers before a step,
     * and request returns the line sent for an operation, or null when none was sent.
     */
    @Rule public Portal portal = new Portal();

    /**
     * A salesman record as |-separated key=value pairs. Roles=ywy picks the salesman side,
     * UserID=7 comes back as AUID=7 and PUID=7, and UnitID=3 comes back as BUID=3 in the
     * cash-account requests.
     */
    static final String SALESMAN = "UserID=7|RealName=王五|Roles=ywy|LoginName=" + PHONE + "|Tel=" + PHONE
            + "|SYS_LOGIN=" + PHONE + "|UnitID=3";

    /** The code step on screen: types the phone, asks for the code, types it and goes on. */
    static void codeStep(Activity login, String code) throws Exception {
        type(login, R.id.frag_login_code_edit_user, PHONE);
        App.click(login.findViewById(R.id.frag_login_code_tv_checkword));
        // Waiting for the count-down to show means the code is typed only after the send step has
        // taken effect on screen.
        Portal.await(() -> login.findViewById(R.id.frag_login_code_tv_resttime).getVisibility() == View.VISIBLE);
        type(login, R.id.frag_login_code_edit_pass, code);
        App.click(login.findViewById(R.id.frag_login_code_next));
    }

    /**
     * Fills both password fields and taps the button without waiting, so each caller awaits
     * whatever result it expects.
     */
    static void newPassword(Activity login, String pass0, String pass1) throws Exception {
        type(login, R.id.frag_login_code_edit_pass0, pass0);
        type(login, R.id.frag_login_code_edit_pass1, pass1);
        App.click(login.findViewById(R.id.frag_login_code_btn_login));
    }

    @Test
    public void registerWithAnSmsCodeAfterReadingTheAgreement() throws Exception {
        Activity login = LoginJobTest.loginScreen(portal);
        App.click(login.findViewById(R.id.frag_login_normal_tv_code));
        assertTrue(App.texts(login).contains("注册"));
        type(login, R.id.frag_login_code_edit_user, PHONE);
        App.click(login.findViewById(R.id.frag_login_code_tv_checkword));
        // Type=1 is what registration and the login-password change send; the pay-password reset
        // expects Type=2.
        assertSent(portal, "oalapp_UserSendCode2_1", "CarUser/API", "Phone=" + PHONE, "Type=1");
        // the count-down takes the place of the code link
        assertEquals(View.GONE, login.findViewById(R.id.frag_login_code_tv_checkword).getVisibility());
        String rest = ((TextView) login.findViewById(R.id.frag_login_code_tv_resttime)).getText().toString();
        // The count-down text must be two digits starting with 5, then " S", e.g. "59 S" just
        // after the send.
        assertTrue(rest, rest.matches("5\\d S"));
        type(login, R.id.frag_login_code_edit_pass, "1234");
        App.click(login.findViewById(R.id.frag_login_code_next));

        // Scripted before the tap so that ActProtocal can load and show this text as soon as it
        // opens.
        portal.item("oalapp_GetExtendValueByCode", "Content=第一条 用户须实名。第二条 积分不可转让。");
        App.click(login.findViewById(R.id.frag_login_code_tv_protocal));
        Activity agreement = App.next(login);
        assertTrue(agreement instanceof ActProtocal);
        assertTrue(App.texts(agreement).contains("第一条 用户须实名。第二条 积分不可转让。"));
        assertSent(portal, "oalapp_GetExtendValueByCode", "DfcmPublic/API", "CODE=AgreementValue");

        // Registration answers UserID=9, and UserSingle3 adds RealName; both values are checked in
        // GlobalData below.
        portal.item("oalapp_UserRegister3", "UserID=9|LoginName=" + PHONE);
        portal.item("oalapp_UserSingle3", "UserID=9|RealName=李四");
        newPassword(login, "abc123", "abc123");
        assertTrue(App.awaitNext(login) instanceof MainActivity);
        assertSent(portal, "oalapp_UserRegister3", "InsUser/API", "LoginName=" + PHONE, "Code=1234",
                "Password=" + MD5.getMD5(PHONE + "abc123" + "DFCM"));
        assertEquals("9", GlobalData.getUserData("UserID"));
        assertEquals("李四", GlobalData.getUserData("RealName"));
    }

    @Test
    public void codeAndPasswordStepsCheckWhatIsTyped() throws Exception {
        Activity login = LoginJobTest.loginScreen(portal);
        App.click(login.findViewById(R.id.frag_login_normal_tv_code));
        // ten digits: the code link sends nothing
        type(login, R.id.frag_login_code_edit_user, "1380000000");
        App.click(login.findViewById(R.id.frag_login_code_tv_checkword));
        // A null request means the ten-digit number never reached the portal.
        assertNull(portal.request("oalapp_UserSendCode2_1"));
        // the portal's refusal is shown
        portal.error("oalapp_UserSendCode2_1", 4, "该手机号已注册");
        type(login, R.id.frag_login_code_edit_user, PHONE);
        App.click(login.findViewById(R.id.frag_login_code_tv_checkword));
        Portal.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // a three-digit code: no next step
        type(login, R.id.frag_login_code_edit_pass, "123");
        assertFalse(login.findViewById(R.id.frag_login_code_next).isEnabled());
        type(login, R.id.frag_login_code_edit_pass, "1234");
        App.click(login.findViewById(R.id.frag_login_code_next));

        // Mismatched passwords are refused in the app: a toast and no register request at all.
        newPassword(login, "abc123", "abc124");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(portal.request("oalapp_UserRegister3"));
        // Once the passwords match, the portal's refusal leaves the user on the login screen and
        // still logged out.
        portal.error("oalapp_UserRegister3", 3, "验证码错误");
        newPassword(login, "abc123", "abc123");
        Portal.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(GlobalData.isLogin());
    }

    @Test
    public void settingsChangeTheLoginPasswordWithAnSmsCode() throws Exception {
        // Logs in as the salesman and opens settings, where the login-password row leads to
        // ActLogin titled 忘记密码.
        Activity settings = LoginJobTest.settings(LoginJobTest.main(portal, SALESMAN));
        App.click(settings.findViewById(R.id.act_setting_rlay_login_password));
        Activity login = App.next(settings);
        assertTrue(login instanceof ActLogin);
        assertTrue(App.texts(login).contains("忘记密码"));
        codeStep(login, "5678");
        assertSent(portal, "oalapp_UserSendCode2_1", "Phone=" + PHONE, "Type=1");
        assertTrue(App.texts(login).contains("忘记密码"));

        newPassword(login, "new456", "new456");
        assertTrue(App.awaitNext(login) instanceof MainActivity);
        // Password changes use UserPasswordModify3 with Type=1, whereas registration used
        // UserRegister3 with no Type.
        assertSent(portal, "oalapp_UserPasswordModify3", "InsUser/API", "LoginName=" + PHONE, "Code=5678", "Type=1",
                "Password=" + MD5.getMD5(PHONE + "new456" + "DFCM"));
        assertEquals("修改登录密码成功", ShadowToast.getTextOfLatestToast());
    }

    /** The salesman's new cash account form (ActSalesBonus as ActSalesMyShop's 商铺积分 row opens it, then 积分兑现). */
    Activity cashAccountForm(String user) throws Exception {
        // The user string decides IsSetPayPsw, which picks between checking and setting the pay
        // password when the form's button is tapped.
        LoginJobTest.main(portal, user);
        Activity bonus = App.start(new Intent(RuntimeEnvironment.getApplication(), ActSalesBonus.class));
        // The title's right button opens a menu in the top window, and its 积分兑现 item switches the
        // screen to the account form.
        App.click(bonus.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "积分兑现");
        assertTrue(App.texts(bonus).contains("绑定提现账号"));
        return bonus;
    }

    @Test
    public void payPasswordIsCheckedBeforeACashAccountIsAdded() throws Exception {
        // IsSetPayPsw=1 makes the button check the pay password typed in the third field before
        // adding the account.
        Activity bonus = cashAccountForm(SALESMAN + "|IsSetPayPsw=1");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_llay_item0));
        App.clickItem(App.topWindow(), "支付宝");
        type(bonus, R.id.frag_sales_bonus_account_edit_value1, "王五");
        type(bonus, R.id.frag_sales_bonus_account_edit_value2, "wangwu@example.com");
        type(bonus, R.id.frag_sales_bonus_account_edit_value3, "123456");

        portal.error("oaluser_CheckPPW", 1, "密码错误");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_button));
        // The portal's message is 密码错误, but the dialog is expected to say 支付密码错误, so the app shows
        // its own wording.
        Portal.await(() -> App.texts(App.topWindow()).contains("支付密码错误"));
        assertSent(portal, "oaluser_CheckPPW", "Payment/API", "AUID=7", "PayPassword=" + MD5.getMD5(PHONE + "123456" + "DFCM"));
        // A failed check must stop the flow: no account is added.
        assertNull(portal.request("oalapp_AddBonusRedAccount"));

        // Deleting the scripted error file removes the refusal, so the next check passes and the
        // add request follows.
        new java.io.File(portal.folder, "oaluser_CheckPPW.xml").delete();
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_button));
        Portal.await(() -> portal.request("oalapp_AddBonusRedAccount") != null);
        // AccType=1 is expected after choosing 支付宝; BUID and PUID come from UnitID=3 and UserID=7
        // in SALESMAN.
        assertSent(portal, "oalapp_AddBonusRedAccount", "BonusRedeem/API", "AccType=1", "AccName=王五",
                "AccCode=wangwu@example.com", "BUID=3", "PUID=7");
    }

    @Test
    public void anUnsetPayPasswordIsSetWithAnSmsCode() throws Exception {
        // IsSetPayPsw=0 makes the same button offer to set a pay password instead of checking one.
        Activity bonus = cashAccountForm(SALESMAN + "|IsSetPayPsw=0");
        App.click(bonus.findViewById(R.id.frag_sales_bonus_account_button));
        assertTrue(App.texts(App.topWindow()).contains("您还未设置支付密码"));
        App.click(App.withText(App.topWindow(), "去设置"));
        Activity login = App.next(bonus);
        assertTrue(login instanceof ActLogin);
        assertTrue(App.texts(login).contains("重置支付密码"));
        // the logged-in phone is offered
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.frag_login_code_edit_user)).getText().toString());
        codeStep(login, "2468");
        // Type=2 marks this code as one for the pay password.
        assertSent(portal, "oalapp_UserSendCode2_1", "Phone=" + PHONE, "Type=2");

        newPassword(login, "654321", "654321");
        // Both conditions are awaited because the request is sent before the login screen closes.
        Portal.await(() -> portal.request("oaluser_UpdatePPW") != null && login.isFinishing());
        assertSent(portal, "oaluser_UpdatePPW", "Payment/API", "Phone=" + PHONE, "Code=2468",
                "PayPassword=" + MD5.getMD5(PHONE + "654321" + "DFCM"));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The stored flag turns to "1", so a later tap on the cash-account button would go to the
        // check path.
        assertEquals("1", GlobalData.getUserData("IsSetPayPsw"));
    }

    @Test
    public void payDialogSendsTheHashedPasswordBeforePaying() throws Exception {
        // A customer (Roles=cz) with a pay password set, paying from ActCustBonus.
        LoginJobTest.main(portal, "UserID=7|RealName=张三|Roles=cz|LoginName=" + PHONE + "|IsSetPayPsw=1");
        // These answers give the payer a bonus of 30 and the shop a bonus of 0, which reappear as
        // DfcmAmount=30 and UnitAmount=0 below.
        portal.item("oalapp_UserInfo", "Bonus=30");
        portal.item("oalapp_GetBuInfo", "Name=快修店");
        portal.item("oalapp_GetMyBuBonus", "Bonus=0");
        // the bundle that QRcodeAnalysis builds from a scanned pay code
        Bundle bundle = new Bundle();
        bundle.putInt("ID", -1);
        bundle.putString("busiID", "12");
        bundle.putString("bonus", "50");
        bundle.putString("project", "洗车");
        bundle.putInt("BONUS_TYPE", 3);
        // The pay screen starts straight from the bundle; busiID "12" comes back as BUID=12 and
        // bonus "50" is shown as 50元 in the dialog.
        Activity pay = App.start(new Intent(RuntimeEnvironment.getApplication(), ActCustBonus.class).putExtras(bundle));

        // Scripted before the confirm tap, so the first 支付 in the dialog meets a refused check.
        portal.error("oaluser_CheckPPW", 1, "支付密码不正确");
        App.click(pay.findViewById(R.id.frag_cust_bonus_pay_btn_cofirm));
        View dialog = App.topWindow();
        assertTrue(App.texts(dialog).containsAll(java.util.Arrays.asList("洗车", "50元")));
        ((EditText) dialog.findViewById(R.id.dialog_pay_password_et_values)).setText("111111");
        App.click(App.withText(dialog, "支付"));
        Portal.await(() -> "支付密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertSent(portal, "oaluser_CheckPPW", "Payment/API", "AUID=7", "PayPassword=" + MD5.getMD5(PHONE + "111111" + "DFCM"));
        // A refused check must not reach the payment request.
        assertNull(portal.request("oalapp_BonusDeal"));

        new java.io.File(portal.folder, "oaluser_CheckPPW.xml").delete();
        App.click(pay.findViewById(R.id.frag_cust_bonus_pay_btn_cofirm));
        // A new dialog opens on each confirm tap, so it is read from the top window again.
        dialog = App.topWindow();
        ((EditText) dialog.findViewById(R.id.dialog_pay_password_et_values)).setText("222222");
        App.click(App.withText(dialog, "支付"));
        Portal.await(() -> portal.request("oalapp_BonusDeal") != null);
        // With a bill of 50, the expected split is the 30 the payer holds as DfcmAmount and the
        // shop's 0 as UnitAmount.
        assertSent(portal, "oalapp_BonusDeal", "Bonus/API", "AUID=7", "BUID=12", "DfcmAmount=30", "UnitAmount=0");
    }
}
