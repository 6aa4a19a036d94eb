/*
 * Reports add and edit outcomes as booleans, alongside the loading calls.
 */
package im.xingzhe.activity.bike.view;

public interface PlaceFormView extends LoadingView2 {

    void showAddResult(boolean suc);

    void showEditResult(boolean suc);
}
