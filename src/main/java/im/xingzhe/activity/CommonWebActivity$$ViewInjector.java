/*
 * Binds the webView field of a CommonWebActivity to the layout view with id webView. It fails when
 * that view is absent, and reset sets the field back to null.
 */
package im.xingzhe.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class CommonWebActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommonWebActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = (WebView) view;
  }

  public static void reset(CommonWebActivity target) {
    target.webView = null;
  }
}
