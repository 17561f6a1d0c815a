/*
 * Robolectric tests of the account screens driven as a user would: register, login, lost password,
 * settings with logout, editing name, phone and password, and the about screen's version check.
 * Each test fills fields with setText, presses buttons with click, and follows screen changes
 * through started(), which also checks which class was started; toasts are awaited rather than
 * read at once because replies arrive later on the main looper. Users are created over HTTP by
 * registerUser with phones from newPhone, so tests do not share server accounts, while
 * MyApplication's static login state is cleared before each test.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedor.icp.activity.AboutActivity;
import com.galvedor.icp.activity.EditUserName;
import com.galvedor.icp.activity.EditUserPass;
import com.galvedor.icp.activity.EditUserPhone;
import com.galvedor.icp.activity.LoginActivity;
import com.galvedor.icp.activity.LostPass;
import com.galvedor.icp.activity.LostPass2;
import com.galvedor.icp.activity.LostPass3;
import com.galvedor.icp.activity.MainActivity;
import com.galvedor.icp.activity.RegisterActivity;
import com.galvedor.icp.activity.SetingActivity;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.tools.PrefUtils;
import com.galvedor.icp.tools.URITool;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AccountTest extends AppTestBase {

    /** The code the server sent to this phone, as its owner reads it: the reply to the app holds none. */
    private static String smsTo(String phone) {
        // The server records the code once the app's request arrives, which happens on a later
        // looper pass, so this polls until a code exists for the phone and then reads it.
        waitFor(() -> SERVER.sms(phone) != null);
        return SERVER.sms(phone);
    }

    @Test
    public void registerSendsTheCodeCountsDownAndOpensLoginWithThePhone() throws Exception {
        Activity reg = open(RegisterActivity.class, null);
        String phone = newPhone();
        setText(reg, R.id.base_edit_phone, phone);
        click(reg, R.id.base_btn_captcha);
        // one task at a time: the reply, then the countdown's first tick
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Stops as soon as the button shows the countdown text; when the looper has no task yet
        // the HTTP reply is still on its way, so the loop sleeps 10 ms, for at most 1000 passes.
        for (int i = 0; i < 1000 && !text(reg, R.id.base_btn_captcha).endsWith("秒后重新获取"); i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        // Fails here when the countdown never started within the loop's passes.
        assertTrue(text(reg, R.id.base_btn_captcha).endsWith("秒后重新获取"));
        // The code is taken from the server's record for this phone, not from the screen.
        setText(reg, R.id.base_edit_captcha, smsTo(phone));
        setText(reg, R.id.base_edit_password, "abc123");
        setText(reg, R.id.base_edit_conpassword, "abc123");
        click(reg, R.id.reg_btn_submit);
        // started waits for the next screen and asserts it is LoginActivity; its intent carries
        // the phone as an extra.
        Intent login = started(reg, LoginActivity.class);
        assertEquals(phone, login.getStringExtra("phone"));
        // The success toast may be shown after the next screen starts, so it is awaited
        // separately.
        waitForToast("注册成功");
        // Opening LoginActivity with that intent shows the registered phone in its phone field.
        assertEquals(phone, text(open(LoginActivity.class, login), R.id.login_edit_phone));
    }

    @Test
    public void registerFormChecksToastTheirMessages() {
        Activity reg = open(RegisterActivity.class, null);
        // Each click checks one more rule: an empty phone is refused first, then a malformed one
        // such as 12345.
        click(reg, R.id.reg_btn_submit);
        waitForToast("手机号不能为空");
        setText(reg, R.id.base_edit_phone, "12345");
        click(reg, R.id.reg_btn_submit);
        waitForToast("手机号不合法");
        // The code button also refuses a phone that is not complete.
        click(reg, R.id.base_btn_captcha);
        waitForToast("请先输入完整的手机号");
        String phone = newPhone();
        setText(reg, R.id.base_edit_phone, phone);
        // A valid phone with no code is refused before any password is checked.
        click(reg, R.id.reg_btn_submit);
        waitForToast("验证码不正确");
        // With a real code in place, the password checks come next.
        click(reg, R.id.base_btn_captcha);
        String code = smsTo(phone);
        setText(reg, R.id.base_edit_captcha, code);
        // ab12 has four characters, below the six-to-sixteen range.
        setText(reg, R.id.base_edit_password, "ab12");
        setText(reg, R.id.base_edit_conpassword, "ab12");
        click(reg, R.id.reg_btn_submit);
        waitForToast("密码必须由数字和字母组成且6到16位");
        // abc123 against abc124 passes the format check and fails only on the mismatch.
        setText(reg, R.id.base_edit_conpassword, "abc124");
        setText(reg, R.id.base_edit_password, "abc123");
        click(reg, R.id.reg_btn_submit);
        waitForToast("两次输入的密码不一致");
        // The format toast was already shown above, so the record is cleared; otherwise
        // waitForToast would pass at once without this click.
        ShadowToast.reset();
        // abcdefg is seven letters with no digit, so it breaks the letters-and-digits rule despite
        // a valid length.
        setText(reg, R.id.base_edit_password, "abcdefg");
        setText(reg, R.id.base_edit_conpassword, "abcdefg");
        click(reg, R.id.reg_btn_submit);
        waitForToast("密码必须由数字和字母组成且6到16位");
        // None of the refusals opened another screen.
        assertNull(shadowOf(reg).peekNextStartedActivity());
    }

    @Test
    public void registerShowsTheServersRefusals() {
        Activity reg = open(RegisterActivity.class, null);
        // a phone that is taken: state 3
        setText(reg, R.id.base_edit_phone, "13800000001");
        // The code is sent even though the phone is taken; the refusal comes at submit.
        click(reg, R.id.base_btn_captcha);
        setText(reg, R.id.base_edit_captcha, smsTo("13800000001"));
        setText(reg, R.id.base_edit_password, "abc123");
        setText(reg, R.id.base_edit_conpassword, "abc123");
        click(reg, R.id.reg_btn_submit);
        waitForToast("手机号码重复");
        // the code was sent to another phone, or is mistyped: state 1
        setText(reg, R.id.base_edit_phone, newPhone());
        // The code field still holds the code for 13800000001, so the new phone and that code do
        // not match on the server.
        click(reg, R.id.reg_btn_submit);
        waitForToast("验证码错误");
        // Cleared because the same toast is awaited again below.
        ShadowToast.reset();
        setText(reg, R.id.base_edit_phone, "13800000001");
        // A leading x makes the right phone's code wrong.
        setText(reg, R.id.base_edit_captcha, "x" + smsTo("13800000001"));
        click(reg, R.id.reg_btn_submit);
        waitForToast("验证码错误");
        // states 4 and 5 (the server's own password and phone rules)
        for (int state : new int[] { 4, 5 }) {
            ResponseResult.VcodeResult result = new ResponseResult.VcodeResult();
            result.state = state;
            ReflectionHelpers.callInstanceMethod(reg, "parseRegistResult", ClassParameter.from(ResponseResult.VcodeResult.class, result));
        }
        // showedToast looks at every toast shown since the last reset, so the two waits pass in
        // either order.
        waitForToast("密码格式不正确");
        waitForToast("手机号码格式不正确");
        assertNull(shadowOf(reg).peekNextStartedActivity());
    }

    @Test
    public void loginKeepsTheUserAndOpensMain() {
        // The user is created over HTTP, so only the login screen itself is exercised here.
        String phone = registerUser("abc123");
        Activity login = open(LoginActivity.class, null);
        setText(login, R.id.login_edit_phone, phone);
        setText(login, R.id.login_edit_password, "abc123");
        click(login, R.id.login_btn_submit);
        // started waits for MainActivity and asserts that class.
        started(login, MainActivity.class);
        assertTrue(MyApplication.login);
        assertEquals(phone, MyApplication.currentUser.phone);
        assertNotNull(MyApplication.currentUser.userId);
        // txbs is expected to be 0 for a freshly registered user.
        assertEquals(Integer.valueOf(0), MyApplication.currentUser.txbs);
        // The login screen saves the phone and password under its own preference keys.
        assertEquals(phone, PrefUtils.getString(LoginActivity.LOGMOBILE, null));
        assertEquals("abc123", PrefUtils.getString(LoginActivity.LOGPASSWORD, null));
        // The login screen finishes itself after opening MainActivity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusalsToast() {
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.login_btn_submit);
        waitForToast("手机号不能为空");
        // 1380000 has seven digits and is refused as malformed before any request.
        setText(login, R.id.login_edit_phone, "1380000");
        click(login, R.id.login_btn_submit);
        waitForToast("手机号不合法");
        // A valid phone with an empty password is refused before sending.
        setText(login, R.id.login_edit_phone, "13800000001");
        click(login, R.id.login_btn_submit);
        waitForToast("密码不能为空");
        // A password the account does not have reaches the server and is refused there.
        setText(login, R.id.login_edit_password, "wrong1");
        click(login, R.id.login_btn_submit);
        waitForToast("手机号或密码错误");
        // No refusal sets the static login flag.
        assertFalse(MyApplication.login);
    }

    @Test
    public void lostPasswordSetsANewPasswordToLogInWith() {
        String phone = registerUser("abc123");
        Activity step1 = open(LostPass.class, null);
        setText(step1, R.id.phone, phone);
        click(step1, R.id.submit);
        // LostPass opens LostPass2 for a registered phone; the intent is reused to open that
        // screen.
        Intent toStep2 = started(step1, LostPass2.class);
        Activity step2 = open(LostPass2.class, toStep2);
        // An empty code is refused on the phone before any request.
        click(step2, R.id.submit);
        waitForToast("验证码不正确");
        // the server, not the phone, checks the code
        setText(step2, R.id.yzm, "x" + smsTo(phone));
        click(step2, R.id.submit);
        // A mistyped code still leads to LostPass3; the server refuses it only when the new
        // password is submitted.
        Activity wrong = open(LostPass3.class, started(step2, LostPass3.class));
        setText(wrong, R.id.pass, "new456");
        setText(wrong, R.id.pass2, "new456");
        click(wrong, R.id.submit);
        waitForToast("验证码错误");
        // After the refusal no screen is opened.
        assertNull(shadowOf(wrong).peekNextStartedActivity());
        // Back on the same LostPass2 screen, the correct code leads to a fresh LostPass3.
        setText(step2, R.id.yzm, smsTo(phone));
        click(step2, R.id.submit);
        Activity step3 = open(LostPass3.class, started(step2, LostPass3.class));
        setText(step3, R.id.pass, "new456");
        setText(step3, R.id.pass2, "new456");
        click(step3, R.id.submit);
        // On success the flow returns to LoginActivity.
        started(step3, LoginActivity.class);
        waitForToast("密码修改成功");
        // logIn's wait fails the test unless the server accepts the new password.
        logIn(phone, "new456");
        assertEquals(phone, MyApplication.currentUser.phone);
    }

    @Test
    public void settingsShowTheUserAndLogOut() {
        String phone = registerUser("abc123");
        // logIn resets the login flag, drives LoginActivity and drains the screens it started.
        logIn(phone, "abc123");
        Activity settings = open(SetingActivity.class, null);
        assertEquals(phone, text(settings, R.id.phone_val));
        // The about row shows V followed by the version code, e.g. V 1 for version code 1.
        assertEquals("V " + MyApplication.getVersionCode(), text(settings, R.id.about_val));
        click(settings, R.id.about);
        started(settings, AboutActivity.class);
        // Logging out opens LoginActivity, clears the static user and blanks the saved phone and
        // password.
        click(settings, R.id.login_out);
        started(settings, LoginActivity.class);
        assertFalse(MyApplication.login);
        assertNull(MyApplication.currentUser);
        // The keys are left holding empty strings: reading them with a null default returns "",
        // not null.
        assertEquals("", PrefUtils.getString(LoginActivity.LOGMOBILE, null));
        assertEquals("", PrefUtils.getString(LoginActivity.LOGPASSWORD, null));
    }

    @Test
    public void editNameShowsTheNewNameAndRefusesEmptyOrTakenNames() {
        logIn(registerUser("abc123"), "abc123");
        Activity settings = open(SetingActivity.class, null);
        click(settings, R.id.name);
        Intent toEdit = started(settings, EditUserName.class);
        Activity edit = open(EditUserName.class, toEdit);
        setText(edit, R.id.et_name, "");
        // The title bar button submits the name; an empty name is refused locally.
        click(edit, R.id.nav_button);
        waitForToast("昵称不可为空");
        // The server refuses this name as already taken.
        setText(edit, R.id.et_name, "测试用户");
        click(edit, R.id.nav_button);
        waitForToast("修改失败,名称重复");
        // The last four digits of a fresh phone keep the name unique, e.g. 13903450012 gives
        // 小明0012.
        String name = "小明" + newPhone().substring(7);
        setText(edit, R.id.et_name, name);
        click(edit, R.id.nav_button);
        waitForToast("修改成功");
        assertEquals(name, MyApplication.currentUser.userName);
        // The edit screen sets result code 200 for its caller.
        assertEquals(200, shadowOf(edit).getResultCode());
        // Robolectric does not pass results back by itself, so the result is handed to the
        // settings screen, which then shows the new name.
        shadowOf(settings).receiveResult(toEdit, 200, new Intent());
        assertEquals(name, text(settings, R.id.name_val));
    }

    @Test
    public void editPhoneLogsOutAndTheNewPhoneLogsIn() {
        logIn(registerUser("abc123"), "abc123");
        Activity edit = open(EditUserPhone.class, null);
        String phone = newPhone();
        setText(edit, R.id.newphone, phone);
        // Sends a code to the new phone, which is the phone the server checks it against.
        click(edit, R.id.yzm_btn);
        setText(edit, R.id.yzm_val, smsTo(phone));
        click(edit, R.id.btn_submit);
        // Changing the phone logs the user out and returns to the login screen.
        started(edit, LoginActivity.class);
        waitForToast("修改成功");
        assertFalse(MyApplication.login);
        // The password is unchanged; only the phone that identifies the account is new.
        logIn(phone, "abc123");
        assertEquals(phone, MyApplication.currentUser.phone);
    }

    @Test
    public void editPasswordLogsOutAndAWrongOldPasswordIsRefused() {
        String phone = registerUser("abc123");
        logIn(phone, "abc123");
        Activity edit = open(EditUserPass.class, null);
        setText(edit, R.id.oldpass, "abc999");
        setText(edit, R.id.newpass, "xyz789");
        setText(edit, R.id.newpass2, "xyz789");
        // The code goes to the current phone; the same code is used again for the second submit
        // below.
        click(edit, R.id.yzm_btn);
        setText(edit, R.id.yzm_val, smsTo(phone));
        click(edit, R.id.btn_submit);
        // The server refuses a wrong old password and the user stays logged in.
        waitForToast("原密码错误");
        assertTrue(MyApplication.login);
        setText(edit, R.id.oldpass, "abc123");
        // Only the old password changes; the code and new passwords stay in their fields.
        click(edit, R.id.btn_submit);
        started(edit, LoginActivity.class);
        waitForToast("修改成功");
        assertFalse(MyApplication.login);
        // The new password must now work, or logIn's wait fails.
        logIn(phone, "xyz789");
    }

    @Test
    public void aboutShowsBothVersionsAndOffersANewerOneForDownload() {
        Activity about = open(AboutActivity.class, null);
        // The current version is shown as v plus the app's version name.
        assertEquals("v" + MyApplication.getVersionName(), text(about, R.id.currentVesion));
        // The newest version comes from the server's update data, which this test expects to be
        // v1.1.
        waitFor(() -> text(about, R.id.newVesion).equals("v1.1"));
        click(about, R.id.update);
        // The update dialog appears only after the server's reply is processed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The dialog's content is a vertical box: title at index 0, release notes at 1, and a row
        // of buttons at 2.
        LinearLayout box = (LinearLayout) root.getChildAt(0);
        assertEquals("发现新版本", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals("1. 新增扫码查询\n2. 修复已知问题", ((TextView) box.getChildAt(1)).getText().toString());
        ((Button) ((ViewGroup) box.getChildAt(2)).getChildAt(1)).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request was queued, for the app download address.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(URITool.DOWNLOAD_APP, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateOnTheNewestVersionToastsSo() {
        // The server's versionCode is set to the app's own, so no newer version exists.
        SERVER.getData().getAsJsonObject("update").addProperty("versionCode", MyApplication.getVersionCode());
        try {
            Activity about = open(AboutActivity.class, null);
            click(about, R.id.update);
            waitForToast("您使用的是最新版本");
        } finally {
            // SERVER is shared by every test in the sandbox, so the newer code 2 is restored even
            // if the test fails.
            SERVER.getData().getAsJsonObject("update").addProperty("versionCode", 2);
        }
    }
}
