/*
 * Notified when a Lushu is added or removed.
 */
package im.xingzhe.viewmodel.lushu;

import im.xingzhe.model.database.Lushu;

public interface LushuListener {
    void onLushuAdded(Lushu lushu);

    void onLushuRemoved(Lushu lushu);
}
