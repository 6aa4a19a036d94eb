/*
 * Shows a ViewPager of banners with a row of radio-button dots under it. A BannerListView
 * presenter supplies the banner count, receives scroll and attach events, and calls back through
 * refresh to rebuild the pager and dots and through showBanner to move pages.
 * DiscoveryComponentFragment adds this fragment by tag with no container, so onCreateView returns
 * null; the view comes from createView and becomes a header of the parent list. setupViews runs
 * once per instance, guarded by the initialized flag, and builds the adapter with whatever
 * presenter is set at that moment.
 */
package im.xingzhe.mvp.view.discovery;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.FragmentDiscoveryBannerBinding;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.mvp.presetner.compare.BannerListView;
import im.xingzhe.util.DensityUtil2;

public class DiscoverBannerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, DiscoveryBannerView {

    private FragmentDiscoveryBannerBinding binding;
    private BannerListView presenter;
    private PagerAdapter adapter;
    /**
     * Makes sure the adapter, listeners and pager height are applied only once per fragment
     * instance, whichever of onViewCreated or createView runs first.
     */
    private boolean initialized;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container (the fragment is added by tag only) this returns null, so Android
        // skips onViewCreated and the view is built through createView instead.
        return container != null ? inflateBinding(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            setupViews(view, savedInstanceState);
        }
    }

    private void setupViews(View view, @Nullable Bundle savedInstanceState) {

        if(initialized){
            return;
        }
        initialized = true;

        ViewPager viewPager = binding.viewPager;

        // The adapter is created once and captures the presenter set at this point.
        if (adapter == null) {
            adapter = new BannerPagerAdapter(presenter);
            viewPager.setAdapter(adapter);
        }
        // Attaching mirrors the idle scroll state and detaching mirrors active scrolling, because
        // onPageScrollStateChanged makes the same two presenter calls. requestLayout re-measures
        // the pager when the host list attaches it again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                binding.viewPager.requestLayout();
                presenter.removeBannerAt(5 * 1000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                presenter.refreshBanners();
            }
        });

        Context context = view.getContext();
        // Removing first keeps this fragment registered only once, even if the pager already had
        // it.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // 根据屏幕宽度按固定比例设置banner高度
        int height = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.39733332F);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public boolean showBanner(int adapterPos) {

        binding.viewPager.setCurrentItem(adapterPos, true);
        return true;
    }

    @Override
    public void onPageSelected(int position) {

        // Maps the pager position onto a dot. For example, with 3 banners position 7 gives index
        // 1, which selects the second dot (id 10001). The bounds check skips selection when the
        // dot row holds fewer dots than that index.
        int index = position % presenter.getBannerCount();
        if (index < binding.tabGroup.getChildCount()) {
            View view = binding.tabGroup.getChildAt(index);
            binding.tabGroup.check(view.getId());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // When idle, 5 * 1000 = 5000 is passed to removeBannerAt. Dragging or settling calls
        // refreshBanners instead.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            presenter.removeBannerAt(5 * 1000);
        } else {
            presenter.refreshBanners();
        }
    }

    @Override
    public void setPresenter(BannerListView presenter) {
        this.presenter = presenter;
    }

    /**
     * 刷新数据，并更新底部索引
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The dots are rebuilt right after the data change, so their count matches
            // getBannerCount.
            updateIndicators();
        }
    }

    /**
     * 重建底部索引点
     */
    private void updateIndicators() {
        int count = presenter.getBannerCount();
        // With no banners the row is only hidden, so the old dots stay in it unseen.
        if (count == 0) {
            binding.tabGroup.setVisibility(View.GONE);
            return;
        }
        Context context = binding.viewPager.getContext();
        RadioGroup group = binding.tabGroup;
        group.setVisibility(View.VISIBLE);
        // Old dots are removed so that repeated refreshes don't stack them.
        binding.tabGroup.removeAllViews();

        final int width = DensityUtil2.dp2px(context, 6);
        final int height = DensityUtil2.dp2px(context, 6);
        final int margin = DensityUtil2.dp2px(context, 2);

        for (int i = 0; i < count; i++) {
            // Each dot is 6 dp square with a 2 dp margin on either side, so neighbouring dots sit
            // 4 dp apart.
            RadioGroup.LayoutParams params = binding.tabGroup.generateLayoutParams(null);
            params.width = width;
            params.height = height;
            params.leftMargin = margin;
            params.rightMargin = margin;
            AppCompatRadioButton button = new AppCompatRadioButton(context);
            // Dot i gets id 10000 + i. onPageSelected finds dots by child order, not by id.
            button.setId(i + 10000);
            // The radio circle is removed and the text size set to zero, so only the background
            // drawable shows.
            button.setButtonDrawable(null);
            button.setBackgroundResource(R.drawable.bg_discovery_indicator_point);
            button.setTextSize(0);
            binding.tabGroup.addView(button, params);

            // The first dot starts checked until onPageSelected moves the selection.
            if (i == 0) {
                binding.tabGroup.check(button.getId());
            }
        }
    }

    public View inflateBinding(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding survives view destruction. On reuse its root is detached from the old
        // parent, because Android refuses to add a view that still has a parent.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_banner, container, false);
        } else {
            View view = binding.getRoot();
            ViewGroup group = (ViewGroup) view.getParent();
            if (group != null) {
                group.removeView(view);
            }
        }
        return binding.getRoot();
    }

    @Override
    public int getCurrentBanner() {
        // Returns the raw pager position, not the dot index computed in onPageSelected.
        return binding.viewPager.getCurrentItem();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The parent uses this to build a list header. setupViews here does the one-time setup
        // that onViewCreated never gets for this container-less fragment.
        View view = inflateBinding(inflater, container, null);
        setupViews(view, null);
        return view;
    }
}
