/*
 * Robolectric tests for the identity steps of the filing flow: the licence refusal that blocks
 * every identity entry, the face-capture screen that returns its frames to MaterialApply, and the
 * two-sided ID-card scan that is checked, merged and handed to MaterialApply. applyWithCode gives
 * each test a MaterialApply screen that has already accepted one scanned code. scanSide drives the
 * scanner for one card side. Camera input is simulated with showCamera and qrFrame, and a frame
 * made from null never completes a capture, as the asserts after it check.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.PopupWindow;

import com.galvedor.icp.activity.EditMaterial;
import com.galvedor.icp.activity.MaterialApply;
import com.galvedor.icp.activity.PhotoViewPager;
import com.galvedor.icp.bean.IDCardBean;
import com.galvedor.icp.bean.ResponseResult;
import com.talvolio.hetaolivenessdetection.activity.FaceActivity;
import com.talvolio.hetaolivenessdetection.activity.FaceIDIDCardResultActivity;
import com.talvolio.hetaolivenessdetection.activity.IDCardActivity;
import com.talvolio.hetaolivenessdetection.activity.IDCardScanActivity;
import com.talvolio.hetaolivenessdetection.util.Util;
import com.zbar.lib.CaptureActivity;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceIdTest extends AppTestBase {
    private static final String CARD = "110101199001011234";
    private static final String REFUSED = "联网授权失败！请检查网络或找服务商";

    /**
     * Opens MaterialApply, presses scan and answers the scan-for-result intent with
     * CaptureActivity.RESULT_SCAN and the code under "result". It returns only once the scan list
     * holds exactly one row, so callers start from a screen that has taken the code.
     */
    private static ActivityController<MaterialApply> applyWithCode(String code) {
        ActivityController<MaterialApply> controller = Robolectric.buildActivity(MaterialApply.class).setup();
        MaterialApply apply = controller.get();
        click(apply, R.id.scan);
        // Robolectric also records for-result starts in the plain started-activity queue, so this
        // pops that entry; later peekNextStartedActivity checks then see only what the tested
        // press starts.
        shadowOf(apply).getNextStartedActivity();
        Intent scan = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("result", code));
        waitFor(() -> ((android.widget.ListView) apply.findViewById(R.id.scan_list)).getAdapter().getCount() == 1);
        return controller;
    }

    /**
     * Clears earlier toasts so the wait needs a fresh refusal toast, then checks that the press
     * opened no screen.
     */
    private static void refused(Activity screen) {
        ShadowToast.reset();
        waitForToast(REFUSED);
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void theLicenceRefusesAtStartAndAtEveryEntry() {
        // The refusal toast is awaited before any user action, so it comes from start-up alone.
        waitForToast(REFUSED);
        logIn(registerUser("abc123"), "abc123");
        MaterialApply apply = applyWithCode(issuedCode(6)).get();
        // The face entry iv_wzfz and the ID-card entry iv_sfz are each checked to toast the
        // refusal and start nothing.
        click(apply, R.id.iv_wzfz);
        refused(apply);
        click(apply, R.id.iv_sfz);
        refused(apply);
        click(apply, R.id.iv_zbfzr);
        // popWindow is read by reflection after iv_zbfzr is pressed; its idcard option must be
        // visible before it is clicked, and that click is refused too.
        PopupWindow popup = ReflectionHelpers.getField(apply, "popWindow");
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.idcard).getVisibility());
        popup.getContentView().findViewById(R.id.idcard).performClick();
        refused(apply);

        // EditMaterial is built from a Qitem of company wzType passed as "data"; the idcard option
        // of its iv_zbfzr popup must give the same refusal.
        ResponseResult.Qitem item = new ResponseResult.Qitem();
        item.acquisitionCode = issuedCode(6);
        item.wzType = ResponseResult.VcodeResult.WZ_TYPE_COMPANY;
        Activity edit = Robolectric.buildActivity(EditMaterial.class, new Intent().putExtra("data", item)).setup().get();
        click(edit, R.id.iv_zbfzr);
        PopupWindow editPopup = ReflectionHelpers.getField(edit, "popWindow");
        editPopup.getContentView().findViewById(R.id.idcard).performClick();
        refused(edit);
    }

    @Test
    public void theFaceCaptureHandsItsFramesToMaterialApply() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        ActivityController<MaterialApply> apply = applyWithCode(issuedCode(2));
        Util.APP_TYPE = 1;
        Activity face = Robolectric.buildActivity(FaceActivity.class).setup().get();
        // Trace of the loop: the empty frame, then frames "face 0", "face 1" and "face 2", each
        // preceded by a check that nothing was started, so the return to MaterialApply comes only
        // after the third marked frame.
        showCamera(face, qrFrame(null));
        for (int i = 0; i < 3; i++) {
            assertNull(shadowOf(face).peekNextStartedActivity());
            showCamera(face, qrFrame("face " + i));
        }
        // The return carries type 1, three image paths whose first file is non-empty, a
        // 32-character "delta", and FaceActivity finishes itself.
        Intent back = shadowOf(face).getNextStartedActivity();
        assertEquals(MaterialApply.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("type", 0));
        ArrayList<String> images = back.getStringArrayListExtra("images");
        assertEquals(3, images.size());
        assertTrue(new File(images.get(0)).length() > 0);
        assertEquals(32, back.getStringExtra("delta").length());
        assertTrue(face.isFinishing());

        // Delivering the intent to the live MaterialApply through newIntent shows the face success
        // mark; pressing iv_wzfz_parent then opens PhotoViewPager with the same list as "photos".
        apply.newIntent(back);
        assertEquals(View.VISIBLE, apply.get().findViewById(R.id.iv_wzfz_success).getVisibility());
        click(apply.get(), R.id.iv_wzfz_parent);
        Intent viewer = shadowOf(apply.get()).getNextStartedActivity();
        assertEquals(PhotoViewPager.class.getName(), viewer.getComponent().getClassName());
        assertEquals(images, viewer.getStringArrayListExtra("photos"));
    }

    /** Takes a side of the card through the scan screen and hands the result back. */
    private static void scanSide(IDCardActivity idcard, String mark) throws Exception {
        // The scanner is built from the card screen's own for-result intent, so it receives the
        // same extras that the card screen sent.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(idcard).getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Pops the matching plain-queue entry so the next scanSide call finds a clean queue.
        shadowOf(idcard).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(IDCardScanActivity.class, scan.intent).setup().get();
        // The unmarked frame must leave the scanner open; the marked frame must finish it with
        // RESULT_OK, and that result intent is fed back as the answer to the original request.
        showCamera(scanner, qrFrame(null));
        assertFalse(scanner.isFinishing());
        showCamera(scanner, qrFrame(mark));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(idcard).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    /**
     * Reads the idCardBean field by reflection; callers poll it with waitFor because its paths
     * appear only after recognition has run.
     */
    private static IDCardBean card(IDCardActivity idcard) {
        return ReflectionHelpers.getField(idcard, "idCardBean");
    }

    @Test
    public void bothSidesAreRecognisedCheckedMergedAndHandedToMaterialApply() throws Exception {
        IDCardActivity idcard = Robolectric.buildActivity(IDCardActivity.class, new Intent().putExtra("isfaceid", true)).setup().get();
        click(idcard, R.id.sfz_layout_frontImage);
        scanSide(idcard, CARD + ":front");
        // The front's path, name and birthday are filled before the toast that asks to turn the
        // card over, and only then is the back scanned.
        waitFor(() -> card(idcard).frontImagePath != null);
        assertEquals("张三", card(idcard).name);
        assertEquals("1990年1月1日", card(idcard).birthday);
        waitForToast("请将身份证翻到反面");
        scanSide(idcard, CARD + ":back");
        // The back fills the issuing office and also a head image path.
        waitFor(() -> card(idcard).backImagePath != null);
        assertEquals("北京市公安局东城分局", card(idcard).officeAdress);
        assertNotNull(card(idcard).headImagePath);

        // The intent started by the recognise button is used to build FaceIDIDCardResultActivity,
        // which shows the number and the validity period.
        click(idcard, R.id.sfz_layout_shibieBtn);
        Intent toResult = shadowOf(idcard).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(FaceIDIDCardResultActivity.class, toResult).setup().get();
        assertEquals(CARD, text(result, R.id.faceid_idcard_number));
        assertEquals("2016.01.01-2036.01.01", text(result, R.id.faceid_idcard_usefulLife));
        // The checks run in this order: a name of one space is refused, then an empty number, then
        // the 14-digit "11010119900101" as malformed; only the full 18-digit CARD passes.
        setText(result, R.id.faceid_idcard_name, " ");
        click(result, R.id.faceid_idcard_next);
        waitForToast("姓名不能为空");
        setText(result, R.id.faceid_idcard_name, "张三");
        setText(result, R.id.faceid_idcard_number, "");
        click(result, R.id.faceid_idcard_next);
        waitForToast("身份证号不能为空");
        setText(result, R.id.faceid_idcard_number, "11010119900101");
        click(result, R.id.faceid_idcard_next);
        waitForToast("身份证号不正确，请确认");
        setText(result, R.id.faceid_idcard_number, CARD);
        click(result, R.id.faceid_idcard_next);
        // Passing the checks starts MaterialApply with type 2 and the bean under "key_idcard".
        Intent toApply = shadowOf(result).getNextStartedActivity();
        assertEquals(MaterialApply.class.getName(), toApply.getComponent().getClassName());
        assertEquals(2, toApply.getIntExtra("type", 0));
        IDCardBean merged = (IDCardBean) toApply.getSerializableExtra("key_idcard");
        // The merged backAndFront image must be exactly twice the front image's height.
        assertEquals(2 * BitmapFactory.decodeFile(merged.frontImagePath).getHeight(),
                BitmapFactory.decodeFile(merged.backAndFront).getHeight());

        logIn(registerUser("abc123"), "abc123");
        // The same toApply intent marks a different slot depending on currentItem, which is set
        // directly instead of through the screen's presses.
        ActivityController<MaterialApply> apply = applyWithCode(issuedCode(3));
        ReflectionHelpers.setField(apply.get(), "currentItem", 2); // as the ID-card slot sets it behind the licence
        apply.newIntent(toApply);
        assertEquals(View.VISIBLE, apply.get().findViewById(R.id.iv_sfz_success).getVisibility());
        ReflectionHelpers.setField(apply.get(), "currentItem", 6); // the popup's ID-card option of slot 6
        apply.newIntent(toApply);
        assertEquals(View.VISIBLE, apply.get().findViewById(R.id.iv_scsfz_success).getVisibility());

        // The same intent with "edit" true makes the next button go to EditMaterial instead of
        // MaterialApply.
        Intent edit = new Intent(toResult).putExtra("edit", true);
        Activity forEdit = Robolectric.buildActivity(FaceIDIDCardResultActivity.class, edit).setup().get();
        click(forEdit, R.id.faceid_idcard_next);
        assertEquals(EditMaterial.class.getName(), shadowOf(forEdit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardThatIsNotRecognisedIsClearedForAnotherTry() throws Exception {
        IDCardActivity idcard = Robolectric.buildActivity(IDCardActivity.class, new Intent().putExtra("isfaceid", true)).setup().get();
        click(idcard, R.id.sfz_layout_backImage);
        // A card number that recognition rejects gives the failure toast, clears mBackImagePath
        // and the bean's back path, and hides the back logo.
        scanSide(idcard, "000000000000000000:back");
        waitForToast("识别失败，请点击重新识别！");
        assertNull(ReflectionHelpers.getField(idcard, "mBackImagePath"));
        assertEquals(View.INVISIBLE, idcard.findViewById(R.id.sfz_layout_backLogo).getVisibility());
        assertNull(card(idcard).backImagePath);
        // With no front scanned, the recognise button asks for the front side instead of moving
        // on.
        click(idcard, R.id.sfz_layout_shibieBtn);
        waitForToast("请拍摄正面身份证");
    }
}
