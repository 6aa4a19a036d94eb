/*
 * Lists a club's members under a toolbar and lets the user switch the sort order from a
 * full-screen popup menu. Each sort order has its own fragment, tagged from the order value.
 * Switching hides the current fragment and shows or adds the one for the new order, so earlier
 * fragments are kept. The tag of the visible fragment is saved across recreation so the restored
 * fragment is found again. Subclasses can change the layouts, default order, fragment and its
 * arguments through the protected methods.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.club.ClubUtils;
import im.xingzhe.util.text.TextSpanUtils;

public class MemberListActivity extends BaseViewActivity {

    /**
     * Member level and club id come from the intent and are passed to each sort fragment in
     * createFragmentArgs.
     */
    protected int level;
    
    protected long clubId;
    
    /**
     * Prefix of every sort fragment tag; for example, order 7 gives the tag order-type:7.
     */
    private static final String ORDER_TYPE_PREFIX = "order-type:";
    
    @InjectView(R.id.toolbar)
    Toolbar mToolBar;
    
    private PopupWindow sortPopup;
    /**
     * Tag of the fragment now shown, or null before the first one; showSortFragment compares
     * against it to skip repeats.
     */
    private String currentFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing club id reads as -1 and closes the activity before any layout is set.
        clubId = intent.getLongExtra("club_id", -1);
        level = intent.getIntExtra("extra_level", 2);
        // The order comes from the intent extra when present, otherwise from getDefaultOrderBy.
        int defSortOrderBy = intent.getIntExtra("extra_order_by", getDefaultOrderBy());
        if (clubId == -1) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        ButterKnife.inject(this);
        initToolbar(true);
        // The saved tag is restored before applySortOrder, so showing the same order again returns
        // early instead of adding a second fragment.
        if (savedInstanceState != null) {
            currentFragmentTag = savedInstanceState.getString("last_fragment_tag");
        }
        applySortOrder(defSortOrderBy, savedInstanceState);
    }

    /**
     * Rebuilds the popup, resets the title to the default sort name and shows the fragment for
     * initOrderBy. The popup must exist before showSortPopup is called from the menu.
     */
    protected void applySortOrder(int initOrderBy, Bundle savedInstanceState) {
        setupSortPopup(getSortMenuLayoutId());
        setTitle(getString(R.string.club_member_list_sort_default));
        initToolbar(true);
        showSortFragment(initOrderBy);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_member_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_soft_list) { // 打开菜单选择排序
            showSortPopup();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the order-by extra, or 0 when the extra is missing or is -1.
     */
    protected int getDefaultOrderBy() {
        int orderBy = getIntent().getIntExtra("extra_order_by", -1);
        if (orderBy == -1) {
            orderBy = 0;
        }
        return orderBy;
    }

    protected void setupSortPopup(@LayoutRes int contentLayoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View popupView = layoutInflater.inflate(contentLayoutId, null);
        // The popup fills the screen, takes focus and accepts outside touches, with a background
        // color taken from resources.
        sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setTouchable(true);
        sortPopup.setAnimationStyle(R.style.MemberSortWindow);
        sortPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.cl_popup_window));
        sortPopup.setBackgroundDrawable(cd);
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Every option closes the popup first; the cancel view stops there, and all other views go
        // on to onSortOptionClick.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                if (v.getId() == R.id.tv_menu_cancel) {
                    return;
                }
                onSortOptionClick(v);
            }
        };
        RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.ct_sort_menu);
        // The first radio button in the group starts checked each time the popup is rebuilt.
        RadioButton defaultView = (RadioButton) radioGroup.getChildAt(0);
        if (defaultView != null) {
            defaultView.setChecked(true);
        }
        popupView.findViewById(R.id.tv_menu_cancel).setOnClickListener(listener);

        int[] ids = new int[] {
                R.id.rb_sort_month_hots,
                R.id.rb_sort_year_hots,
                R.id.rb_sort_join_time,
                R.id.rb_sort_default,
                R.id.rb_sort_total_hots,
                R.id.rb_sort_last_active_time};
        getDefaultOrderBy();
        // Ids missing from the inflated layout are skipped, so a subclass menu layout may hold
        // only some of these options.
        for (int id : ids) {
            View view = popupView.findViewById(id);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(listener);
        }
    }

    /**
     * Sets the title from the tapped radio button's text, or the app name for other views, then
     * maps the id to an order value: default 0, month 7, year 9, total 11. Any other id keeps 0,
     * so join time, for example, shows the order-0 fragment.
     */
    protected void onSortOptionClick(View v) {
        int id = v.getId();
        if (v instanceof RadioButton) {
            CharSequence s = ((RadioButton) v).getText();
            if (!TextSpanUtils.isEmptyOrNull(s)) {
                setTitle(s);
            }
        } else {
            setTitle(R.string.app_name);
        }
        int orderBy = 0;
        switch (id) {
            case R.id.rb_sort_default:
                orderBy = 0;
                break;
            case R.id.rb_sort_month_hots:
                orderBy = 7;
                break;
            case R.id.rb_sort_year_hots:
                orderBy = 9;
                break;
            case R.id.rb_sort_total_hots:
                orderBy = 11;
                break;
        }
        showSortFragment(orderBy);
    }

    /**
     * Both save overloads store the current tag so that onCreate can restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextSpanUtils.isEmptyOrNull(currentFragmentTag)) {
            outState.putString("last_fragment_tag", currentFragmentTag);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (!TextSpanUtils.isEmptyOrNull(currentFragmentTag)) {
            outState.putString("last_fragment_tag", currentFragmentTag);
        }
    }

    /**
     * Does nothing when the requested order is already shown. Otherwise it reuses a fragment found
     * by tag, or creates one with its arguments, then hides the previous fragment. The finally
     * block commits the begun transaction even when createSortFragment returns null, and in that
     * case the current tag stays unchanged.
     */
    protected void showSortFragment(int orderBy) {
        String tag = ORDER_TYPE_PREFIX + orderBy;
        if (tag.equals(currentFragmentTag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = null;
        if (!TextSpanUtils.isEmptyOrNull(currentFragmentTag)) {
            oldFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            if (fragment != null) {
                transaction.show(fragment);
            } else {
                fragment = createSortFragment(orderBy);
                if (fragment == null) {
                    return;
                }
                fragment.setArguments(createFragmentArgs(orderBy));
                transaction.add(R.id.fragment_container, fragment, tag);
            }
            if (oldFragment != null) {
                transaction.hide(oldFragment);
            }
        } finally {
            transaction.commit();
        }
        // Updated only after a commit that showed or added the fragment for this tag.
        currentFragmentTag = tag;
    }

    /**
     * Arguments reuse the intent extra keys, so a fragment reads order, club id and level under
     * the same names.
     */
    protected Bundle createFragmentArgs(int orderBy) {
        Bundle args = new Bundle();
        args.putInt("extra_order_by", orderBy);
        args.putLong("club_id", clubId);
        args.putInt("extra_level", level);
        return args;
    }

    protected Fragment createSortFragment(int orderBy) {
        return ClubUtils.createMemberFragment(orderBy);
    }

    private void showSortPopup() {
        // Drops the popup down from the toolbar with no offset.
        sortPopup.showAsDropDown(mToolBar, 0, 0);
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.activity_member_list_new;
    }

    @LayoutRes
    protected int getSortMenuLayoutId() {
        return R.layout.layout_member_sort_menu;
    }
}
