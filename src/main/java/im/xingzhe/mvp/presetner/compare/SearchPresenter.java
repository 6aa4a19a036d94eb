/*
 * Declares a paged search that takes query text, a start position and a page size.
 */
package im.xingzhe.mvp.presetner.compare;

public interface SearchPresenter extends BasePresenter{

    void search(String query, int position, int size);

}
