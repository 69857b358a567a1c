/*
 * Each step builds the next activity from the Intent the previous one started, so every screen is
 * a fresh controller rather than a live transition. Clicks are performClick followed by a
 * one-second main-looper idle. show renders once to settle the layout, then prints and saves.
 * screenCount numbers the files in visit order, so a screen's file name depends on how many
 * screens came before it.
 */
package com.WellaVik.mVaccine.webs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program's start under Robolectric: opens the manifest's launcher activity, prints each screen's visible
 * texts and saves a screenshot of it under <build dir>/screens/, presses the start button, follows the started
 * screen to the main screen and opens each drawer item's screen.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Resolved when the test instance is built, so a missing build config file fails the run
     * before any screen opens.
     */
    private final File screens = screensDir();
    /**
     * Incremented before use, so the first file is numbered 01.
     */
    private int screenCount = 0;

    public static void main(String[] args) {
        // Exits with 0 only if every test passed, so the walk can also be run as a plain program.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The Intent comes from the manifest's launcher entry; without one the walk has nowhere to
        // start.
        assertNotNull("no launcher activity in the manifest", launch);
        Activity intro = open(launch);
        show(intro, "intro");

        click(intro, R.id.IntroBtnOk, "start button");
        // A readable summary of the last permission request, or null if the start button asked for
        // no permission.
        String requested = shadowOf(intro).getLastRequestedPermission() == null ? null
                : shadowOf(intro).getLastRequestedPermission().requestCode + " " + String.join(",", shadowOf(intro).getLastRequestedPermission().requestedPermissions);
        if (requested != null) {
            // The user allows notifications in the system dialog.
            System.out.println("permission request " + requested + " -> allowed");
            // Removes the permission dialog's Intent from the queue, so next(intro) below finds
            // the screen the app itself starts.
            shadowOf(intro).getNextStartedActivity();  // the system's permission dialog
            // Grants the permission in the shadow app, then delivers the result to the activity by
            // hand, as the dialog would.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Activity main = open(next(intro));
        show(main, "main");

        click(main, R.id.mNavigationImageBtn, "menu button");
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        show(main, "main-drawer");
        System.out.println("   drawer open: " + drawer.isDrawerOpen(android.view.Gravity.START));

        int[] items = {R.id.navAlarm, R.id.navInfo, R.id.navUpgrade, R.id.navVoc, R.id.navClose};
        for (int item : items) {
            // Reopened without animation before each item, because the previous item's click may
            // have closed it.
            drawer.openDrawer(android.view.Gravity.START, false);
            idle();
            click(main, item, app.getResources().getResourceEntryName(item));
            // null means the click opened no activity; a null component means an implicit Intent
            // for something outside the app, which can't be built here.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started == null) {
                // A drawing pass plus an idle lets the drawer finish moving before its state is
                // printed.
                render(main.getWindow().getDecorView());
                idle();
                System.out.println("  -> no screen; drawer open: " + drawer.isDrawerOpen(android.view.Gravity.START));
            } else if (started.getComponent() == null) {
                System.out.println("  -> outside the app: " + started.getAction() + " " + started.getData());
            } else {
                Activity screen = open(started);
                show(screen, app.getResources().getResourceEntryName(item));
                // The information screen's items are walked separately.
                if (item == R.id.navInfo) {
                    openInfoItems(screen);
                }
            }
        }
    }

    // Expands the inline item of the information screen and opens the external one.
    private void openInfoItems(Activity info) throws Exception {
        ViewGroup items = info.findViewById(R.id.settingInfoLayout2);
        // Child 0 is the item that opens another screen, and child 1 expands in place.
        View external = items.getChildAt(0).findViewById(R.id.titleWrapper);
        View inline = items.getChildAt(1).findViewById(R.id.titleWrapper);
        System.out.println("click: information item 2");
        inline.performClick();
        show(info, "navInfo-item2-open");
        Thread.sleep(600);  // the items ignore clicks closer than 500 ms apart
        System.out.println("click: information item 1 (external)");
        external.performClick();
        // The external item's Intent is opened and shown like any other screen.
        Intent started = shadowOf(info).getNextStartedActivity();
        show(open(started), "navInfo-item1-webview");
    }

    private Activity open(Intent intent) throws Exception {
        // Only explicit Intents work here: the component class is loaded by name and must be an
        // Activity subclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so it is laid out
        // before show draws it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    private Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        return intent;
    }

    private void click(Activity activity, int id, String name) {
        System.out.println("click: " + name);
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Advances the main-looper clock by one second, so messages posted with delays up to that
        // point also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Prints the texts visible on the screen and saves a screenshot.
    private void show(Activity activity, String name) throws Exception {
        idle();
        View decor = activity.getWindow().getDecorView();
        render(decor);  // a first drawing pass lets scrolling views (the drawer) settle
        idle();
        System.out.println("== screen " + activity.getClass().getSimpleName() + " (" + name + ")");
        printTexts(decor);
        Bitmap bitmap = render(decor);
        // File names look like 03-main.png: a two-digit visit number, then the step name.
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }

    private static Bitmap render(View decor) {
        // The bitmap takes the decor view's size; a view that has not been laid out has width or
        // height 0, and createBitmap would then throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printTexts(View view) {
        // Skips hidden views and views entirely outside the visible area, together with all their
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Only the first line of each text is printed.
                System.out.println("   " + text.toString().split("\n")[0]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static File screensDir() {
        try {
            // <build dir>/classes/com/android/tools/test_config.properties, written by the build
            File config = new File(StartApp.class.getResource("/com/android/tools/test_config.properties").toURI());
            // Five getParentFile calls climb from the properties file through tools, android, com
            // and classes to the build dir.
            File dir = new File(config.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile(), "screens");
            dir.mkdirs();
            return dir;
        } catch (Exception e) {
            // Any failure here fails creation of the test instance, so the walk never runs without
            // a screens directory.
            throw new IllegalStateException(e);
        }
    }
}
