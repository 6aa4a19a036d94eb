package im.xingzhe.mvp.view.compare;

/**
 * Gains onSportStopped, showLoadingError and MessageView through LoadingErrorView.
 */
public interface TimerView extends LoadingErrorView {
    void updateTime(long time);

    void setTimerState(int startResId);

}
