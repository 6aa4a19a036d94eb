/*
 * Lets the user share a typed recommendation. The send button builds a plain-text send intent from
 * the text field's current content and a subject string, then shows the system chooser.
 */
package im.xingzhe.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;

public class RecommendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_recommend);
        ButterKnife.inject(this);
        initToolbar(true);

        Button sendRecommend = (Button) findViewById(R.id.sendRecommend);
        // Both view lookups are null-checked, so a layout without either view leaves the screen
        // inert instead of crashing. The text field is looked up inside the click handler, so its
        // text is read at send time.
        if(sendRecommend != null){
            sendRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) findViewById(R.id.recommendContent);
                    if(editText == null){
                        return;
                    }

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain"); // 纯文本
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mine_setting_recommend_dialog_subject));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, editText.getText().toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // createChooser shows the app picker on every send, even when a default app
                    // for text sharing is set.
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.mine_setting_recommend_dialog_title)));
                }
            });
        }
    }


}
