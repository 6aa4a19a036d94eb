/*
 * Holds the sync tasks of one group, keyed by the class name of each task, so a group keeps at
 * most one task per class and adding another of the same class replaces the earlier one. The map
 * is created on the first add.
 */
package im.xingzhe.lib.devices.core.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncTaskMap {

  private Map<String, SyncTask> tasks;

  public SyncTaskMap(SyncTask... tasks) {
    // A null array is ignored, but each element must be non-null because its class name becomes
    // the key.
    if (tasks != null) {
      for (SyncTask task : tasks) {
        addTask(task);
      }
    }
  }

  /**
   * Checks the same task keys that getTask uses.
   */
  public boolean containsGroup(String key) {
    return tasks != null && tasks.containsKey(key);
  }

  public SyncTask getTask(String key) {
    if (tasks != null && !tasks.isEmpty()) {
      if (key != null) {
        return tasks.get(key);
      } else {
        // With no key, the first entry in HashMap iteration order is returned, which is not a
        // defined task when the group holds several.
        Iterator<String> it = tasks.keySet().iterator();
        if (it.hasNext()) {
          String name = it.next();
          return tasks.get(name);
        }
      }
    }
    return null;
  }

  public void addTask(SyncTask task) {
    if (tasks == null) {
      tasks = new HashMap<>();
    }

    tasks.put(task.getClass().getName(), task);
  }

  public void removeTask(String key) {
    if (tasks != null) {
      tasks.remove(key);
    }
  }

  public Iterator<SyncTask> taskIterator() {
    // Iterates a snapshot, so tasks may be removed while iterating; returns null when no task was
    // ever added.
    return tasks != null ? new ArrayList<>(tasks.values()).iterator() : null;
  }

}
