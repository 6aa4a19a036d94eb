/*
 * Binds NewMoreActivity's views for ButterKnife. inject looks up five widgets by id into the
 * activity's fields and attaches click listeners to eight more views, each forwarding to one
 * no-argument handler on the activity. reset later clears the five fields.
 */
package im.xingzhe.activity.more;

import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

/** 这个类是自动生成的，不要修改 */
public class NewMoreActivity$$ViewInjector {
	/**
	 * Each findRequiredView call throws, with the quoted description in its message, when the id
	 * is absent from source. A layout missing any of these ids therefore fails here rather than
	 * later with a null field.
	 */
	public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.more.NewMoreActivity target, Object source) {
		target.autoUpload = (Switch) finder.findRequiredView(source, R.id.autoUpload, "field 'autoUpload'");
		target.syncQQhealth = (Switch) finder.findRequiredView(source, R.id.syncQQhealth, "field 'syncQQhealth'");
		target.autoFront = (Switch) finder.findRequiredView(source, R.id.autoFront, "field 'autoFront'");
		target.versionView = (TextView) finder.findRequiredView(source, R.id.versionView, "field 'versionView'");
		target.versionFlag = (TextView) finder.findRequiredView(source, R.id.versionFlag, "field 'versionFlag'");
		// DebouncingOnClickListener drops a repeat click that arrives before the previous one has
		// finished dispatching, so a quick double tap runs the handler once. The View argument is
		// ignored because every handler takes no parameters.
		finder.findRequiredView(source, R.id.taobaoView, "method 'taobaoClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.taobaoClick();
			}
		});
		finder.findRequiredView(source, R.id.shareView, "method 'shareClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.shareClick();
			}
		});
		finder.findRequiredView(source, R.id.feedbackView, "method 'feedbackClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.feedbackClick();
			}
		});
		finder.findRequiredView(source, R.id.helpView, "method 'helpClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.helpClick();
			}
		});
		finder.findRequiredView(source, R.id.crashHandlerView, "method 'crashHandlerClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.crashHandlerClick();
			}
		});
		finder.findRequiredView(source, R.id.versionContainer, "method 'versionClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.versionClick();
			}
		});
		finder.findRequiredView(source, R.id.sosMsg, "method 'sosMsgClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.sosMsgClick();
			}
		});
		finder.findRequiredView(source, R.id.recommend, "method 'recommendClick'").setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
						android.view.View view
					) {
				target.recommendClick();
			}
		});
	}

	/**
	 * Only the five view fields are nulled. The click listeners set in inject are not removed and
	 * still reference target.
	 */
	public static void reset(im.xingzhe.activity.more.NewMoreActivity target) {
		target.autoUpload = null;
		target.syncQQhealth = null;
		target.autoFront = null;
		target.versionView = null;
		target.versionFlag = null;
	}
}
