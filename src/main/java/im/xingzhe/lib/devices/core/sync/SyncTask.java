/*
 * Contract for a sync task opened by a SyncProvider: it takes listeners and attached data, has
 * lifecycle calls (start, finish, reset, clear, release), and answers per-file queries keyed by a
 * long id. The STATE constants are all deprecated except STATE_UNKNOWN.
 */
package im.xingzhe.lib.devices.core.sync;

public interface SyncTask {

  void addListener(SyncListener listener);

  void removeListener(SyncListener listener);

    void setData(Object data);

    Object getData();

  void release();

  void clear();

  void start();

  void finish();

  void reset();

  void delete(long id);

  boolean attachManager(DeviceFile manager);

  boolean detachManager(DeviceFile manager);

  boolean isSynced(long id);

  boolean isSyncing();

  boolean isDeleted(long id);

  boolean isCompleted();

  boolean isFailed();

  int getProgress(long id);

  String getFilePath(long id);

  boolean matchesFile(String filename);

  @Deprecated
  int STATE_PENDING = 1;
  @Deprecated
  int STATE_RUNNING = 2;
  @Deprecated
  int STATE_PAUSED = 3;
  @Deprecated
  int STATE_DONE = 4;
  @Deprecated
  int STATE_FAILED = 5;
  @Deprecated
  int STATE_CANCELLED = 6;
  @Deprecated
  int STATE_RETRY = 7;
  int STATE_UNKNOWN = 8;
  @Deprecated
  int STATE_SKIPPED = 9;

}
