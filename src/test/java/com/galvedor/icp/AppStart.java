/*
 * Runs the app's first screen under Robolectric and reports what it shows, asserting nothing
 * beyond the waits. The launcher class comes from the package manager's launch intent, so the
 * manifest decides which activity starts. Once the grid R.id.gride has items, print walks the
 * decor view for visible text and the same view is drawn into a bitmap saved as PNG. The NATIVE
 * graphics mode and the fixed 360x640 dp xhdpi qualifiers make the drawing real and its size
 * stable.
 */
package com.galvedor.icp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import gov.seldevel.beian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start, not a test (its name keeps it out of the test run): starts the platform
 * server stand-in, launches the app's launcher activity as a launcher would, prints what the
 * first screen shows and writes a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // getLaunchIntentForPackage finds the activity the manifest marks as the launcher entry
        // point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        System.out.println("launching " + launch.getComponent().getClassName() + " against " + SERVER.hostUrl());
        // asSubclass fails with ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        GridView menus = activity.findViewById(R.id.gride);
        // The menu grid fills after a server reply, so the wait ends when its adapter has at least
        // one item.
        waitFor(() -> menus.getAdapter() != null && menus.getAdapter().getCount() > 0);
        Thread.sleep(1500); // let the menu icons arrive
        waitFor(() -> true);
        View decor = activity.getWindow().getDecorView();
        System.out.println("first screen shows:");
        print(decor);
        // The bitmap takes the decor's laid-out size; 360x640 dp at xhdpi's factor of 2 is
        // 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // A path relative to the working directory; FileOutputStream does not create target/, so
        // it must already exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with all its children, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
