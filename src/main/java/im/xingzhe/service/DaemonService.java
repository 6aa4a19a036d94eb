/*
 * A job that asks the workout service to start with the "daemon" extra set, then finishes at once.
 */
package im.xingzhe.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * 守护任务：周期性拉起运动记录服务。服务已在记录时忽略该命令；否则以 daemon 方式恢复异常中断的运动。
 */
public class DaemonService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(getApplicationContext(), WorkoutRemoteService.class);
        intent.putExtra("daemon", true);
        try {
            // startService can throw when the app may not start services from the background; the
            // job still ends normally.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
