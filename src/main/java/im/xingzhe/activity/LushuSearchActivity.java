/*
 * Offers a keyword search for routes. The keyboard's search action or the search label reads the
 * text field, rejects empty input and logs an analytics event. The keyword is then passed to
 * LushuSearchResultActivity. A separate row opens LushuStartPositionSearchActivity, and typing one
 * exact text opens EnginModeActivity. The keyboard is raised on every resume.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.common.engin.EnginModeActivity;
import im.xingzhe.util.ui.KeyboardUtils;

/**
 * 路书搜索
 */
public class LushuSearchActivity extends BaseActivity {

    @InjectView(R.id.searchLushu)
    TextView searchLushu;

    @InjectView(R.id.editText)
    EditText editText;

    @InjectView(R.id.startSearch)
    RelativeLayout startSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lushu_search);
        ButterKnife.inject(this);

        initListeners();
    }

    private void initListeners() {

        applyStatusBarFromTheme();

        // 注册自定义编辑器Action

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the search action triggers a search. Returning false even then lets the
                // system apply its default handling of the action as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                return false;
            }
        });

        // The label runs the same search as the keyboard action.
        searchLushu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch();
            }
        });

        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LushuSearchActivity.this, LushuStartPositionSearchActivity.class);
                startActivity(intent);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                if (s != null) {
                    // Fires on every change that leaves the field holding exactly this text. No
                    // trimming is applied, so surrounding spaces prevent it.
                    if ("*135#".equals(s.toString())) {
                        startActivity(new Intent(LushuSearchActivity.this.getApplicationContext(), EnginModeActivity.class));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Raising the keyboard on each resume, not only on create, brings it back after returning
        // from another screen.
        KeyboardUtils.showKeyboard(editText);
    }

    private void performSearch() {

        // Trimmed, so input of only spaces counts as empty and shows the toast instead of
        // searching.
        String keyword = editText.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            App.getInstance().showToastRes(R.string.lushu_search_toast_input_first);
        } else {

            // Records the search with MobclickAgent as event value 1 before the result screen
            // opens.
            MobclickAgent.onEventValue(this,"v20_lushu_search",null,1);
            Intent intent = new Intent(LushuSearchActivity.this, LushuSearchResultActivity.class);
            // Passes style 1 along with the trimmed keyword to LushuSearchResultActivity.
            intent.putExtra("style", 1);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        }
    }
}
