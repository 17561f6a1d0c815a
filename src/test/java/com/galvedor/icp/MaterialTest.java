/*
 * Robolectric tests that take a material application through its screens: a scanned code enters
 * MaterialApply, pictures fill its photo slots from the album or the camera, and saving or
 * submitting leads on to MaterialResult, CheckMaterial, QueryMaterial and the edit screens.
 * Screens started for a result are not run. The helpers take the recorded request from the shadow
 * and hand a made-up reply back with receiveResult, and they read private popups and fields
 * through ReflectionHelpers. SERVER's data is shared, so the test that withdraws a code puts it
 * back in a finally block.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galvedor.icp.activity.CheckMaterial;
import com.galvedor.icp.activity.EditMaterial;
import com.galvedor.icp.activity.MaterialApply;
import com.galvedor.icp.activity.MaterialResult;
import com.galvedor.icp.activity.PhotoViewPager;
import com.galvedor.icp.activity.QueryMaterial;
import com.galvedor.icp.activity.QueryMaterialDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialTest extends AppTestBase {

    /** The screen a click started for a result (taken off the started list too). */
    private static Intent forResult(Activity from) {
        // The start is recorded in both the plain list and the for-result list; popping the plain
        // one keeps later started-activity checks from meeting this request first.
        shadowOf(from).getNextStartedActivity();
        // receiveResult matches this request intent to find which request code the reply answers.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /** Scans a code into MaterialApply as the scan screen returns it. */
    private static void scan(Activity apply, String code) {
        click(apply, R.id.scan);
        Intent toScan = forResult(apply);
        // The reply has the same shape the real capture screen produces in the first test:
        // RESULT_SCAN with the code under "result".
        shadowOf(apply).receiveResult(toScan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("result", code));
    }

    private static int codes(Activity apply) {
        return ((ListView) apply.findViewById(R.id.scan_list)).getAdapter().getCount();
    }

    /** Picks an album picture for the slot whose button has this id. */
    private static void albumPicture(Activity screen, int slot) throws Exception {
        click(screen, slot);
        // Clicking a slot opens this popup, kept in the private field popWindow, which offers the
        // albums and photograph choices.
        PopupWindow popup = ReflectionHelpers.getField(screen, "popWindow");
        popup.getContentView().findViewById(R.id.albums).performClick();
        Intent album = forResult(screen);
        // The picture is written to the screen's cache dir at 320 by 240, and the reply carries
        // only its file Uri as data, the way an album pick returns it.
        File picture = File.createTempFile("material", ".png", screen.getCacheDir());
        HeadImageTest.writePicture(picture, 320, 240);
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static Activity applyWith(String code) {
        Activity apply = open(MaterialApply.class, null);
        scan(apply, code);
        // The row can appear after receiveResult returns, so the list is polled until it holds
        // exactly one code.
        waitFor(() -> codes(apply) == 1);
        return apply;
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The capture screen's own result is forwarded here instead of a made-up one, and a single
     * picture is then enough to save the material.
     */
    @Test
    public void aScannedCodeIsCheckedAndItsMaterialSaved() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        Activity apply = open(MaterialApply.class, null);
        click(apply, R.id.scan);
        Intent toScan = forResult(apply);
        Activity capture = open(CaptureActivity.class, toScan);
        showCamera(capture, qrFrame(null));
        // A frame with no code leaves the capture screen open; the frame with issuedCode(0)
        // finishes it with RESULT_SCAN.
        assertFalse(capture.isFinishing());
        showCamera(capture, qrFrame(issuedCode(0)));
        assertEquals(CaptureActivity.RESULT_SCAN, shadowOf(capture).getResultCode());
        assertEquals(issuedCode(0), shadowOf(capture).getResultIntent().getStringExtra("result"));
        shadowOf(apply).receiveResult(toScan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitFor(() -> codes(apply) == 1);
        // Neither rl_04 nor rl_05 shows for this code, while the company code in the slots test
        // shows rl_04.
        assertEquals(View.GONE, apply.findViewById(R.id.rl_04).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.rl_05).getVisibility());
        albumPicture(apply, R.id.iv_scsfz);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.iv_scsfz_success).getVisibility());
        assertTrue(apply.findViewById(R.id.btn_edit).isEnabled());
        click(apply, R.id.btn_edit);
        Intent result = started(apply, MaterialResult.class);
        waitForToast("上传成功");
        assertEquals(0, result.getIntExtra("type", -1));
        Activity resultScreen = open(MaterialResult.class, result);
        // For type 0 the result button reads "去提交" (go submit) and opens CheckMaterial with
        // submit_type 0; the submit test gets "去查看" and 1 instead.
        assertEquals("去提交", text(resultScreen, R.id.btn_submit));
        click(resultScreen, R.id.btn_submit);
        assertEquals(0, started(resultScreen, CheckMaterial.class).getIntExtra("submit_type", -1));
    }

    @Test
    public void withTypeTwoTheScanOpensTheMaterialQuery() throws Exception {
        // The type extra is the string "2"; with it the capture screen hands the code to
        // QueryMaterial under "result" and finishes, rather than returning a result.
        Activity capture = open(CaptureActivity.class, new Intent().putExtra("type", "2"));
        showCamera(capture, qrFrame(issuedCode(4)));
        Intent query = started(capture, QueryMaterial.class);
        assertEquals(issuedCode(4), query.getStringExtra("result"));
        assertTrue(capture.isFinishing());
    }

    /**
     * After one accepted code, the refused scans only toast and add no row: the same code again,
     * five $-separated fields, a blank sixth field, a sixth field of 未发放 (reported as invalid),
     * and issuedCode(6), refused because personal and company website codes cannot be declared
     * together.
     */
    @Test
    public void repeatedIncompleteRejectedOrMixedCodesAddNothing() {
        logIn(registerUser("abc123"), "abc123");
        Activity apply = applyWith(issuedCode(2));
        scan(apply, issuedCode(2));
        waitForToast("二维码不能重复使用哦");
        scan(apply, "接入商$主体$网站$域名$序号");
        waitForToast("二维码信息不完整哦");
        scan(apply, "接入商$主体$网站$域名$序号$ ");
        waitForToast("二维码信息不完整哦");
        scan(apply, "接入商$主体$网站$域名$序号$未发放");
        waitForToast("二维码无效");
        scan(apply, issuedCode(6));
        waitForToast("个人网站和单位网站的二维码不能一起申报");
        assertEquals(1, codes(apply));
    }

    @Test
    public void theButtonsFollowTheSlotsRuleAndRowsDelete() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        Activity apply = applyWith(issuedCode(3));
        assertFalse(apply.findViewById(R.id.ack_btn).isEnabled());
        // the commitment alone: website photo, ID card and commitment differ
        albumPicture(apply, R.id.iv_cns);
        // The commitment slot alone leaves ack_btn off, unlike iv_zbdw further down, which enables
        // both buttons by itself.
        assertFalse(apply.findViewById(R.id.ack_btn).isEnabled());
        click(apply, R.id.iv_cns_parent);
        Intent viewer = started(apply, PhotoViewPager.class);
        assertEquals(1, viewer.getStringArrayListExtra("photos").size());
        ViewPager pages = find(open(PhotoViewPager.class, viewer).getWindow().getDecorView(), ViewPager.class);
        assertEquals(1, pages.getAdapter().getCount());
        // a long press deletes the row; the last code clears the material
        ListView list = apply.findViewById(R.id.scan_list);
        // The listener is called directly with a null view and position 0, so the first row is
        // targeted without a laid-out child; confirm then accepts the delete dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        assertEquals(0, codes(apply));
        assertFalse(apply.findViewById(R.id.ack_btn).isEnabled());
        // Deleting the last code also empties the private myPhoto map, so the commitment picture
        // does not carry over to the next code.
        assertTrue(((java.util.Map<?, ?>) ReflectionHelpers.getField(apply, "myPhoto")).isEmpty());
        // a company code shows the company rows; another photo slot alone enables both buttons
        scan(apply, issuedCode(6));
        waitFor(() -> codes(apply) == 1);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.rl_04).getVisibility());
        albumPicture(apply, R.id.iv_zbdw);
        assertTrue(apply.findViewById(R.id.ack_btn).isEnabled());
        assertTrue(apply.findViewById(R.id.btn_edit).isEnabled());
        // the row's detail popup shows the code's fields and its confirm deletes it
        list.performItemClick(null, 0, 0);
        PopupWindow detail = ReflectionHelpers.getField(apply, "scanpopWindow");
        assertEquals(issuedCode(6).split("\\$")[1], ((android.widget.TextView) detail.getContentView().findViewById(R.id.tv_01)).getText().toString());
        detail.getContentView().findViewById(R.id.positive_bt).performClick();
        assertEquals(0, codes(apply));
        assertFalse(apply.findViewById(R.id.btn_edit).isEnabled());
    }

    @Test
    public void submittingFilesTheMaterialAndTheCameraFillsASlot() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        Activity apply = applyWith(issuedCode(1));
        click(apply, R.id.iv_scsfz);
        PopupWindow popup = ReflectionHelpers.getField(apply, "popWindow");
        popup.getContentView().findViewById(R.id.photograph).performClick();
        Intent camera = forResult(apply);
        // The camera request names its output file in EXTRA_OUTPUT; the test writes the picture
        // there itself and replies with a null intent, since the screen reads the picture from
        // that file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        HeadImageTest.writePicture(new File(output.getPath()), 320, 240);
        shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.iv_scsfz_success).getVisibility());
        // the platform withdrew the code meanwhile: refused, and the buttons allow a retry
        com.google.gson.JsonArray issued = SERVER.getData().getAsJsonArray("codes");
        com.google.gson.JsonObject withdrawn = issued.get(1).getAsJsonObject().deepCopy();
        withdrawn.addProperty("code", "withdrawn");
        com.google.gson.JsonElement code = issued.set(1, withdrawn);
        try {
            click(apply, R.id.ack_btn);
            confirm();
            waitForToast("二维码无效");
        } finally {
            issued.set(1, code);
        }
        // After the refusal both buttons stay enabled, so the same material can be submitted again
        // unchanged.
        assertTrue(apply.findViewById(R.id.ack_btn).isEnabled());
        assertTrue(apply.findViewById(R.id.btn_edit).isEnabled());
        click(apply, R.id.ack_btn);
        confirm();
        Intent result = started(apply, MaterialResult.class);
        waitForToast("提交成功");
        Activity resultScreen = open(MaterialResult.class, result);
        assertEquals("去查看", text(resultScreen, R.id.btn_submit));
        click(resultScreen, R.id.btn_submit);
        Intent check = started(resultScreen, CheckMaterial.class);
        // "去查看" (go view) opens CheckMaterial with submit_type 1, which selects the second tab.
        assertEquals(1, check.getIntExtra("submit_type", -1));
        Activity lists = open(CheckMaterial.class, check);
        ViewPager tabs = lists.findViewById(R.id.vp);
        assertEquals(1, tabs.getCurrentItem());
        // The pager's second child is taken as the submitted tab's page; the PullToRefreshListView
        // wraps the ListView that holds the rows.
        PullToRefreshListView submitted = (PullToRefreshListView) tabs.getChildAt(1).findViewById(R.id.query_list);
        ListView rows = submitted.getRefreshableView();
        waitFor(() -> rows(rows) == 1);
        pull(submitted, false);
        waitForToast("没有更多数据了");
        // Positions given to performItemClick count header views, so the first data row sits at
        // getHeaderViewsCount().
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        assertEquals(issuedCode(1), started(lists, QueryMaterial.class).getStringExtra("result"));
    }

    /**
     * Scans the code, fills the iv_zbdw slot and presses the given button; only ack_btn raises a
     * confirm dialog, and either way MaterialResult must have been started.
     */
    private static Activity saved(String code, int button) throws Exception {
        Activity apply = applyWith(code);
        albumPicture(apply, R.id.iv_zbdw);
        click(apply, button);
        if (button == R.id.ack_btn) {
            confirm();
        }
        started(apply, MaterialResult.class);
        return apply;
    }

    /**
     * Materials saved with btn_edit stay unconfirmed: both are listed on the first tab, one is
     * confirmed from QueryMaterial and the other is reopened for editing.
     */
    @Test
    public void anUnconfirmedMaterialIsListedConfirmedOrEditedAgain() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        saved(issuedCode(7), R.id.btn_edit);
        saved(issuedCode(8), R.id.btn_edit);
        Activity lists = open(CheckMaterial.class, null);
        ViewPager tabs = lists.findViewById(R.id.vp);
        ListView rows = ((PullToRefreshListView) tabs.getChildAt(0).findViewById(R.id.query_list)).getRefreshableView();
        waitFor(() -> rows(rows) == 2);

        Activity query = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(7)));
        ViewPager photos = query.findViewById(R.id.vp_photo);
        // The photo pager gets its adapter only once the material has loaded, so the test waits
        // before counting the single iv_zbdw picture.
        waitFor(() -> photos.getAdapter() != null);
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(issuedCode(7).split("\\$")[2], text(query, R.id.name_val));
        assertEquals(View.VISIBLE, query.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, query.findViewById(R.id.zt).getVisibility());
        click(query, R.id.btn_submit);
        // Confirming opens CheckMaterial with submit_type 1 and toasts "确认成功" (confirmed).
        assertEquals(1, started(query, CheckMaterial.class).getIntExtra("submit_type", -1));
        waitForToast("确认成功");

        Activity again = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(8)));
        waitFor(() -> ((ViewPager) again.findViewById(R.id.vp_photo)).getAdapter() != null);
        click(again, R.id.btn_edit);
        // An unconfirmed material is edited in MaterialApply, with the code under "scanStr", not
        // in EditMaterial; the restored screen lists the code and its company rows again.
        Intent edit = started(again, MaterialApply.class);
        assertEquals(issuedCode(8), edit.getStringExtra("scanStr"));
        Activity restored = open(MaterialApply.class, edit);
        assertEquals(1, codes(restored));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.rl_04).getVisibility());
    }

    @Test
    public void aVerifiedMaterialShowsItsAuditAndOnlyTheEditableOneIsEdited() throws Exception {
        // A fixed account whose materials already carry audit results, instead of a newly
        // registered user.
        logIn("13800000001", "abc123");
        Activity passed = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(4)));
        waitFor(() -> text(passed, R.id.zt_val).length() > 0);
        // zt_val is filled once the material loads; a passed material ("通过") hides the whole
        // btn_warp bar, while a failed one ("未通过") hides only btn_submit and keeps btn_edit.
        assertEquals("通过", text(passed, R.id.zt_val));
        assertEquals(View.GONE, passed.findViewById(R.id.btn_warp).getVisibility());
        Activity failed = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(5)));
        waitFor(() -> text(failed, R.id.zt_val).length() > 0);
        assertEquals("未通过", text(failed, R.id.zt_val));
        assertEquals(View.GONE, failed.findViewById(R.id.btn_submit).getVisibility());
        click(failed, R.id.zt);
        Activity detail = open(QueryMaterialDetail.class, started(failed, QueryMaterialDetail.class));
        assertEquals("未通过", text(detail, R.id.result_val));
        assertEquals("承诺书不清晰，请重新上传", text(detail, R.id.message));
        click(failed, R.id.btn_edit);
        Intent edit = started(failed, EditMaterial.class);
        // A failed material is edited in EditMaterial, which receives the serialized Qitem under
        // "data" with the code as its acquisitionCode.
        assertEquals(issuedCode(5), ((com.galvedor.icp.bean.ResponseResult.Qitem) edit.getSerializableExtra("data")).acquisitionCode);

        // Toasts are reset so the wait cannot match an earlier one; the altered code has no
        // filings on the server, which the screen reports with a toast.
        ShadowToast.reset();
        open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(9).replace("C0010", "C0099")));
        waitForToast("此二维码下不包含任何备案信息!");
    }

    @Test
    public void editingAVerifiedMaterialUploadsTheReplacedSlots() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        // Submitted with ack_btn, this material shows the btn_warp bar in QueryMaterial, so its
        // edit goes through EditMaterial.
        saved(issuedCode(9), R.id.ack_btn);
        Activity query = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(9)));
        waitFor(() -> query.findViewById(R.id.btn_warp).getVisibility() == View.VISIBLE);
        click(query, R.id.btn_edit);
        Activity edit = open(EditMaterial.class, started(query, EditMaterial.class));
        assertFalse(edit.findViewById(R.id.bt_ck).isEnabled());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_05).getVisibility());
        albumPicture(edit, R.id.iv_cns);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_cns_success).getVisibility());
        click(edit, R.id.iv_cns_parent);
        assertEquals(1, started(edit, PhotoViewPager.class).getStringArrayListExtra("photos").size());
        click(edit, R.id.bt_ck);
        Intent result = started(edit, MaterialResult.class);
        waitForToast("修改成功");
        assertEquals(1, result.getIntExtra("type", -1));
        // The edit screen sets result code 100 and starts MaterialResult with type 1 after
        // toasting "修改成功" (changed).
        assertEquals(100, shadowOf(edit).getResultCode());
        Activity after = open(QueryMaterial.class, new Intent().putExtra("result", issuedCode(9)));
        ViewPager photos = after.findViewById(R.id.vp_photo);
        waitFor(() -> photos.getAdapter() != null);
        // The reloaded material now has two photos: the iv_zbdw picture saved earlier and the
        // iv_cns picture added in the edit.
        assertEquals(2, photos.getAdapter().getCount());
    }
}
