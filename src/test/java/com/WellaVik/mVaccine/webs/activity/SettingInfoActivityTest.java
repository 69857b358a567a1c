/*
 * Drives the list inside settingInfoLayout2 of SettingInfoActivity. The second child is an
 * expandable policy item, and clicking its title row toggles a content area and a checkbox
 * together. The first child starts WebviewActivity with the activity's privacyUrl. Every click
 * goes through click(), which moves the main looper's clock forward before clicking so the
 * activity's click guard lets the click through.
 */
package com.WellaVik.mVaccine.webs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.WellaVik.mVaccine.webs.BuildInfo;
import com.WellaVik.mVaccine.webs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingInfoActivityTest {

    @Test
    public void policyItemExpandsAndCollapses() {
        SettingInfoActivity info = Robolectric.buildActivity(SettingInfoActivity.class).setup().get();
        // Children are addressed by position: index 0 is the external link and index 1 is the
        // terms item, so reordering the layout's items changes what these tests touch.
        View item = ((ViewGroup) info.findViewById(R.id.settingInfoLayout2)).getChildAt(1);
        View content = item.findViewById(R.id.contentWrapper);
        assertEquals(View.GONE, content.getVisibility());
        assertTrue(((TextView) item.findViewById(R.id.tvContent)).getText().toString().contains("Terms of service"));

        click(item);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Expanding and checking happen together, so the checkbox mirrors the content area's
        // visibility.
        assertTrue(((CheckBox) item.findViewById(R.id.checkBox)).isChecked());

        click(item);
        assertEquals(View.GONE, content.getVisibility());
        assertFalse(((CheckBox) item.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void itemTextIsClearedWithNullText() {
        SettingInfoActivity info = Robolectric.buildActivity(SettingInfoActivity.class).setup().get();
        TextView content = ((ViewGroup) info.findViewById(R.id.settingInfoLayout2)).getChildAt(1).findViewById(R.id.tvContent);

        // Only TextView's own behavior is checked: setText(null) leaves an empty text, so
        // getText().toString() gives "" rather than throwing.
        content.setText(null);
        assertEquals("", content.getText().toString());
    }

    @Test
    public void externalItemOpensTheWebPage() {
        SettingInfoActivity info = Robolectric.buildActivity(SettingInfoActivity.class).setup().get();

        click(((ViewGroup) info.findViewById(R.id.settingInfoLayout2)).getChildAt(0));

        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The extra's key comes from BuildInfo.decode, and the expected value is read straight
        // from the activity's privacyUrl field, which this same-package test can reach.
        assertEquals(info.privacyUrl, intent.getStringExtra(BuildInfo.decode("")));
    }

    // Clicks closer than 500 ms apart are ignored: let time pass first.
    private static void click(View item) {
        // Robolectric's main looper is paused and its clock moves only when told, so idling a full
        // second clears the 500 ms window even before the first click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.findViewById(R.id.titleWrapper).performClick();
    }
}
