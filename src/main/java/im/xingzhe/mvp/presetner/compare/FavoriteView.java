/*
 * Declares view callbacks for the favorite flag changing on an id and for a name change.
 */
package im.xingzhe.mvp.presetner.compare;

public interface FavoriteView {

    void setFavorite(long id, boolean isFavorite);

    void onNameChanged(String name);

}
