/*
 * Adds a single reload operation to the base presenter, which supplies destroy.
 */
package im.xingzhe.mvp.presetner.compare;

public interface ReloadPresenter extends BasePresenter{

    void reload();

}
