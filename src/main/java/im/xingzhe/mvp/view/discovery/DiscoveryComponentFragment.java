/*
 * Hosts the discovery screen: a pull-to-refresh RecyclerView under a toolbar, with a feedback
 * button and a button that asks the parent container to switch views. Three child fragments
 * (banner, menu and feed) are added without containers under fixed tags. Their views are stitched
 * into this fragment's single list: banner and menu become headers, and the feed fragment installs
 * the adapter. One DiscoveryPresenterImpl is built per instance from this fragment and the three
 * children. Both the pull gesture and autoRefresh end in presenter.reload through the PtrHandler.
 * The binding, the presenter and the weak child references outlive view recreation.
 */
package im.xingzhe.mvp.view.discovery;

import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.HeaderFooterAdapter;
import im.xingzhe.adapter.HeaderFooterRecyclerAdapter;
import im.xingzhe.databinding.FragmentDiscoveryComponentContainerBinding;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.DiscoveryPresenterImpl;
import im.xingzhe.mvp.presetner.compare.ReloadPresenter;
import im.xingzhe.mvp.view.fragment.BaseTabFragment;
import im.xingzhe.mvp.view.fragment.DiscoveryContainerFragment;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryComponentFragment extends BaseTabFragment implements DiscoveryCallback {


    private FragmentDiscoveryComponentContainerBinding binding;
    private ReloadPresenter presenter;

    /**
     * These are constant strings, so findOrCreateFragment can use them as switch case labels. They
     * also key the children in the child FragmentManager.
     */
    final String bannerTag = "tag_banner";
    final String gridTag = "tag_grid";
    final String feedTag = "tag_feed";

    /**
     * The weak references let findOrCreateFragment return a child whose add commit has not
     * executed yet, without keeping a discarded fragment alive.
     */
    private WeakReference<Fragment> bannerRef;
    private WeakReference<Fragment> menuRef;
    private WeakReference<Fragment> feedRef;

    public DiscoveryComponentFragment() {
        this.tabType = 1;
    }

    public static DiscoveryComponentFragment newInstance(){
        return new DiscoveryComponentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Listeners are bound only on the first inflation. Later calls reuse the binding and
        // detach its root from any former parent, since a view can have only one parent.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_component_container, container, false);
            bindListeners(binding.getRoot());
        } else {
            View view = binding.getRoot();
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }
        }

        return binding.getRoot();
    }

    private void bindListeners(View view) {

        binding.switchToOldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyContainer();
            }
        });

        // 反馈入口
        binding.feedBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        binding.setTitle(getString(R.string.tab_discovery));

        // 下拉刷新
        BikeHeader header = new BikeHeader(getContext());
        binding.refreshLayout.setHeaderView(header);
        binding.refreshLayout.addPtrUIHandler(header);
        binding.refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Before the presenter exists, a refresh does nothing here.
                if (presenter != null) {
                    presenter.reload();
                }
            }
        });

        // 点击标题栏回到顶部
        binding.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the top of the list without animation.
                binding.recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each call returns one of three things: the child found by tag, a still-alive weak
        // reference, or a new fragment. The casts rely on each tag's fragment implementing the
        // matching view interface.
        DiscoveryBannerView bannerView = (DiscoveryBannerView) findOrCreateFragment(bannerTag);
        DiscoveryMenuView menuView = (DiscoveryMenuView) findOrCreateFragment(gridTag);
        DiscoveryGridView feedView = (DiscoveryGridView) findOrCreateFragment(feedTag);

        // The presenter is made once per instance, so a recreated view keeps the same presenter
        // and does not start another automatic load.
        if (presenter == null) {
            presenter = new DiscoveryPresenterImpl(this, bannerView, menuView, feedView);

            // Posted so that autoRefresh runs after the refresh layout has been laid out.
            binding.refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    binding.refreshLayout.autoRefresh();
                }
            });
        }

        // Runs on every view creation to rewire the children into the new RecyclerView.
        restoreFragments(savedInstanceState);
    }

    private void restoreFragments(Bundle savedInstanceState) {
        DiscoveryBannerView bannerView = (bannerRef != null) ? (DiscoveryBannerView) bannerRef.get() : null;
        DiscoveryMenuView menuView = (menuRef != null) ? (DiscoveryMenuView) menuRef.get() : null;
        DiscoveryGridView feedView = (feedRef != null) ? (DiscoveryGridView) feedRef.get() : null;

        // Wiring happens only while all three children are still reachable through their weak
        // references.
        if (bannerView != null && menuView != null && feedView != null) {

            RecyclerView recyclerView = this.binding.recyclerView;
            // The feed fragment installs its adapter and load-more helper on this list rather than
            // on its own view.
            feedView.setRecyclerView(recyclerView);

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof HeaderFooterRecyclerAdapter) {

                HeaderFooterAdapter headerAdapter = (HeaderFooterAdapter) adapter;
                // Headers are added only when none exist, so rebuilding the view on the same
                // adapter does not duplicate them. The feed's scroll listener subtracts 2 to skip
                // these two headers.
                if (headerAdapter.getHeaderCount() == 0) {

                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View bannerHeader = bannerView.createView(inflater, recyclerView);

                    View menuHeader = menuView.createView(inflater, recyclerView);
                    headerAdapter.addHeader(menuHeader);
                    // The menu header is added before the banner header. The order they appear in
                    // follows the adapter's addHeader.
                    headerAdapter.addHeader(bannerHeader);
                }
            }
        }
    }

    //region 反馈

    private void sendFeedback() {

        JSONObject eaObject = new JSONObject();
        // All puts share one try block, so a JSONException skips the keys after it. The partly
        // filled object is still handed to the feedback SDK.
        try {
            // User id and name are included only for a logged-in user.
            if (App.getInstance().isLoggedIn()) {
                User user = App.getInstance().getCurrentUser();
                eaObject.put("userId", user.getUid());
                eaObject.put("userName", user.getName());
            }

            eaObject.put("version", App.getInstance().getVersionName());
            eaObject.put("Android SDK", Build.VERSION.RELEASE);
            eaObject.put("Device", Build.MANUFACTURER + " " + Build.MODEL);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(eaObject);
        FeedbackAPI.openFeedbackActivity();
    }

    //endregion

    // region callbacks

    @Override
    public void onItemSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Becoming visible starts a refresh, which reaches presenter.reload through the
            // PtrHandler. Becoming hidden marks any running refresh as complete.
            binding.refreshLayout.autoRefresh();
        } else {
            binding.refreshLayout.refreshComplete();
        }
    }
    // endregion


    //region switch
    private void notifyContainer() {
        Fragment parent = getParentFragment();
        // Does nothing unless the parent is a DiscoveryContainerFragment.
        if (parent != null && parent instanceof DiscoveryContainerFragment) {
            ((DiscoveryContainerFragment) parent).showOldDiscovery();
        }
    }
    //endregion


    /**
     * 按 tag 查找子 Fragment，不存在时创建并添加，同时用 WeakReference 记录
     */
    private Fragment findOrCreateFragment(String tag) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // findFragmentByTag misses a fragment whose add is still queued, because commit runs
        // later. The weak reference covers that window.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            switch (tag) {
                case bannerTag:
                    if (bannerRef != null) {
                        fragment = bannerRef.get();
                    }
                    if (fragment == null) {
                        fragment = new DiscoverBannerFragment();
                    }
                    bannerRef = new WeakReference<>(fragment);
                    break;
                case gridTag:
                    if (menuRef != null) {
                        fragment = menuRef.get();
                    }
                    if (fragment == null) {
                        fragment = new DiscoveryMenuFragment();
                    }
                    menuRef = new WeakReference<>(fragment);
                    break;
                case feedTag:
                    if (feedRef != null) {
                        fragment = feedRef.get();
                    }
                    if (fragment == null) {
                        fragment = new DiscoveryFeedFragment();
                    }
                    feedRef = new WeakReference<>(fragment);
                    break;
                default:
                    // An unknown tag produces null, and nothing is added.
                    fragment = null;
                    break;
            }
            if (fragment != null) {
                // The fragment is added with a tag and no container, so it gets a null container
                // in onCreateView.
                transaction.add(fragment, tag);
                transaction.commit();
            }
        } else {
            // A fragment found by tag, such as one restored by the FragmentManager, replaces the
            // weak reference, so restoreFragments sees the same instance.
            switch (tag) {
                case bannerTag:
                    bannerRef = new WeakReference<>(fragment);
                    break;
                case gridTag:
                    menuRef = new WeakReference<>(fragment);
                    break;
                case feedTag:
                    feedRef = new WeakReference<>(fragment);
                    break;
                default:
                    // An unknown tag found in the manager is still returned as null.
                    fragment = null;
                    break;
            }
        }
        return fragment;
    }
}
