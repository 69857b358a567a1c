/*
 * Shows one non-cancelable alert chosen by the int extra "rootingindex", with its text taken from
 * intent extras or from string resources looked up by name. Each button handler sets a result
 * code: 1200, 1210 or 1220. Some handlers also cancel two notifications, move the task to the
 * back, or send the result as a broadcast through SetResultAndBroadcasting. The handler for index
 * 93 ends by killing the app's own process. getResourceId supplies every resource lookup, and
 * goLog with onActivityResult finishes this activity once ResultLogActivity returns.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;

import java.util.List;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;

public class BgRtCheck extends Activity {
	// log tag
	private static String LOG_TAG = "BackgroundRootingCheck";
	
	/**
	 * Ids that closeNotifiationBar passes to NotificationUtil.cancelNotification; only
	 * notifications posted under these two ids are affected.
	 */
	private static final int MESSAGE_ID = 12345;
	private static final int MESSAGE_ID1 = 123456;
	public String title_rootscan = "";

	/**
	 * goLog starts ResultLogActivity with this request code, and onActivityResult finishes this
	 * activity only when a result for it arrives.
	 */
	public static final int REQUEST_CODE = 777;// ResultLogActivity request code
	/**
	 * Does nothing at all when Global.useBroadcast is false, not even setResult. Otherwise it
	 * sends one explicit broadcast to each receiver of the FIRE action whose package equals this
	 * app's package, ignoring case. If no receiver matches, it falls back to one implicit
	 * broadcast.
	 */
	void SetResultAndBroadcasting(int resultcode) {
		if (Global.useBroadcast) {
			//broadcasting
			
			setResult(resultcode);
			
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.WellaVik.mVaccine.b2b2c.FIRE");
			broadcastIntent.putExtra("result", resultcode);
			
			
			final PackageManager pm=getPackageManager();    
		    final List<ResolveInfo> matches=pm.queryBroadcastReceivers(broadcastIntent, 0);
		    boolean isMatched = false;
		    for (ResolveInfo resolveInfo : matches) {
	    		if (this.getPackageName().equalsIgnoreCase(resolveInfo.activityInfo.applicationInfo.packageName)) {
	    			VLog.d(LOG_TAG, "send Broadcast to " + this.getPackageName() +
	    					" , action : com.WellaVik.mVaccine.b2b2c.FIRE");
	    			VLog.d(LOG_TAG, "Broadcast Recv Pkg : " + resolveInfo.activityInfo.applicationInfo.packageName +
	    					"\n Broadcast Recv class : " + resolveInfo.activityInfo.name);
	    			// Each receiver gets its own copy, so the shared intent never carries a
	    			// component and every send reaches exactly one receiver class.
	    			Intent tmpIntent = new Intent(broadcastIntent);
		    		tmpIntent.setComponent(new ComponentName(
		    				resolveInfo.activityInfo.applicationInfo.packageName, 
		    				resolveInfo.activityInfo.name));
		    		sendBroadcast(tmpIntent);
		    		isMatched = true;
	    		}
		    }
		    // The fallback action is built from the package name, for example "com.example.app"
		    // gives "com.example.app.mVaccine.FIRE", and it carries the same "result" extra.
		    if (!isMatched)	{
		    	Intent broadcastIntent2 = new Intent();
		    	String targetAction = this.getPackageName() + ".mVaccine.FIRE";
		    	broadcastIntent2.setAction(targetAction);
		    	broadcastIntent2.putExtra("result", resultcode);
		    	VLog.d(LOG_TAG, "send Broadcast to All , action : " + targetAction);
		    	sendBroadcast(broadcastIntent2);
		    }
		}
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// getResourceId returns 0 when no resource has that name, and getString(0) then throws
		// Resources.NotFoundException, so these names must exist in the app's resources.
		title_rootscan = getString(getResourceId("string", "mv_title_rootscan"));
		// A missing extra defaults to 0, which shows the exit dialog. Any value other than 0, 1,
		// 2, 93 or 94 shows no dialog and leaves the activity open.
		int rootingindex = intent.getIntExtra("rootingindex", 0);
		String msg_rootingexitapp = intent.getStringExtra("msg_rootingexitapp");
		String msg_rootingyesorno = intent.getStringExtra("msg_rootingyesorno");
		String msg_rootingyes     = intent.getStringExtra("msg_rootingyes");
		
		if(rootingindex == 0){			
			AlertDialog dialog = new AlertDialog.Builder(BgRtCheck.this).setTitle(title_rootscan)
					.setMessage(msg_rootingexitapp).setCancelable(false)
					.setPositiveButton(getString(getResourceId("string", "mv_yes")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									// Order matters: the notifications are cancelled and the
									// result is set before finishing, and the broadcast goes out
									// after the task has moved to the back.
									closeNotifiationBar();
									dialog.dismiss();
									setResult(1200);
									BgRtCheck.this.finish();
									moveTaskToBack(true);
									SetResultAndBroadcasting(1200);
									BgRtCheck.this.finish();
								}
							}).create();

			// A dialog shown on a finishing activity can fail to attach its window, so showing is
			// skipped in that case.
			if(!(this.isFinishing())){
				if(dialog != null)
					dialog.show();
			}
		}else if(rootingindex == 1){						
			AlertDialog dialog = new AlertDialog.Builder(BgRtCheck.this).setTitle(title_rootscan)
					.setMessage(msg_rootingyesorno).setCancelable(false)
					.setPositiveButton(getString(getResourceId("string", "mv_yes")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									closeNotifiationBar();
									dialog.dismiss();
									setResult(1210);
									BgRtCheck.this.finish();
									moveTaskToBack(true);		
									SetResultAndBroadcasting(1210);
									BgRtCheck.this.finish();
								}
							}).setNegativeButton(getString(getResourceId("string", "mv_no")), new DialogInterface.OnClickListener() {
								// "No" only sets 1210 and finishes; unlike "Yes" it cancels no
								// notifications, moves nothing to the back and sends no broadcast.
								public void onClick(DialogInterface dialogInterface, int which) {
									dialogInterface.dismiss();
									setResult(1210);
									BgRtCheck.this.finish();
								}
							}).create();
			if(!(this.isFinishing())){
				if(dialog != null)
					dialog.show();
			}
		}else if(rootingindex == 2){						
			AlertDialog dialog = new AlertDialog.Builder(BgRtCheck.this).setTitle(title_rootscan)
					.setMessage(msg_rootingyes).setCancelable(false)
					.setPositiveButton(getString(getResourceId("string", "mv_yes")),
							new DialogInterface.OnClickListener() {
								// This case broadcasts 1220 but keeps the task in front and leaves
								// the notifications in place.
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									setResult(1220);
									SetResultAndBroadcasting(1220);
									BgRtCheck.this.finish();
								}
							}).create();
			if(!(this.isFinishing())){
				if(dialog != null)
					dialog.show();
			}
		}else if(rootingindex == 94){
			// The message here comes from a resource rather than an extra; the handler sets 1200
			// and finishes without broadcasting.
			String msg_rootprocess = getString(getResourceId("string", "mv_msg_rootprocess"));			
			AlertDialog dialog = new AlertDialog.Builder(BgRtCheck.this).setTitle(getString(getResourceId("string", "mv_title_rootscan"))).setMessage(msg_rootprocess).setCancelable(false)
					.setPositiveButton(getString(getResourceId("string", "mv_yes")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									setResult(1200);
									BgRtCheck.this.finish();
								}
							}).create();
			if(!(this.isFinishing())){
				if(dialog != null)
					dialog.show();
			}
		}else if(rootingindex == 93){
			String rootingappname = intent.getStringExtra("rootingAppName");
			// If the "rootingAppName" extra is absent, string concatenation puts the text "null"
			// before the message.
			AlertDialog dialog = new AlertDialog.Builder(BgRtCheck.this).setTitle(title_rootscan).setMessage(rootingappname+" "+getString(getResourceId("string", "mv_msg_rootapp"))).setCancelable(false)
					.setPositiveButton(getString(getResourceId("string", "mv_yes")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									closeNotifiationBar();
									dialog.dismiss();
									setResult(1200);
									BgRtCheck.this.finish();
									moveTaskToBack(true);
									BgRtCheck.this.finish();		
									// Killing the process ends the app right away, so the earlier
									// finish and moveTaskToBack calls are the last lifecycle steps
									// requested.
									Process.killProcess(Process.myPid());
								}
							}).create();
			
			if(!(this.isFinishing())){
				if(dialog != null)
					dialog.show();
			}
		}
	}
		
	void closeNotifiationBar() {
		NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID);
		NotificationUtil.cancelNotification(getApplicationContext(), MESSAGE_ID1);
	}
	/**
	 * Looks a resource up by name and type in this app's package, so names resolve at run time; it
	 * returns 0 when nothing matches.
	 */
	public int getResourceId(String defType, String defName) {
		return getResources().getIdentifier(defName, defType, getPackageName());
	}
	private void goLog() {
		Intent intent = new Intent(this, ResultLogActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			finish();
		break;
		}
	}
}
