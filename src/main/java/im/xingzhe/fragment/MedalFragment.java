/*
 * Shows one type of medal as a paged grid and opens a detail screen for the medal the user taps.
 * The presenter requests pages and reports back through the MedalView methods showMedals,
 * startRefresh and stopRefresh. Pull-to-refresh sets page to 0 before it requests, while the
 * adapter's refresh callback requests the page already held, so page and the shared medals list
 * steer both paths.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.MedalDetailActivity;
import im.xingzhe.adapter.MedalAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.model.database.Medal;
import im.xingzhe.mvp.presetner.MedalPresenter;
import im.xingzhe.mvp.presetner.compare.ProgressPresenter;
import im.xingzhe.mvp.view.compare.MedalView;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MedalFragment extends BaseFragment implements MedalView {

    private long medalId;
    private int medalType;
    private MedalAdapter adapter;
    private ProgressPresenter presenter;

    @InjectView(R.id.gridview)
    GridView gridview;

    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;

    /**
     * Shared with the adapter; it holds the loaded medals plus the blank Medal placeholders that
     * showMedals adds.
     */
    private List<Medal> medals = new ArrayList<>();
    private static final String MEDAL_TYPE_KEY = "medal_type";
    private static final String MEDAL_ID_KEY = "medal_id";
    /**
     * Index of the next page to request; it advances only after a full page arrives.
     */
    private int page = 0;
    private int pageSize = 12;


    public static MedalFragment newInstance(int medalType, long mid) {
        MedalFragment fragment = new MedalFragment();
        Bundle args = new Bundle();
        args.putInt(MEDAL_TYPE_KEY, medalType);
        args.putLong(MEDAL_ID_KEY, mid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, medalType and medalId stay 0; the fallbacks of 1 and -1 apply only
        // when a key is missing.
        if (getArguments() != null) {
            medalType = getArguments().getInt(MEDAL_TYPE_KEY, 1);
            medalId = getArguments().getLong(MEDAL_ID_KEY, -1);
        }

        // The presenter and adapter are built before any view exists, so a rebuilt view reuses
        // them and the same medals list.
        presenter = new MedalPresenter(this);
        adapter = new MedalAdapter(getActivity(), medals);
        adapter.setSelectedMid(medalId);
        adapter.setListener(new Refreshable() {
            @Override
            public void refresh() {
                // showMedals has already advanced page after a full page, so this asks for the
                // next page rather than the previous one.
                presenter.updateProgress(pageSize, page, medalType);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflate.inflate(R.layout.fragment_medal_list, container, false);
        ButterKnife.inject(this, view);

        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes medals directly, placeholders included.
                Medal medal = medals.get(position);
                // Tapping the highlighted medal removes the adapter's highlight; medalId itself
                // keeps its value.
                if (medal.getMid() == medalId) {
                    adapter.setSelectedMid(-1);
                    adapter.notifyDataSetChanged();
                }
                Intent intent = new Intent(getActivity(), MedalDetailActivity.class);
                intent.putExtra("medal", medals.get(position));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.dialog_enter, 0);
            }
        });

        // init refresh view
        BikeHeader header = new BikeHeader(getActivity());
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        refreshView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always restarts at page 0, which makes showMedals clear the list.
                page = 0;
                presenter.updateProgress(pageSize, page, medalType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The grid, rather than the frame's own content view, decides whether a pull can
                // start.
                return super.checkCanDoRefresh(frame, gridview, header);
            }
        });

        return view;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    @Override
    public void showMedals(List<Medal> medals) {
        if (page == 0) {
            this.medals.clear();
        }
        // A page of pageSize or more medals advances page; a shorter page is treated as the last.
        if (medals.size() >= pageSize) {
            page ++;
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }
        this.medals.addAll(medals);
        // Pads with blank Medal objects to a multiple of three, counted on this page alone: a full
        // page of 12 needs none, while a last page of 5 gives 5 % 3 = 2 and gets one blank.
        int mod = medals.size() % 3;
        if (mod > 0) {
            for (int i = 0; i < 3 - mod; i++) {
                this.medals.add(new Medal());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startRefresh() {
        if (refreshView != null) {
            // autoRefresh runs 100 ms later and fires onRefreshBegin, which reloads from page 0.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void stopRefresh() {
        // Only refreshComplete is moved to the UI thread, and it is skipped once the fragment has
        // no activity.
        adapter.resetLoaded();
        if (getActivity() != null ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView.refreshComplete();
                }
            });
        }
    }

    public void refreshIfNeeded(boolean refresh) {
        boolean isEmpty = medals == null || medals.isEmpty();

        // Refreshes when nothing is loaded or when refresh is false; with refresh true and medals
        // present, nothing happens.
        if (isEmpty || !refresh) {
            startRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter lives as long as the fragment, not as long as its view.
        presenter.destroy();
    }

}
