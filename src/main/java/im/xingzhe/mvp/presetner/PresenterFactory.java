/*
 * Returns the shared ClubPresenter obtained from its getInstance; the class holds no state of its
 * own.
 */
package im.xingzhe.mvp.presetner;

public final class PresenterFactory {

    public static ClubPresenter get() {
        return ClubPresenter.getInstance();
    }
}
