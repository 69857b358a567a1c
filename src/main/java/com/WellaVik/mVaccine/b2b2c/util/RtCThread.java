/*
 * Polls a root check on this thread, pausing sleepTime milliseconds between passes, until isCheck
 * is cleared. When CommonUtil.checkRooting returns a positive code, run starts BgRtCheck with the
 * three message strings and a rootingindex chosen from that code, then requests a stop and leaves
 * the loop. On a zero result it tests whether this app is still in the foreground. The first time
 * it finds the app in the background it schedules a Timer that stops checking after timerTime, and
 * it cancels that Timer when the app returns. isCheck is written both by run's callers and by the
 * public start and stop methods.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RtCThread extends Thread{

    /**
     * Pause between passes in milliseconds; 30000 is 30 s. Outside debug, setSleepTime never
     * stores less than 10000.
     */
    private long sleepTime = 30000L;
    /**
     * Background grace period in milliseconds before the Timer requests a stop; 1800000 ms is 30
     * minutes.
     */
    private long timerTime = 1800000L;
    private Context context;
    /**
     * isCheck gates the run loop; appCheck is only passed on to CommonUtil.checkRooting.
     */
    private boolean isCheck, appCheck;
    /**
     * rootingindex is sent to BgRtCheck for positive codes other than 3 and 4; index only counts
     * passes for debug logging.
     */
    private int rootingindex = 0, index = 0;
    private Timer mTimer = null;
    /**
     * Set once the app is seen in the background and the stop Timer is scheduled, so later
     * background passes do not schedule a second Timer.
     */
    private boolean isBackgroundStatus = false;

    private String msg_rootingexitapp = "";
    private String msg_rootingyesorno = "";
    private String msg_rootingyes = "";

    public RtCThread(Context context, boolean appCheck){
        this.context = context;
        this.appCheck = appCheck;
        isCheck = true;
        rootingindex = 0;

        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws, so
        // these three string resources must exist for construction to succeed.
        msg_rootingexitapp = context.getString(getResourceId(context, "string", "mv_msg_rootingexitapp"));
        msg_rootingyesorno = context.getString(getResourceId(context, "string", "mv_msg_rootingyesorno"));
        msg_rootingyes = context.getString(getResourceId(context, "string", "mv_msg_rootingyes"));
    }

    public int getResourceId(Context context, String defType, String resName){
        return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }

    public void setRootingIndex(int rootingindex){
        this.rootingindex = rootingindex;
    }

    /**
     * The flag is read at the top of the loop and in the background tests, so a running pass
     * finishes its sleep before the loop ends.
     */
    public void stopRootingCheckThread(){
        isCheck = false;
    }

    /**
     * Only sets the flag; it does not restart a thread whose run has already returned.
     */
    public void startRootingCheckThread(){
        isCheck = true;
    }

    /**
     * Example: setSleepTime(5000) stores 10000 when Global.debug is false, but 5000 when it is
     * true.
     */
    public void setSleepTime(long time){

        if(time < 10000 &&  Global.debug == false){
            this.sleepTime = 10000;
        } else {
            this.sleepTime = time;
        }

    }

    public void setMsgRootingExitApp(String msg){
        this.msg_rootingexitapp = msg;
    }

    public void setMsgRootingYesOrNo(String msg){
        this.msg_rootingyesorno = msg;
    }

    public void setMsgRootingYes(String msg){
        this.msg_rootingyes = msg;
    }

    /**
     * Has no effect unless Global.debug is true, so non-debug runs keep the 30-minute default.
     */
    public void setTimerTimeForDebug(long time){
        if(Global.debug){
            this.timerTime = time;
        }
    }

    /**
     * Cancels any pending background stop and drops the reference, so the next background spell
     * can create a fresh Timer.
     */
    public void removeTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }


    private String[] getTopActivityPackageName(List<ActivityManager.RunningTaskInfo> taskList) {

        if(Global.debug)
            Log.d("RootingCheckThread", "======================getRunningTasks size:" + taskList.size());

        String result[] = new String[1];
        result[0] = taskList.get(0).topActivity.getPackageName();
        return result;
    }


    /**
     * Returns the package names of the first process reported with foreground importance, or an
     * empty array when no process is foreground; the Set drops duplicate names.
     */
    private String[] getTopActivityPackageNameForL() {
        Set<String> set = new HashSet<>();
        ActivityManager manager  = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningtasks  = manager.getRunningAppProcesses();

        if(Global.debug)
            Log.d("RootingCheckThread", "======================getRunningTasks size:" + runningtasks.size());

        for (ActivityManager.RunningAppProcessInfo info : runningtasks){

            if(Global.debug)
                Log.d("RootingCheckThread", "======================processName :" + info.processName);

            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                set.addAll(Arrays.asList(info.pkgList));
                break;
            }
        }
        String[] result = new String[set.size()];
        set.toArray(result);
        return result;
    }

    /**
     * Requests a stop when the walk reaches the last task without finding one whose top activity
     * belongs to this package. Example: with three tasks and none of them ours, i equals 3 on the
     * third task, which matches the size, so the stop is requested. An empty list requests
     * nothing.
     */
    private void checkIsRunningApp(List<ActivityManager.RunningTaskInfo> taskList){
        int i= 1;
        if(Global.debug){
            Log.d("RootingCheckThread", "======================getRunningTasks size:" + taskList.size());
        }
        for (ActivityManager.RunningTaskInfo info : taskList){

            if(Global.debug){
                Log.d("RootingCheckThread", "======================topActivity :" + info.topActivity.getPackageName());
            }
            if(Global.debug){
                Log.d("RootingCheckThread", "======================baseActivity :" + info.baseActivity.getPackageName());
            }
            // A task topped by this package ends the walk, and no stop is requested.
            if(context.getPackageName().equals(info.topActivity.getPackageName())){
                break;
            } else{
                if(taskList.size() == i){
                    if(Global.debug){
                        Log.d("mVaccine TimerTask", "==========================checkIsRunningApp : THREAD STOP!!");
                    }
                    CommonUtil.stopRootingCheckThread();
                }
            }
            i++;
        }
    }

    @Override
    public void run() {
        super.run();
        while(isCheck){

            // Filled by checkRooting; slot 0 carries the detected app name when the
            // result is "4".
            String[] appName = new String[2];

            // The result is a numeric string; parseInt below throws on anything else, and the
            // uncaught exception ends this thread.
            String result = CommonUtil.checkRooting(context, appCheck, appName);

            if(Global.debug)
                Log.d("RootingCheckThread", "rooting result :" + result);

            String rootingAppName = "";
            if(Global.debug){
                index++;
                Log.d("RootingCheckThread", "============================rooting index :" + index);
            }
            if("4".equals(result)){
                rootingAppName = appName[0];
            }

            // Any positive code counts as a detection. Code 3 maps to rootingindex 94, code 4 to
            // 93 plus the detected app name, and every other positive code to the configured
            // rootingindex.
            if(Integer.parseInt(result) > 0){
                Intent intent = new Intent(context, BgRtCheck.class);
                intent.putExtra("msg_rootingexitapp", msg_rootingexitapp);
                intent.putExtra("msg_rootingyesorno", msg_rootingyesorno);
                intent.putExtra("msg_rootingyes", msg_rootingyes);
                if(Integer.parseInt(result) == 3){
                    intent.putExtra("rootingindex", 94);
                } else if(Integer.parseInt(result) == 4) {
                    intent.putExtra("rootingindex", 93);
                    intent.putExtra("rootingAppName", rootingAppName);
                } else {
                    intent.putExtra("rootingindex", rootingindex);
                }
                context.startActivity(intent);

                // The thread requests its own stop and breaks, so a single detection produces one
                // BgRtCheck launch.
                CommonUtil.stopRootingCheckThread();
                break;
            }else{
                boolean running_app_chk = false;
                String pck_nm = context.getPackageName();
                ActivityManager manager  = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

                // checkIsRunningApp can request a stop from these up to 10 tasks on its own. The
                // foreground process test below is a separate check.
                List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);

                checkIsRunningApp(taskList);

                String[] runningApp = getTopActivityPackageNameForL();

                // Becomes true only when this package is among the foreground process's packages.
                running_app_chk = false;
                if(runningApp != null){
                    for(String app : runningApp){
                        if(app.equals(pck_nm)){
                            running_app_chk = true;
                            break;
                        }
                    }
                }

                if(Global.debug){
                    Log.d("RootingCheckThread", "==========================getTopActivityPackageName  : "+ running_app_chk);
                }

                // Reached only on the first background pass of a spell; the flag is set before
                // scheduling so later passes fall through.
                if(!running_app_chk && !isBackgroundStatus && isCheck){ // 백그라운드 상태
                    if(Global.debug){
                        Log.d("RootingCheckThread", "==========if false============="+ isBackgroundStatus);
                    }
                    isBackgroundStatus = true;
                    mTimer = new Timer();
                    TimerTask mTask = new TimerTask() {
                        @Override
                        public void run() {
                            try{
                                if(Global.debug)
                                    Log.d("mVaccine TimerTask", "==========================TimerTask : THREAD STOP!!");
                                // Runs on the Timer's own thread once timerTime has passed without
                                // a return to the foreground; the catch keeps an exception from
                                // escaping the task.
                                CommonUtil.stopRootingCheckThread();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                    // stop the check thread once the app has stayed in the background for timerTime
                    mTimer.schedule(mTask, timerTime);
                }else if(running_app_chk && isBackgroundStatus && isCheck){ // 포그라운드 상태
                    if(Global.debug){
                        Log.d("RootingCheckThread", "=========if true=============="+ isBackgroundStatus);
                    }
                    // Back in the foreground before the Timer fired: clearing the flag and
                    // cancelling the stop means the next background spell starts a new full
                    // countdown.
                    isBackgroundStatus = false;
                    removeTimer(); // 타이머 종료
                }

                try {
                    // Reached only after a zero result; an interrupt just cuts the wait short, and
                    // the loop carries on.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

}
