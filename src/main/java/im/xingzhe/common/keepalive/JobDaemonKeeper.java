/*
 * Keeps the app's services running. On API 21 and above, start schedules a periodic JobScheduler
 * job for DaemonService; on older releases it schedules DaemonAlarm for WorkoutRemoteService. stop
 * cancels whichever was scheduled. start stores the application context that stop needs, so stop
 * before start, or after release, returns at once.
 */
package im.xingzhe.common.keepalive;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import im.xingzhe.service.DaemonService;
import im.xingzhe.service.WorkoutRemoteService;
import im.xingzhe.util.BikeLogger;

import java.util.List;

/**
 * 通过JobScheduler(5.0及以上)或定时闹钟周期拉起服务
 */
public class JobDaemonKeeper implements KeepAlive {

    private int jobId;
    private Context appContext;

    @Override
    public void start(Context context) {
        if (context == null) {
            return;
        }
        this.appContext = context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // A fixed job id of 1; scheduling the same id again replaces the pending job.
            JobInfo.Builder builder = new JobInfo.Builder(1,
                    new ComponentName(context.getApplicationContext(), DaemonService.class));

            // A 30,000 ms period; newer platforms raise periods below their minimum (15 minutes
            // from API 24).
            builder.setPeriodic(30 * 1000);

            try {
                // schedule returns a result code, 1 on success and 0 on failure, so jobId holds 1
                // (the id passed above) or 0.
                jobId = scheduler.schedule(builder.build());
                if (jobId <= 0) {
                    BikeLogger.logWarn("daemon", "start job service failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DaemonAlarm.schedule(appContext, WorkoutRemoteService.class, 60 * 1, android.os.Process.myPid());
        }
    }

    @Override
    public void stop() {
        if (appContext == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler == null) {
                return;
            }
            // When jobId is 0 (failed scheduling or a fresh instance), pending jobs are scanned
            // and any job targeting DaemonService is cancelled.
            if (jobId > 0) {
                scheduler.cancel(jobId);
            } else {
                List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
                for (JobInfo info : jobInfos) {
                    if (info.getService().getClassName().equals(DaemonService.class.getName())) {
                        scheduler.cancel(info.getId());
                    }
                }
            }
        } else {
            DaemonAlarm.schedule(appContext, WorkoutRemoteService.class, -1, android.os.Process.myPid());
        }
    }

    @Override
    public void release() {
        // Drops only the context and cancels nothing, so stop must come first to end the job or
        // alarm.
        appContext = null;
    }
}
