/*
 * Binds the guide screen's connect button to mBtnConnect, failing during inject if the layout
 * lacks it; reset clears the field.
 */
package im.xingzhe.activity.bluetooth;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class XossGGuideActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final XossGGuideActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_connect, "field 'mBtnConnect'");
    target.mBtnConnect = (Button) view;
  }

  public static void reset(XossGGuideActivity target) {
    target.mBtnConnect = null;
  }
}
