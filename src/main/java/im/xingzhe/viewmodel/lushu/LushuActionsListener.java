/*
 * Receives actions on a Lushu, including open, share, collect, delete, update, refresh, start and
 * start at a position.
 */
package im.xingzhe.viewmodel.lushu;

import im.xingzhe.model.database.Lushu;

public interface LushuActionsListener {

    void onStart();

    void onStartAt(int position);

    void onOpen(Lushu lushu);

    void onRefresh();

    void onShare(Lushu lushu);

    void onCollect(Lushu lushu);

    void onDelete(Lushu lushu);

    void onUpdate(Lushu lushu);
}
