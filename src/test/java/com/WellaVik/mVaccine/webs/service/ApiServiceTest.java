/*
 * Binds ApiService the way a client would and checks the ImVaccineInterface returned through the
 * binder. The bind intent's site id ends up in the static Constants.site_id. getPublicKey returns
 * this app's own signing certificate bytes, and registerCallback accepts a callback and returns
 * true.
 */
package com.WellaVik.mVaccine.webs.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;

import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.ImVaccineInterface;
import com.WellaVik.mVaccine.app.ImVaccineInterfaceStub;
import com.solrelia.smartmedic.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A client binds with its site id (the extra key is a hidden string, "" at run time) and talks ImVaccineInterface. */
    @Test
    public void boundClientGetsThisAppsCertificateAndRegistersItsCallback() throws Exception {
        // Any bytes work here; they only have to come back unchanged from getPublicKey.
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature(certificate)};
        // Reinstalling this app's own package with the new signature makes the package manager
        // hand that signature to the service.
        shadowOf(ctx.getPackageManager()).installPackage(info);

        Intent bind = new Intent(ctx, ApiService.class).putExtra("", "site-7");
        ApiService service = Robolectric.buildService(ApiService.class, bind).create().get();
        // onBind is called directly with the same intent the service was built with, because
        // create() alone does not bind.
        IBinder binder = service.onBind(bind);
        // asInterface wraps the binder the same way a remote client would, so the calls below go
        // through the interface rather than the service object.
        ImVaccineInterface api = ImVaccineInterfaceStub.asInterface(binder);

        assertEquals("site-7", Constants.site_id);
        assertArrayEquals(certificate, api.getPublicKey());
        assertTrue(api.registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
            }
        }));
    }
}
