/*
 * Sends an explicit broadcast carrying an int code to CodeReceiver and checks that the receiver
 * passes exactly that code on to the clients registered with MvcEventHandler.
 */
package com.WellaVik.mVaccine.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.WellaVik.mVaccine.app.ImVaccineCallbackStub;
import com.WellaVik.mVaccine.app.MvcEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeReceiverTest {

    @Test
    public void broadcastResultCodeGoesToTheClients() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        MvcEventHandler.getInstance().registerCallback(new ImVaccineCallbackStub() {
            @Override
            public void onMessageReceived(int what, Bundle data) {
                codes.add(what);
            }
        });

        // the code's extra name is a hidden string ("" at run time)
        ctx.sendBroadcast(new Intent(ctx, CodeReceiver.class).putExtra("", 1100));
        // Robolectric delivers the broadcast on the main looper, so the receiver only runs once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Equality with a one-element list fails on any extra delivery or repeated delivery.
        assertEquals(List.of(1100), codes);
    }
}
