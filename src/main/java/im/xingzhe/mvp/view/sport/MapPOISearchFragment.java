/*
 * A search panel over the map: the user types a keyword and the panel reports searches, result
 * picks and cancels through a host-supplied callback, and the host sends results back through
 * showResults. onViewCreated binds the views, then wires the keyboard search action, a text
 * watcher, the confirm button and list clicks. Every listener checks the callback for null, so
 * events are dropped until setCallback is called and again after onDestroy. The confirm button
 * acts as cancel while the trimmed text is empty and as search otherwise.
 */
package im.xingzhe.mvp.view.sport;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baidu.mapapi.search.core.PoiInfo;

import im.xingzhe.R;
import im.xingzhe.adapter.POISearchResultAdapter;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.util.ui.KeyboardUtils;

import java.util.List;

/**
 * 地图搜索界面
 */

public class MapPOISearchFragment extends BaseFragment {
    /**
     * Events sent out of the panel; the host owns searching and receives the raw keyword.
     */
    public interface POISearchCallback {
        void onSearch(String word);

        void onPoiSelected(PoiInfo poiInfo);

        void onCancel();
    }

    private POISearchResultAdapter adapter;

    /**
     * Null until setCallback and again after onDestroy; each use is guarded.
     */
    private POISearchCallback callback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poi_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // Consuming every touch on the root keeps taps on empty parts of the panel from reaching
        // views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after a search.
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // The label follows the rule the click handler applies: "  " trims to empty and
                // shows cancel, " cafe " shows search.
                confirmView.setText(TextUtils.isEmpty(keyword) ? R.string.cancel : R.string.search);
            }
        });

        // 显示键盘
        KeyboardUtils.showKeyboard(searchText);
        // Re-reads and trims the text at click time rather than trusting the label, so both always
        // agree.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = searchText.getText().toString().trim();
                if (TextUtils.isEmpty(word)) {
                    KeyboardUtils.hideKeyboard(searchText);
                    if (callback != null) {
                        callback.onCancel();
                    }
                } else {
                    performSearch();
                }
            }
        });

        adapter = new POISearchResultAdapter(getActivity());
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = adapter.getItem(position);
                if (callback != null) {
                    callback.onPoiSelected(poiInfo);
                }
            }
        });
    }

    /**
     * Null or empty input always shows the toast and the none view; non-empty input is applied
     * only while the fragment is added and not detached. Needs the injected views, so call it only
     * after onViewCreated.
     */
    void showResults(List<PoiInfo> list) {
        if (list == null || list.isEmpty()) {
            showToastRes(R.string.map_search_none_result);
            resultList.setVisibility(View.GONE);
            noneView.setVisibility(View.VISIBLE);
        } else {
            // This guard covers only the non-empty branch; the empty branch touches the views
            // without it.
            if (!isAdded() || isDetached()) {
                return;
            }
            resultList.setVisibility(View.VISIBLE);
            noneView.setVisibility(View.GONE);
            adapter.setData(list, true);
        }
    }


    /**
     * Hides the keyboard first, then hands the untrimmed text to the callback. Empty or
     * whitespace-only text shows a prompt instead of searching.
     */
    private void performSearch() {
        KeyboardUtils.hideKeyboard(searchText);
        String word = searchText.getText().toString();
        if (TextUtils.isEmpty(word.trim())) {
            showToastRes(R.string.map_search_navi_destination_require);
        } else {
            if (callback != null) {
                callback.onSearch(word);
            }
        }
    }

    /**
     * May be called before or after the view is created, since listeners read the field at event
     * time.
     */
    void setCallback(POISearchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host reference so no event reaches it after destruction.
        this.callback = null;
    }

    /**
     * Assigned by the view injector in onViewCreated; null before then.
     */
    @InjectView(R.id.poi_search_input)
    EditText searchText;
    @InjectView(R.id.poi_search_confirm)
    TextView confirmView;
    @InjectView(R.id.poi_result_list)
    ListView resultList;
    @InjectView(R.id.poi_search_none)
    View noneView;
}
