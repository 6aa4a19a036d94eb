/*
 * Shows a loading screen while a background task runs MultiDex.install. The task saves the install
 * flag around that call, saves the digest afterward and broadcasts completion for
 * DexLoader.waitForInstall, then the activity finishes. Destroying the activity ends the process.
 */
package im.xingzhe;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class LoadResActivity extends AppCompatActivity {
    protected int closeEnterAnim;
    protected int closeExitAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_dex);

        // Reads the theme's window animation style and then the close animations from that style,
        // so finish can apply them; a missing attribute yields 0.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnim = activityStyle.getResourceId(0, 0);
        closeExitAnim = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();

        // The flag is true while an install task is running, so a recreated activity does not
        // start a second task.
        if (!DexLoader.isInstalled(getApplicationContext())) {
            new LoadDexTask().execute();
        }
    }

    @Override
    public void onBackPressed() {
        //禁止后退
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(closeEnterAnim, closeExitAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.exit(0) ends this whole process once the activity is destroyed, including after
        // the task's own finish call.
        System.exit(0);
    }

    private class LoadDexTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] params) {
            try {

                // The flag is set before the install and cleared after it, and an exception also
                // clears it in the catch branch.
                DexLoader.saveInstallFlag(getApplicationContext(), true);
                MultiDex.install(getApplication());
                Log.d("loadDex", "install finish");
                DexLoader.saveInstallFlag(getApplicationContext(), false);
                DexLoader.saveDigest(getApplication());
                sendBroadcast(new Intent(DexLoader.MULTIDEX_FINISHED_ACTION));
            } catch (Exception e) {
                DexLoader.saveInstallFlag(getApplicationContext(), false);
                Log.e("loadDex", String.valueOf(e.getLocalizedMessage()), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.d("loadDex", "get install finish");
            finish();
        }
    }
}
