/*
 * Turns a client request into action. handleRequest parses the JSON under KEY_REQUEST and copies
 * the site id and license into the engine's Constants. It then keeps the request's options and
 * either starts a VersionCheckThread with the certificate hash or opens the scan screen right
 * away. The controller is a process-wide singleton, and startScan uses the context and options
 * that handleRequest last stored, so handleRequest must have run first. sendResultCode hands a
 * code to MvcManager, which forwards it to the registered client callbacks.
 */
package com.WellaVik.mVaccine.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.WellaVik.mVaccine.app.activity.ScanActivity;
import com.WellaVik.mVaccine.app.data.MvcOption;
import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.app.data.MvcSiteInfo;
import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.WellaVik.mVaccine.app.util2.VersionCheckThread;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.solrelia.smartmedic.core.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runs a client request: takes its site info and options, has VersionCheckThread check this app
 * (when the option asks for it) and starts the scan screen, or sends the check's code back.
 */
public class MvcController
{
    /** Bundle key of the request JSON (MvcRequestMessage) that a client sends with sendMessage. */
    public static final String KEY_REQUEST = "request";

    private static final String TAG = "MvcController";
    private static MvcController instance;

    /**
     * The handler is bound to the main looper and holds this controller, so messages posted by
     * VersionCheckThread are handled on the main thread.
     */
    public Handler handler = new VaccineTaskHandler(this, Looper.getMainLooper());
    public BroadcastReceiver realTimeOngoingReceiver;
    public BroadcastReceiver scanOngoingReceiver;

    private Context context;
    /**
     * These are the defaults until a request supplies its own options; startScan reads from here.
     */
    private MvcOption option = new MvcOption();

    /**
     * The method is synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized MvcController getInstance() {
        if (instance == null) {
            instance = new MvcController();
        }
        return instance;
    }

    public void handleRequest(int what, Bundle data, Context ctx) {
        // Only the application context is kept, so this long-lived singleton never holds an
        // activity.
        context = ctx.getApplicationContext();
        // A null Bundle gives a null request, and so does whatever fromJSON returns for a missing
        // key; a null request is logged and then dropped.
        MvcRequestMessage request = data == null ? null : MvcRequestMessage.fromJSON(data.getString(KEY_REQUEST));
        LogUtil.debug(TAG, "request " + what + " : " + (request == null ? null : request.getReqType()));
        if (request == null) {
            return;
        }
        MvcSiteInfo siteInfo = request.getSiteInfo();
        // Without site info, the earlier site id and license in Constants stay as they were; a
        // null id or license is stored as "".
        if (siteInfo != null) {
            Constants.site_id = siteInfo.getSiteId() == null ? "" : siteInfo.getSiteId();
            Constants.license_key = siteInfo.getLicense() == null ? "" : siteInfo.getLicense();
        }
        // A request with no options resets to the defaults rather than keeping the previous
        // request's options.
        option = request.getOption() == null ? new MvcOption() : request.getOption();
        Constants.debug = option.debug;

        // When the check is on, the scan screen is not opened here; what follows depends on what
        // the thread posts to handler.
        if (option.useAppUpdateCheck) {
            new VersionCheckThread(certificateChecksum(), handler, context).start();
        } else {
            startScan();
        }
    }

    /** SHA-256 (hex) of this app's signing certificate, which VersionCheckThread checks. */
    private String certificateChecksum() {
        // If there is no certificate, the checksum is null, and VersionCheckThread receives that
        // null.
        byte[] certificate = MvcEventHandler.getInstance().getPublicCertificate(context);
        if (certificate == null) {
            return null;
        }
        try {
            // SHA-256 yields 32 bytes, so the checksum is 64 lowercase hex characters.
            return HexUtils.toLowerHex(MessageDigest.getInstance("SHA-256").digest(certificate));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** Opens the scan screen with the request's options under the extras it reads. */
    public void startScan() {
        Intent intent = new Intent(context, ScanActivity.class);
        // This flag is required because context is the application context, which has no task of
        // its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra names must match what ScanActivity reads, and several differ from the field
        // names; for example, show_black_app_name is sent as showBlackAppName.
        intent.putExtra("show_update", option.show_update);
        intent.putExtra("show_license", option.show_license);
        intent.putExtra("show_rooting", option.show_rooting);
        intent.putExtra("showBlackAppName", option.show_black_app_name);
        intent.putExtra("show_toast", option.show_toast);
        intent.putExtra("show_warning", option.show_warning);
        intent.putExtra("backgroundJobForLongTime", option.background_job_for_long_time);
        intent.putExtra("useStopDialog", option.use_stop_dialong);
        intent.putExtra("dualEngineBackground", option.dual_engine_background);
        intent.putExtra("scan_rooting", option.scan_rooting);
        intent.putExtra("scan_phishing", option.scan_phishing);
        intent.putExtra("scan_package", option.scan_package);
        intent.putExtra("rootingexitapp", option.rooting_exit_app);
        intent.putExtra("rootingyesorno", option.rooting_yesorno);
        intent.putExtra("rootingyes", option.rooting_yes);
        intent.putExtra("rooting_delay_time", option.rooting_delay_time);
        intent.putExtra("rooting_internal_check", option.rooting_internal_check);
        intent.putExtra("useDualEngine", option.use_dual_engine);
        intent.putExtra("useBlackAppCheck", option.use_blackapp_check);
        intent.putExtra("target_type", option.target_type);
        context.startActivity(intent);
    }

    /**
     * The code is sent with a null message, which MvcManager wraps as response JSON for each
     * client callback.
     */
    public void sendResultCode(int code) {
        MvcManager.getInstance().onScanResult(code);
    }
}
