/*
 * Combines the activity presenter with an indexed list of sport displays, auto-lock, pause,
 * loading and empty states, the BLE connection state, state saving and permission checks.
 */
package im.xingzhe.mvp.presetner.compare;

import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

/**
 * BasePresenter is already inherited through ActivityPresenter, so naming it again changes
 * nothing.
 */
public interface SportPresenter extends BasePresenter, ActivityPresenter {

    SportDisplay getItemAt(int i);

    @Override
    void clearMap();

    void setAutoLock(boolean isAutoLock);

    @Override
    void onMapReady();

    void removeItemAt(int index);

    void showEmpty();

    /**
     * The counterpart of resume(): the fragment's onPause calls it.
     */
    void pause();

    void showLoading();

    void hideLoading();

    BleConnectionState getBleState();

    void saveState();

    void checkPermission();

    int getItemCount();
}
