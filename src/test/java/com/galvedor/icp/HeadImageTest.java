/*
 * Robolectric tests for changing the user's head picture. UpLoadHead offers album or camera in a
 * popup, the chosen picture is handed to ClipActivity for cropping, and the cropped file comes
 * back to be uploaded and shown on the home screen. writePicture makes real PNG files of a given
 * size so that the decode and size checks have real data. choose drives the popup and returns the
 * for-result intent that it starts.
 */
package com.galvedor.icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galvedor.icp.activity.ClipActivity;
import com.galvedor.icp.activity.MainActivity;
import com.galvedor.icp.activity.UpLoadHead;
import com.galvedor.icp.application.MyApplication;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadImageTest extends AppTestBase {

    /**
     * Writes a solid-colour PNG of the given width and height at quality 100; it has package
     * access so other tests in this package can use it too.
     */
    static void writePicture(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Intent choose(Activity upload, int option) {
        click(upload, R.id.login_head);
        // popWindow is read by reflection once the head is pressed, and the wanted option is
        // clicked inside its content view.
        PopupWindow popup = ReflectionHelpers.getField(upload, "popWindow");
        popup.getContentView().findViewById(option).performClick();
        return shadowOf(upload).getNextStartedActivityForResult().intent;
    }

    @Test
    public void anAlbumPictureIsCroppedUploadedAndShownOnHome() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView homeHead = main.findViewById(R.id.login_head);
        Drawable before = homeHead.getDrawable();
        UpLoadHead upload = Robolectric.buildActivity(UpLoadHead.class).setup().get();
        Intent album = choose(upload, R.id.albums);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picture = new File(upload.getCacheDir(), "album.png");
        writePicture(picture, 400, 300);
        // The album answer carries the picture's file URI; UpLoadHead then starts ClipActivity
        // with a path that is not the picked file's path.
        shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent toClip = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), toClip.getComponent().getClassName());
        assertNotEquals(picture.getAbsolutePath(), toClip.getStringExtra("path"));

        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, toClip).setup().get();
        // nav_button ends cropping with RESULT_OK; the cropped picture must be square even though
        // the source is 400 by 300.
        click(clip, R.id.nav_button);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Intent cropped = shadowOf(clip).getResultIntent();
        Bitmap head = BitmapFactory.decodeFile(cropped.getStringExtra("path"));
        assertEquals(head.getWidth(), head.getHeight());

        // Feeding the crop back uploads it: a success toast appears and the home head's drawable
        // is replaced.
        shadowOf(upload).receiveResult(toClip, Activity.RESULT_OK, cropped);
        waitForToast("设置成功");
        waitFor(() -> homeHead.getDrawable() != before);
        // The id is kept so the fresh login can be checked to be the same account, now with txbs
        // set to 1.
        int userId = MyApplication.currentUser.userId;
        logIn(MyApplication.currentUser.phone, "abc123");
        assertEquals(Integer.valueOf(1), MyApplication.currentUser.txbs);
        assertEquals(userId, MyApplication.currentUser.userId.intValue());
    }

    @Test
    public void aCameraPictureGoesToTheCropScreenToo() throws Exception {
        logIn(registerUser("abc123"), "abc123");
        UpLoadHead upload = Robolectric.buildActivity(UpLoadHead.class).setup().get();
        Intent camera = choose(upload, R.id.photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera exists here, so the picture is written to the EXTRA_OUTPUT path that the
        // capture intent asked for, and the result comes back with null data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), 300, 400);
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        Intent toClip = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ClipActivity.class.getName(), toClip.getComponent().getClassName());
        // The copy handed to ClipActivity keeps the full 300-pixel width of the 300 by 400
        // capture.
        Bitmap copy = BitmapFactory.decodeFile(toClip.getStringExtra("path"));
        assertEquals(300, copy.getWidth());
    }
}
