/*
 * Binds PeopleRankListDetailActivity's four annotated view fields from its layout and sends
 * toolbar clicks to scrollToTop; reset clears those fields again.
 */
package im.xingzhe.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PeopleRankListDetailActivity$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, which throws with the quoted field or method
     * description if the id is absent, so the layout must contain all five ids.
     */
    public static void inject(ButterKnife.Finder finder, final PeopleRankListDetailActivity target, Object source) {
        target.listView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.refreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'refreshView'");
        target.listContent = (LinearLayout) finder.findRequiredView(source, R.id.listContent, "field 'listContent'");
        target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        // The toolbar is not kept in a field; it only gets a debounced click listener, so taps
        // close together do not each start a scroll.
        finder.findRequiredView(source, R.id.toolbar, "method 'scrollToTop'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.scrollToTop();
            }
        });
    }

    /**
     * Only the four fields are nulled; the toolbar's click listener stays attached to its view.
     */
    public static void reset(PeopleRankListDetailActivity target) {
        target.listView = null;
        target.refreshView = null;
        target.listContent = null;
        target.toolbarTitle = null;
    }
}
