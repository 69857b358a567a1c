/*
 * Takes messages that ServiceBinder posts on the given looper. Any what other than 1, 2 or 3 goes
 * to MvcEventHandler's main-thread dispatcher along with its bundle and the service's context.
 * Codes 1 to 3 are dropped silently.
 */
package com.WellaVik.mVaccine.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.app.MvcEventHandler;

class MessageHandler extends Handler
{
    final MvcService service;

    MessageHandler(final MvcService service, final Looper looper)
    {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(final Message message)
    {
        switch (message.what)
        {
            case 1:
            case 2:
            case 3:
                break;
            default:
                MvcEventHandler.getInstance().dispatchToMainThread(message.what, message.getData(), service.context);
                break;
        }
    }
}
