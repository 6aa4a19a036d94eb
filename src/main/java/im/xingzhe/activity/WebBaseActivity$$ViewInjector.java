/*
 * Binds WebBaseActivity's views from a source by resource id and clears them again. inject looks
 * up the web view, progress bar, toolbar and close button, each as required, and wires the close
 * button's debounced click to pageClose. reset nulls the same four fields so the target no longer
 * holds the views.
 */
package im.xingzhe.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class WebBaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.WebBaseActivity target, Object source) {
    View view;
    target.webView = (WebView) finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.web_progress, "field 'progressBar'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_page_close, "field 'closeView' and method 'pageClose'");
    target.closeView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.pageClose();
        }
      });
  }

  public static void reset(im.xingzhe.activity.WebBaseActivity target) {
    target.webView = null;
    target.progressBar = null;
    target.toolbar = null;
    target.closeView = null;
  }
}
