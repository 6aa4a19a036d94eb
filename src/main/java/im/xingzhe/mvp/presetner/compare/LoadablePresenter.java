/*
 * Declares plain or id-based loading, a loading-state query and cancellation, without the base
 * destroy method.
 */
package im.xingzhe.mvp.presetner.compare;

public interface LoadablePresenter {

    void load();

    void loadById(long id);

    boolean isLoading();

    void cancel();

}
