/*
 * Runs the app once under Robolectric with native graphics on a 411x731 dp screen. The store page
 * serves version 1.0, which the launch treats as up to date. The launcher then walks the view tree
 * for visible texts and renders the decor view into a PNG.
 */
package com.jalberia.gpstether;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.store.StorePage;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn test -Dtest=AppLauncher` opens the app as a user does (a plain launch, the store
 * stand-in listing this version), prints the page titles and the texts on the shown page, and draws
 * the screen into target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        StorePage store = new StorePage("1.0");
        System.setProperty("gpstether.storeUrl", store.url());
        Activity activity = Robolectric.buildActivity(GPSTetherActivity.class).setup().get();
        // Idling lets the version check and other posted work finish before the store page stops.
        shadowOf(Looper.getMainLooper()).idle();
        store.stop();

        System.out.println("Pages:");
        print((ViewGroup) activity.findViewById(R.id.pager_header));
        System.out.println("Shown page:");
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The header was already printed, so only the visible page groups are walked here.
            if (page.getId() != R.id.pager_header && page.getVisibility() == View.VISIBLE && page instanceof ViewGroup) {
                print((ViewGroup) page);
            }
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either size is
        // zero, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root,
        // where target exists after the build.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/launch.png");
    }

    /**
     * Depth-first walk. Only TextViews need to be visible to print; a hidden group is still
     * walked, so its visible TextViews print.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                System.out.println("  " + ((TextView) child).getText());
            } else if (child instanceof ViewGroup) {
                print((ViewGroup) child);
            }
        }
    }
}
