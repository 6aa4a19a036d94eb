/*
 * Hosts one fragment that lists either the user's topics or, when intent_type is 2, the user's
 * replies. Any other value, including the default of 1, shows topics.
 */
package im.xingzhe.activity;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.TopicMyMainFragment;
import im.xingzhe.fragment.TopicMyReplyFragment;

/**
 * The user's own topics, or with intent_type 2 the user's replies.
 */
public class TopicMyPostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer,
                    getIntent().getIntExtra("intent_type", 1) == 2
                            ? new TopicMyReplyFragment() : new TopicMyMainFragment()).commit();
        }
    }
}
