package im.xingzhe.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.xingzhe.R;
import im.xingzhe.fragment.NewMedalFragment;

/**
 * The medal list, scrolled to the medal mid of class medal_class when given.
 */
public class NewMedalActivity extends BaseActivity {

    public static void start(Context context, long medalId, int medalClass, boolean hasNew) {
        context.startActivity(new Intent(context, NewMedalActivity.class)
                .putExtra("mid", medalId).putExtra("medal_class", medalClass).putExtra("has_new", hasNew));
    }

    public static void launch(Activity activity, long medalId, int medalClass, boolean hasNew) {
        start(activity, medalId, medalClass, hasNew);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initToolbar(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.viewsContainer, NewMedalFragment.newInstance(
                    getIntent().getIntExtra("medal_class", 1), getIntent().getLongExtra("mid", -1))).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment's view exists by now: it loads its medals when it shows none.
        ((NewMedalFragment) getSupportFragmentManager().findFragmentById(R.id.viewsContainer)).refreshIfNeeded(true);
    }
}
