/*
 * Hosts the discovery grid in a five-column RecyclerView, backed by a DiscoveryGridAdapter over
 * the injected DiscoveryGridView presenter. setPresenter must run before onStart and before the
 * grid is set up: onStart uses the presenter, and setupRecycler hands it to the adapter. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. It raises the count
 * for item 1200 when a new topic reply arrives, and it opens grid items when a click broadcast
 * arrives. The bound view is inflated once and reused. createView lets a host build and set up the
 * same view outside the normal fragment view callbacks.
 */
package im.xingzhe.mvp.view.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.FragmentDiscoveryGridItemBinding;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.model.json.DiscoveryGridItem;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.mvp.presetner.compare.DiscoveryGridView;

public class DiscoveryMenuFragment extends BaseFragment implements DiscoveryMenuView {

    /**
     * The broadcast for this action carries the grid position to open in the "item_id" int extra.
     */
    public static final String ACTION_DISCOVERY_ITEM_CLICK = "im.xingzhe.action.DISCOVERY_ITEM_CLICK";

    private FragmentDiscoveryGridItemBinding binding;

    private DiscoveryGridAdapter adapter;
    private DiscoveryGridView presenter;
    /**
     * Guards setupRecycler, so the layout manager and adapter are installed only once even when
     * both onViewCreated and createView run.
     */
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On every start, item 1200's visibility is synced with TopicsDataUtils.hasNewReply, and
        // its current message count is kept unchanged.
        presenter.setGridItemVisible(
                1200,
                presenter.getMessageCount(1200),
                TopicsDataUtils.hasNewReply()
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container, no view is produced.
        return container != null
                ? inflateView(inflater, container, savedInstanceState)
                : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (view != null) {
            setupRecycler(view, savedInstanceState);
        }
    }

    private void setupRecycler(View view, @Nullable Bundle savedInstanceState) {
        if (initialized) {
            return;
        }


        RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));

        // The adapter captures the presenter at this moment; a later setPresenter call does not
        // reach the adapter.
        adapter = new DiscoveryGridAdapter(presenter);
        recyclerView.setAdapter(adapter);
        // The grid does not take part in nested scrolling
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        initialized = true;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.xingzhe.action.newTopicReply");
        filter.addAction(ACTION_DISCOVERY_ITEM_CLICK);
        // Needs the fragment to be attached already, because the receiver is registered on
        // getContext().
        getContext().registerReceiver(actionReceiver, filter);
    }

    private void unregisterReceiver() {
        getContext().unregisterReceiver(actionReceiver);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("im.xingzhe.action.newTopicReply".equals(action)) {
                refreshAdapter();
                if (presenter != null) {

                    int messageCount = presenter.getMessageCount(1200);

                    // Each new-reply broadcast raises item 1200's count by one and marks it
                    // visible, for example 2 becomes 3.
                    presenter.setGridItemVisible(1200, messageCount + 1, true);
                }
            } else if (ACTION_DISCOVERY_ITEM_CLICK.equals(action)) {
                // The extra defaults to -1 when absent.
                int itemId = intent.getIntExtra("item_id", -1);
                onItemClick(itemId);
            }
        }
    };

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onItemClick(int itemId) {
        // The received id is used directly as an adapter position.
        DiscoveryGridItem item = adapter != null ? adapter.getItem(itemId) : null;
        if (item != null) {
            presenter.openGridItem(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
    }

    @Override
    public void setPresenter(DiscoveryGridView presenter) {
        this.presenter = presenter;
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding outlives the view, so the same root is returned on each call.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_discovery_grid_item, container, false);
        } else {
            View view = binding.getRoot();
            // Check if the view already has a parent. If so, remove it so it can be re-added to the hierarchy
            ViewGroup parent = (ViewGroup) view.getParent();
            // The root must leave its old parent before it can be added again; adding a view that
            // still has a parent throws IllegalStateException.
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return binding.getRoot();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Built without saved state; it shares the initialized guard with onViewCreated.
        View view = inflateView(inflater, container, null);
        setupRecycler(view, null);
        return view;
    }

    @Override
    public Object getMvpView() {
        // The fragment itself is the view object.
        return this;
    }
}
