/*
 * Hosts two tabs under a radio group, one showing MyLushuFragment and one showing
 * RecommendationLushuFragment. Each tab fragment lives in getFragmentManager() under the tag
 * "lushu-" plus its radio button id. Arguments from newInstanceWithArgs choose the starting tab
 * and are passed on to each tab fragment it creates. The inflated view is cached across
 * onCreateView calls. On first inflation, leftover tab fragments are removed and needsRecreate
 * makes the next switch add a fresh fragment. The fragment also listens for bus events between
 * onCreate and onDestroy, and relays some activity results to the other fragments in the same
 * manager.
 */
package im.xingzhe.mvp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.fragment.MyLushuFragment;
import im.xingzhe.fragment.RecommendationLushuFragment;
import im.xingzhe.model.event.UnreadLushuInfoEvent;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.ui.StatusBarUtil;

import java.util.List;

public class LushuFragment extends BaseTabFragment {

    /**
     * These keys are also reused as keys in the arguments built for each tab fragment in
     * createTabFragment.
     */
    public static final String KEY_SELECTION_LUSHU = "extra_selection_lushu";
    public static final String KEY_FROM_SPORT_MAP = "from_sport_map";
    public static final String KEY_INTENT_TYPE = "intent_type";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * Passed to the choice dialog together with this fragment, so onActivityResult can match the
     * result and show the creation tip.
     */
    private static final int REQUEST_CODE_PICK = 1;

    @InjectView(R.id.lushu_top_selector)RadioGroup radioGroup;

    private boolean fromSportMap = false;
    private int intentType = MODE_ONE;
    private boolean showMyLushu = false;
    private View rootView;
    /**
     * Set by clearFragments and cleared by the first switchTab that adds a fragment. Until then,
     * an existing fragment found under a tab's tag is replaced by a newly added one instead of
     * being shown.
     */
    private boolean needsRecreate = false;

    public static LushuFragment newInstance() {
        return new LushuFragment();
    }

