package im.xingzhe.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;

/**
 * Edits a local route's name and description (lushu_id) before it is uploaded.
 */
public class LushuEditActivity extends BaseActivity {

    private Lushu lushu;
    private EditText titleView;
    private EditText descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lushu = Lushu.getById(getIntent().getLongExtra("lushu_id", 0));
        if (lushu == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_simple_form);
        initToolbar(true);
        titleView = (EditText) findViewById(R.id.input1);
        descView = (EditText) findViewById(R.id.input2);
        titleView.setText(lushu.getTitle());
        descView.setText(lushu.getDescription());
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleView.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    titleView.requestFocus();
                    return;
                }
                lushu.setTitle(title);
                lushu.setDescription(descView.getText().toString().trim());
                lushu.save();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
