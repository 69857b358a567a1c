/*
 * Exercises MainActivity's navigation drawer and its back handling. The first test opens the
 * drawer from its button, then clicks each menu item and reads the intent it starts: two in-app
 * settings screens, a market link and a mail-to link. It then checks a close item that starts
 * nothing. The second test shows popup 2 and checks that the first back press only hides
 * secondaryPopup, while the second finishes the screen, so the back callback must consume the
 * first press.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);

        main.findViewById(R.id.mNavigationImageBtn).performClick();
        // The drawer opens by animation, and advancing the main looper by a second lets its
        // scheduled steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));  // the drawer slides while drawn
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Each clickItem takes the next started intent, so the items are checked one after another
        // with no intent left over from the previous click.
        assertEquals(SettingAlarmActivity.class.getName(), clickItem(main, R.id.navAlarm).getComponent().getClassName());
        assertEquals(SettingInfoActivity.class.getName(), clickItem(main, R.id.navInfo).getComponent().getClassName());

        Intent upgrade = clickItem(main, R.id.navUpgrade);
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        // The expected link is the market URL resource itself, so changing that string changes
        // what the test expects.
        assertEquals(main.getString(R.string.mvaccine_market_url), upgrade.getDataString());

        Intent question = clickItem(main, R.id.navVoc);
        assertEquals(Intent.ACTION_SENDTO, question.getAction());
        assertEquals("mailto:" + main.getString(R.string.setting_mail_address), question.getDataString());

        // The drawer is opened without animation so navClose is reached with it already open; the
        // null check then shows that closing starts no activity.
        drawer.openDrawer(Gravity.START, false);
        main.findViewById(R.id.navClose).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenPopupBeforeTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showOpenPopup(2);
        assertEquals(View.VISIBLE, main.secondaryPopup.getVisibility());

        main.getOnBackPressedDispatcher().onBackPressed();
        // The back handling may post its work, so idling runs it before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, main.secondaryPopup.getVisibility());
        assertTrue(!main.isFinishing());
        // With no popup open, the second press reaches the default handling, which finishes the
        // activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks the view and returns the intent it started, or null when nothing was started.
     */
    private static Intent clickItem(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
