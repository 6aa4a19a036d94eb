/*
 * Declares callbacks for selecting an id and for deselecting, which passes a count.
 */
package im.xingzhe.mvp.presetner.compare;

public interface SelectionPresenter extends BasePresenter {

    void onSelect(long id);

    void onDeselect(long count);

}
