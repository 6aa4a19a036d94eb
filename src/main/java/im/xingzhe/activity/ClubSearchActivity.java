/*
 * Searches clubs by keyword and shows the results as a paged RecyclerView; when there are no
 * results, or the first page fails, it shows recommended-club tags instead. The action button's
 * label switches between cancel and search as the box becomes empty or filled, and a tap compares
 * that label to decide whether to close the screen or search. searchClubs requests a page from
 * ClubPresenter on the main thread, and showSearchResult updates the views. LoadMoreHelper calls
 * onUpdate to fetch the page after the last one shown.
 */
package im.xingzhe.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.adapter.ClubListJoinAdapter;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.ClubNavigator;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.HorizontalDividerDecoration;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.util.ui.LoadMoreHelper;
import im.xingzhe.util.ui.UpdateCallback;
import im.xingzhe.view.InterceptableEditText;
import im.xingzhe.view.NewSearchView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 俱乐部搜索
 */
public class ClubSearchActivity extends BaseActivity implements UpdateCallback {

    @InjectView(R.id.search_view)
    NewSearchView mSearchView;
    @InjectView(R.id.listView)
    RecyclerView listView;
    @InjectView(R.id.search_act)
    TextView mSearchAct;

    @InjectView(R.id.ct_recommended)
    ViewGroup recommendedViews;

    /**
     * Both labels are compared by text in the action button's click handler, so they must differ
     * from each other.
     */
    private String cancelText;
    private String searchText;
    /**
     * The offset of the last page handed to the adapter; a failed request leaves it unchanged.
     */
    private int page = 0;
    /**
     * Re-read from the search view on every request, so a load-more uses whatever text is in the
     * box at that moment.
     */
    private String keyword = "";

    private ClubListJoinAdapter resultAdapter;

    private ClubPresenter clubPresenter;
    private LoadMoreHelper loadMoreHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_search);
        ButterKnife.inject(this);
        applyStatusBarFromTheme();
        cancelText = getString(R.string.club_search_btn_cancel);
        searchText = getString(R.string.club_search_btn_search);
        clubPresenter = ClubPresenter.getInstance();
        loadMoreHelper = new LoadMoreHelper(this);
        resultAdapter = new ClubListJoinAdapter();
        // The adapter is wrapped by LoadMoreHelper, and attachTo below connects the helper to the
        // list once the layout manager is set.
        listView.setAdapter(LoadMoreHelper.wrapAdapter(resultAdapter));
        listView.addItemDecoration(
                new HorizontalDividerDecoration(ContextCompat.getColor(this, R.color.club_divider), DensityUtil2.dp2px(this, 1.0F)));
        listView.setLayoutManager(new LinearLayoutManager(this));
        loadMoreHelper.attachTo(listView);

        InterceptableEditText mSearchBox = mSearchView.getSearchBox();
        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box turns the button into cancel and any text turns it into search; the
                // click handler relies on this label.
                if (TextSpanUtils.isEmptyOrNull(s)) {
                    mSearchAct.setText(cancelText);
                } else {
                    mSearchAct.setText(searchText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSearchAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                if (tv.getText().toString().equals(cancelText)) {
                    mSearchView.clearSearch();
                    finish();
                } else {
                    // A search started from the button always begins again at page 0.
                    searchClubs(0);
                }
            }
        });
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString();
                // Only the search and go actions with non-empty text start a search; returning
                // false leaves any other action to the default handling.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO) && !TextSpanUtils.isEmptyOrNull(query)) {
                    searchClubs(0);
                    return true;
                }
                return false;
            }
        });
        KeyboardUtils.showKeyboard(mSearchBox);
    }

    @OnClick({R.id.tv_local_hot, R.id.tv_nearby, R.id.tv_nationwide})
    public void clickTag(View v) {
        // Each tag opens the recommended-clubs screen with its own fixed type code.
        switch (v.getId()) {
            case R.id.tv_local_hot:
                ClubNavigator.openRecommendedClubs((Context) this, 9);
                break;
            case R.id.tv_nearby:
                ClubNavigator.openRecommendedClubs((Context) this, 1);
                break;
            case R.id.tv_nationwide:
                ClubNavigator.openRecommendedClubs((Context) this, 10);
                break;
        }
    }

    private void showSearchResult(List<ClubV4> result, int pageOffset) {

        // The dialog is dismissed here as well as in onCompleted, so an error, which never reaches
        // onCompleted, still closes it.
        dismissDialog();
        loadMoreHelper.loadFinished();

        // True for page 0, a new search; it decides whether empty or failed results replace the
        // list with the recommendations.
        boolean isEmpty = pageOffset == 0;

        if (result != null) {
            // An empty page ends the list; a new search (page 0) with results opens it again.
            loadMoreHelper.setHasMore(!result.isEmpty());
            if (result.isEmpty()) { // 返回结果为空
                // An empty later page falls through: the adapter receives an empty list for that
                // offset, and page moves forward to it.
                if (isEmpty) {
                    App.getInstance().showToastRes(R.string.club_search_toast_no_result);
                    recommendedViews.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    return;
                }
            }

            if (isEmpty) {
                recommendedViews.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            resultAdapter.setClubs(result, pageOffset);
            resultAdapter.notifyDataSetChanged();
            // Only a non-null result advances page, which is the value onUpdate adds one to.
            page = pageOffset;
            KeyboardUtils.hideKeyboard(mSearchView.getSearchBox());
        } else {
            // A failed first page shows the recommendations; a failed later page keeps the clubs
            // already listed.
            if (isEmpty) {
                recommendedViews.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                App.getInstance().showToastRes(R.string.club_search_toast_failed);
            }
        }
    }

    /**
     * Only page 0 shows the loading dialog, so later pages load without blocking the screen. An
     * error is turned into a null result, which showSearchResult treats as a failure.
     */
    public void searchClubs(final int pageOffset) {

        if (pageOffset == 0) {
            showLoadingDialog();
        }
        keyword = mSearchView.getQuery();

        clubPresenter.searchClubs(keyword, pageOffset, 0).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ClubV4>>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e);
                        showSearchResult(null, pageOffset);
                    }

                    @Override
                    public void onNext(List<ClubV4> result) {
                        showSearchResult(result, pageOffset);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by LoadMoreHelper, which was built with this activity; for example, with page 0 shown
     * it requests page 1.
     */
    @Override
    public void onUpdate() {
        searchClubs(page + 1);
    }
}
