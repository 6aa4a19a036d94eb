package im.xingzhe.mvp.presetner.compare;

/**
 * A Sprint firmware presenter that is told when the device is connected.
 */
public interface SprintConnectPresenter {

    /**
     * The device is connected: fetch its firmware info.
     */
    void onSprintReady();
}
