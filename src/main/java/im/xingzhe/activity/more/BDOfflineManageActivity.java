package im.xingzhe.activity.more;

import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;

/**
 * Baidu offline maps. The Baidu map service offers none here, so the list stays empty.
 */
public class BDOfflineManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_list);
        initToolbar(true);
        setTitle(R.string.pref_title_setting_map_baidu);
    }
}