    public static LushuFragment newInstanceWithArgs(boolean fromSport, int intentType, boolean showMyLushu) {
        LushuFragment fragment = new LushuFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FROM_SPORT_MAP, fromSport);
        bundle.putInt(KEY_INTENT_TYPE, intentType);
        bundle.putBoolean(KEY_SELECTION_LUSHU, showMyLushu);
        fragment.setArguments(bundle);
        return fragment;
    }

    public LushuFragment() {
        super();
        tabType = 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BikeLogger.logVerbose("zdf", "[LushuFragment] onCreate");
        // Registration lets the @Subscribe method below receive events. It is paired with
        // unregister in onDestroy, so events arrive for the whole fragment lifetime, not just
        // while the view exists.
        SharedHolder.getInstance().register(this);

        // Fragments built with newInstance have no arguments, so the field defaults stay:
        // recommended tab, MODE_ONE, and not from the sport map.
        if (getArguments() != null) {
            fromSportMap = getArguments().getBoolean(KEY_FROM_SPORT_MAP);
            intentType = getArguments().getInt(KEY_INTENT_TYPE);
            showMyLushu = getArguments().getBoolean(KEY_SELECTION_LUSHU, false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BikeLogger.logVerbose("zdf", "[LushuFragment] onDestroy");
        SharedHolder.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BikeLogger.logVerbose("zdf", "[LushuFragment] onCreateView, convertView = " + rootView);
        // The view is inflated and wired only once per fragment instance. Later calls return the
        // same view, keeping tab state and bindings.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lushu, container, false);
            ButterKnife.inject(this, rootView);
            // Must come before setupRadioGroup: the initial switchTab then finds no stale
            // fragments and sees needsRecreate set.
            clearFragments();
            setupRadioGroup();
        } else {
            // A reused view may still be attached to the previous container. Android rejects
            // adding a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BikeLogger.logVerbose("zdf", "[LushuFragment] onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar style is reapplied after other screens change
        // it.
        ensureFeatureEnabled();
    }

    private void ensureFeatureEnabled() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Dark status bar mode is tried first. Only when that call reports failure is the
            // translucent status bar used instead.
            if (!StatusBarUtil.setStatusBarDarkMode(activity, true)) {
                StatusBarUtil.setTranslucentStatusBar(activity, true);
            }
        }
    }

    private void setupRadioGroup() {
        // showMyLushu true starts on the "my" tab; otherwise the recommended tab is selected.
        final int defaultCheckedId = showMyLushu? R.id.rb_lushu_my : R.id.rb_lushu_recommended;
        final RadioButton defaultRb = (RadioButton) radioGroup.findViewById(defaultCheckedId);
        // Checked before the listener is attached, so this setChecked does not trigger switchTab.
        // The first tab is instead shown by the explicit call at the end.
        defaultRb.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switchTab(checkedId);
            }
        });
        switchTab(defaultCheckedId);
    }

    private void switchTab(int checkedId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Looks up the tag of the other tab. For example, checking rb_lushu_my hides the fragment
        // tagged "lushu-" plus the rb_lushu_recommended id; any other id hides the "my" tab.
        Fragment current = fragmentManager.findFragmentByTag(checkedId == R.id.rb_lushu_my? "lushu-" + R.id.rb_lushu_recommended : "lushu-" + R.id.rb_lushu_my);
        if (current != null) {
            transaction.hide(current);
        }

        String tagTo = "lushu-" + checkedId;
        Fragment toFrag = fragmentManager.findFragmentByTag(tagTo);
        // Reuses the existing fragment unless a fresh view was just inflated. In that case a new
        // instance is added under the same tag and the flag is cleared, so only this one switch
        // recreates.
        if (toFrag != null && !needsRecreate) {
            transaction.show(toFrag);
        } else {
            needsRecreate = false;
            transaction.add(R.id.content_container, createTabFragment(checkedId), tagTo);
        }

        // Allows committing even after the host has saved its state, accepting that this
        // transaction may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTabFragment(int modelId) {
        Bundle args = new Bundle();
        // Only intentType and fromSportMap are forwarded; showMyLushu is used here alone. Any id
        // other than rb_lushu_my produces RecommendationLushuFragment.
        args.putInt(KEY_INTENT_TYPE, intentType);
        args.putBoolean(KEY_FROM_SPORT_MAP, fromSportMap);

        Fragment fragment;
        if (modelId == R.id.rb_lushu_my) {
            fragment = new MyLushuFragment();
        } else {
            fragment = new RecommendationLushuFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.createView)
    void onCreateViewClick() {
        LushuHelper.showLushuChoiceDialog(getContext(), null, this, REQUEST_CODE_PICK);
    }

    @OnClick(R.id.menu_lushu_help)
    void onLushuHelp() {
        Activity activity = getActivity();
        // A click may arrive after detaching, when there is no activity to start from.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url", "http://www.cycling-app.example/document/14");
        activity.startActivity(intent);
    }

    private void clearFragments() {
        // 重新创建view时，清除fragment
        needsRecreate = true;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment recommendationFragment = fragmentManager.findFragmentByTag("lushu-" + R.id.rb_lushu_recommended);
        if (recommendationFragment != null) {
            transaction.remove(recommendationFragment);
        }

        Fragment myFragment = fragmentManager.findFragmentByTag("lushu-" + R.id.rb_lushu_my);
        if (myFragment != null) {
            transaction.remove(myFragment);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                LushuHelper.showCreateLushuTip(getContext());
            }
        } else if ((requestCode & 0xFFFF0000) == 0) {

            FragmentManager fragmentManager = getFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments == null || fragments.isEmpty()) {
                return;
            }

            for (Fragment fragment : fragments) {
                // Skipping this fragment stops the loop from calling its own onActivityResult
                // again and recursing.
                if (fragment != this) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Subscribe
    public void onUnreadLushuInfoEvent(UnreadLushuInfoEvent event) {
        // Any unread-route event switches the base tab host to index 0, whatever the event
        // contains.
        selectTab(0);
    }
}
