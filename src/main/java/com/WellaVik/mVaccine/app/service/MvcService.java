package com.WellaVik.mVaccine.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * The Binder service that client apps bind: onBind returns the ImVaccineInterface stub
 * (ServiceBinder); the messages clients send are taken on this service's own thread.
 */
public class MvcService extends Service
{
    Context context;
    Handler messageHandler;
    private HandlerThread thread;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        thread = new HandlerThread("MvcService");
        thread.start();
        messageHandler = new MessageHandler(this, thread.getLooper());
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy()
    {
        thread.quitSafely();
        super.onDestroy();
    }
}
