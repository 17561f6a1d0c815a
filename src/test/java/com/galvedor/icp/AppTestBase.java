package com.galvedor.icp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galvedor.icp.activity.BaseActivity;
import com.galvedor.icp.activity.LoginActivity;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.bean.ResponseResult;
import com.galvedor.icp.bean.User;
import com.galvedor.icp.http.HttpHelper;
import com.galvedor.icp.http.JsonResultCallBack;
import com.galvedor.icp.tools.BasePagerFactory;
import com.galvedor.icp.tools.URITool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Starts the platform server stand-in once per Robolectric sandbox and points the app at it
 * (icp.host) before any app class loads there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static initialisation runs once per class loader, so each Robolectric sandbox gets its own
     * server.
     */
    protected static final PlatformServer SERVER;
    private static final AtomicInteger PHONES = new AtomicInteger();

    static {
        try {
            // Port 0 lets the OS pick a free port.
            SERVER = PlatformServer.start(0);
        } catch (java.io.IOException e) {
            // If the server cannot start, class initialisation fails, and with it every test in
            // the sandbox.
            throw new ExceptionInInitializerError(e);
        }
        // The property is set here so that it exists before any test loads app classes in this
        // sandbox.
        System.setProperty("icp.host", SERVER.hostUrl());
    }

    /**
     * Tests share static app state within a sandbox: the login flag, the user, cached fragments
     * and the activity list.
     */
    @Before
    public void resetApp() {
        MyApplication.login = false;
        MyApplication.currentUser = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(BasePagerFactory.class, "fragments").clear();
        BaseActivity.mActivities.clear();
        // the device's media scanner, which turns a camera's file: output into a media uri
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /**
     * call() answers with a file uri for the path given in arg, under EXTRA_STREAM. All other
     * operations do nothing.
     */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Runs the main looper, its clock moving on, until done() holds (HTTP callbacks are posted there, some delayed). */
    protected static void waitFor(BooleanSupplier done) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        // Up to 150 rounds, about 15 s of looper clock. poll(100) waits for posts from background
        // threads, and idleFor runs delayed posts that are due.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            main.poll(100);
            main.idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Waits until a toast with this text has been shown (start-up's licence toast may come later). */
    protected static void waitForToast(String text) {
        // showedToast matches any toast since the last reset, including earlier ones.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    public static final int FRAME_WIDTH = 640;
    public static final int FRAME_HEIGHT = 480;

    /** An NV21 camera frame showing this text as a QR code (a blank grey frame for null). */
    protected static byte[] qrFrame(String text) throws com.google.zxing.WriterException {
        // NV21 is a full Y plane followed by chroma at half its size: 640×480×3/2 = 460800 bytes.
        // Filling with 128 gives mid-grey luminance and neutral chroma.
        byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        if (text != null) {
            Map<com.google.zxing.EncodeHintType, Object> hints = new HashMap<>();
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
            com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 440, 440, hints);
            // Only the Y plane is written, with 0 for dark modules and 255 for light ones. The
            // 440×440 code sits at x 100..539 and y 20..459, inside 640×480.
            for (int y = 0; y < 440; y++) {
                for (int x = 0; x < 440; x++) {
                    frame[(y + 20) * FRAME_WIDTH + x + 100] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    /** Hands a frame to the camera that a screen opened (its field "camera"). */
    protected static void showCamera(Activity screen, byte[] frame) {
        // The screen must keep its open camera in a field named exactly "camera".
        android.hardware.Camera camera = ReflectionHelpers.getField(screen, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The acquisition codes the platform issued (data file order). */
    protected static String issuedCode(int index) {
        return SERVER.getData().getAsJsonArray("codes").get(index).getAsJsonObject().get("code").getAsString();
    }

    /** The first view of this type on the screen. */
    protected static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows of a list's data, without the pull-to-refresh list's header and footer. */
    protected static int rows(android.widget.ListView list) {
        // Returns -1 when there is no adapter, which tells "not loaded" apart from 0 rows.
        return list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Pulls a pull-to-refresh list down (refresh) or up (next page), as the gesture would. */
    protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshListView list, boolean down) {
        // The listener is called directly, so it must be an OnRefreshListener2 stored in
        // mOnRefreshListener2.
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ListView> listener =
                ReflectionHelpers.getField(list, "mOnRefreshListener2");
        if (down) {
            listener.onPullDownToRefresh(list);
        } else {
            listener.onPullUpToRefresh(list);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen this one starts, which must be the given one. */
    protected static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent, so each started screen is checked once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        // For example, pid 4321 on its third call gives 321×10000+3, "13903210003". The counter
        // must stay below 10000 per process, or numbers spill into another pid's range.
        return String.format("139%08d", PHONES.incrementAndGet() + (int) (ProcessHandle.current().pid() % 1000) * 10000);
    }

    /** Posts through the app's HttpHelper and waits for the parsed reply. */
    protected static <T> T post(String url, Object params, Class<T> type) {
        AtomicReference<T> reply = new AtomicReference<>();
        // If no success reply arrives, reply stays null and waitFor fails after its timeout.
        com.galvedor.icp.http.v2.HttpHelper.post(0, url, new com.google.gson.Gson().toJson(params), false, type,
                new com.galvedor.icp.http.v2.JsonResultCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Object entity) {
                        reply.set(type.cast(entity));
                    }
                });
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Registers a new user on the server (phone code, then register) and returns its phone. */
    protected static String registerUser(String password) {
        String phone = newPhone();
        Map<String, Object> code = new HashMap<>();
        code.put("phone", phone);
        post(URITool.PHONE_CODE, code, ResponseResult.VcodeResult.class);
        // The code is read from the server's SMS record, exactly as issued.
        post(URITool.REGISTER, new User(phone, password, 5, SERVER.sms(phone)), ResponseResult.VcodeResult.class);
        return phone;
    }

    /** Logs in through the login screen, as a user would. */
    protected static void logIn(String phone, String password) {
        // The flag is cleared so that waitFor sees this login and not an earlier one.
        MyApplication.login = false;
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        setText(login, gov.seldevel.beian.R.id.login_edit_phone, phone);
        setText(login, gov.seldevel.beian.R.id.login_edit_password, password);
        click(login, gov.seldevel.beian.R.id.login_btn_submit);
        waitFor(() -> MyApplication.login);
        // Drains the started screens, so a later started() sees only what the test triggers next.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the login opened MainActivity: not what the test looks at next
        }
    }
}
