/*
 * Contract for an object that hosts a sync: it supplies the service, group, task, context and
 * arguments, and receives readiness and lifecycle calls.
 */
package im.xingzhe.lib.devices.core.sync;

import android.content.Context;
import android.os.Bundle;

public interface SyncServiceHost {

  Class<? extends SyncService> getServiceClass();

  String getGroupKey();

  SyncTask getTask();

  Context getContext();

  Bundle getArguments();

  boolean isReady();

  void setSyncing(boolean syncing);

  void onStart();

  void onFinish();

}
