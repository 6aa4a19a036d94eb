/*
 * Shows medals in a three-column grid split into sections, with current medals in section 0 and
 * expired ones in section 1, and each section's header spans the full row. The presenter fetches
 * pages of up to 200 and reports through showMedals, startRefresh and stopRefresh. Pull-to-refresh
 * loads page 0, and scrolling near the end loads the next page once the previous load was full.
 * The adapter's showExpired flag is set when the last page was full, and showAvailable marks a
 * further load in progress until stopRefresh clears it.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.MedalDetailActivity;
import im.xingzhe.adapter.MedalSectionAdapter;
import im.xingzhe.lib.widget.PinnedHeaderRecyclerView;
import im.xingzhe.model.database.Medal;
import im.xingzhe.mvp.presetner.MedalPresenter;
import im.xingzhe.mvp.presetner.compare.ProgressPresenter;
import im.xingzhe.mvp.view.compare.MedalView;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewMedalFragment extends BaseFragment implements MedalView{

    /**
     * A page of 200 or more medals counts as full and advances page.
     */
    private static final int PAGE_SIZE = 200;
    private static final String MEDAL_TYPE_KEY = "medal_type";
    private static final String MEDAL_ID_KEY = "medal_id";
    private MedalSectionAdapter adapter;
    private List<Medal> normalMedals;
    private List<Medal> expiredMedals;
    /**
     * Maps section to list: key 0 holds current medals and key 1 holds expired ones; a key is
     * absent while its list is empty.
     */
    private SparseArray<List<Medal>> groupedMedals;
    /**
     * Next page to request; pull-to-refresh resets it to 0.
     */
    private int page;
    private int medalType;
    private long medalId;
    private ProgressPresenter presenter;
    private GridLayoutManager layoutManager;

    @InjectView(R.id.recyclerView)
    PinnedHeaderRecyclerView recyclerView;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    public static NewMedalFragment newInstance(int medalType, long mid) {
        NewMedalFragment fragment = new NewMedalFragment();
        Bundle args = new Bundle();
        args.putInt(MEDAL_TYPE_KEY, medalType);
        args.putLong(MEDAL_ID_KEY, mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both fields stay 0; the fallbacks of 1 and -1 apply only when a key
        // is missing.
        if (getArguments() != null) {
            medalType = getArguments().getInt(MEDAL_TYPE_KEY, 1);
            medalId = getArguments().getLong(MEDAL_ID_KEY, -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_medal_list, container, false);
        ButterKnife.inject(this, view);

        // A rebuilt view gets a new presenter and new lists; the old presenter is ended first.
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = new MedalPresenter(this);
        groupedMedals = new SparseArray<>();
        normalMedals = new ArrayList<>();
        expiredMedals = new ArrayList<>();
        adapter = new MedalSectionAdapter(getActivity());
        adapter.setNewMedalId(medalId);
        adapter.setClickListener(new MedalSectionAdapter.MedalClickListener() {
            @Override
            public void onMedalClick(int section, int position) {
                // section is the key into groupedMedals, and position indexes that section's list.
                Medal medal = groupedMedals.get(section).get(position);
                if (medal.getMid() == medalId) {
                    // 已经查看、取消标记
                    adapter.setNewMedalId(-1);
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent(getActivity(), MedalDetailActivity.class);
                intent.putExtra("medal", medal);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.dialog_enter, 0);
            }
        });

        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows fill all three columns; each medal takes one cell.
                return adapter.isPinnedHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setPinnable(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = layoutManager.findLastVisibleItemPosition();

                // Fires on a downward scroll once the last visible position passes itemCount - 3
                // and the last page was full; with 30 items, that means position 28 or 29.
                // showAvailable is set before the request, so later scroll events skip it until
                // stopRefresh clears the flag.
                if (dy > 0 && lastItem > adapter.getItemCount() - 3 &&
                        !adapter.isShowAvailable() && adapter.isShowExpired()) {
                    adapter.setShowAvailable(true);
                    // 请求更多的已获得数据
                    presenter.updateProgress(PAGE_SIZE, page, medalType);
                }
            }
        });

        // init refresh view
        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 0 makes showMedals clear all three collections before it
                // regroups.
                page = 0;
                presenter.updateProgress(PAGE_SIZE, page, medalType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, recyclerView, header);
            }
        });

        return view;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public void refreshIfNeeded(boolean refresh) {
        // Refreshes when no section is loaded or when refresh is false.
        boolean isEmpty = groupedMedals == null || groupedMedals.size() == 0;

        if (isEmpty || !refresh) {
            startRefresh();
        }
    }

    @Override
    public void showMedals(List<Medal> medals) {
        // A null or empty result changes nothing, so an empty first page leaves the earlier medals
        // on screen.
        if (medals == null) {
            return;
        }
        if (medals.size() > 0) {
            if (page == 0) {
                groupedMedals.clear();
                expiredMedals.clear();
                normalMedals.clear();
            }

            // Sorted by Medal's own ordering before the split, so each section keeps that order
            // within a page.
            Collections.sort(medals);

            if (medals.size() >= PAGE_SIZE) {
                page ++;
                adapter.setShowExpired(true);
            } else {
                adapter.setShowExpired(false);
            }

            // A medal is expired when its end time is before the current clock and ismm is not 1;
            // with ismm equal to 1 it stays current after its end time. Later pages append to the
            // same lists.
            for (Medal medal : medals) {
                if (medal.getEndTime() < System.currentTimeMillis() && medal.getIsmm() != 1) {
                    expiredMedals.add(medal);
                } else {
                    normalMedals.add(medal);
                }
            }

            if (normalMedals.size() > 0) {
                // The same list objects are put back after each page, so the put only refreshes an
                // entry that may already be there.
                groupedMedals.put(0, normalMedals);
            }

            if (expiredMedals.size() > 0) {
                groupedMedals.put(1, expiredMedals);
            }

            adapter.setMedals(groupedMedals);
        }
    }

    @Override
    public void startRefresh() {
        if (refreshView != null) {
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because onDestroyView can clear the injected view during the
                    // 100 ms delay.
                    if (refreshView != null) {
                        refreshView.autoRefresh();
                    }
                }
            }, 100);
        }
    }

    @Override
    public void stopRefresh() {
        // Clears the load-in-progress flag so the scroll listener can request another page.
        adapter.setShowAvailable(false);
        if (refreshView != null) {
            refreshView.refreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected fields, which startRefresh and stopRefresh check before use.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        // The presenter ends with the fragment; onCreateView also replaces it whenever the view is
        // rebuilt.
        presenter.destroy();
        super.onDestroy();
    }
}
