package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.util.ClubNavigator;

/**
 * Creating a club: opens the club profile editor without a club and closes when it returns,
 * reporting result 1 (a club may have been created) to the caller.
 */
public class NewClubActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ClubNavigator.openNewClubProfile(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_FIRST_USER, data);
        finish();
    }
}
