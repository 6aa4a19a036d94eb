/*
 * Assigns the header holder's progress bar and title view from its layout, and nulls both again in
 * reset. Each lookup throws if its id is missing, and each cast throws if the widget type differs.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class DeviceHeaderHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeviceHeaderHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.pb_search_device, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tv_header_text, "field 'titleView'");
    target.titleView = (TextView) view;
  }

  public static void reset(DeviceHeaderHolder target) {

    target.progressBar = null;
    target.titleView = null;
  }
}
