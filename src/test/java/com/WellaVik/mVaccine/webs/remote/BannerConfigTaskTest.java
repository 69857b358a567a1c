package com.WellaVik.mVaccine.webs.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.WellaVik.mVaccine.webs.callback.ScanUiCallback;
import com.WellaVik.mVaccine.webs.enums.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerConfigTaskTest {

    @Test
    public void noConfigServerShowsNothing() throws Exception {
        List<String> calls = new ArrayList<>();
        ScanUiCallback callback = new ScanUiCallback() {
            public void showMessage(Enums type, String message) { calls.add("showMessage"); }
            public void showImages(Enums type, List<Bitmap> images) { calls.add("showImages"); }
            public void showItems(Enums type, String[] items) { calls.add("showItems"); }
            public void setProgress(int percent) { calls.add("setProgress"); }
            public void setVisible(boolean isVisible) { calls.add("setVisible"); }
            public void reset() { calls.add("reset"); }
        };

        assertNull(new BannerConfigTask(callback).execute().get());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, calls.size());
    }
}
