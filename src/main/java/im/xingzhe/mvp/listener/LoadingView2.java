/*
 * View contract for showing or hiding a loading state and for showing an error.
 */
package im.xingzhe.mvp.listener;

public interface LoadingView2 {
    void showLoading();
    void hideLoading();
    void showError();
}
