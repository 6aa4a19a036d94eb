/*
 * Connects four buttons in TestActivity's layout to its click methods. Each view is looked up as
 * required, so a missing id ends injection with an error, and gets a DebouncingOnClickListener
 * that calls the matching method. reset does nothing because no fields are injected.
 */
package im.xingzhe.test;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

/** Injector for im.xingzhe.test.TestActivity */
public class TestActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.test.TestActivity target, Object source) {
        View view;
        // The third argument only names the target in the error raised when the view is missing.
        view = finder.findRequiredView(source, R.id.testDatabaseId, "method 'click1'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                // Debouncing drops a click that arrives too soon after the last one, so a double
                // tap runs click1 once.
                @Override public void doClick(android.view.View p0) {
                    target.click1();
                }
            });
        view = finder.findRequiredView(source, R.id.testLushu, "method 'click2'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(android.view.View p0) {
                    target.click2();
                }
            });
        view = finder.findRequiredView(source, R.id.testLushu2, "method 'click3'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(android.view.View p0) {
                    target.click3();
                }
            });
        view = finder.findRequiredView(source, R.id.clearBtn, "method 'clearClick'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(android.view.View p0) {
                    target.clearClick();
                }
            });
    }

    public static void reset(im.xingzhe.test.TestActivity target) {
    }
}
