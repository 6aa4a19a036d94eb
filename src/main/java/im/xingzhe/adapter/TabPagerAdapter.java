/*
 * Mirrors a pager adapter's update cycle for fragments that stay added and are switched with show
 * and hide, rather than being attached and detached. instantiateItem, destroyItem and
 * setPrimaryItem all add to one shared FragmentTransaction. startUpdate opens that transaction,
 * and finishUpdate commits it and runs it at once. currentFragment tracks the one page whose menu
 * and user-visible hint are on. notifyDataSetChanged informs both a single observer set within the
 * package and every observer registered on the DataSetObservable.
 */
package im.xingzhe.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * 对已添加的 Fragment 使用 show/hide 切换的 Adapter
 */
public abstract class TabPagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private static final boolean DEBUG = false;

    private final FragmentManager fragmentManager;
    /**
     * Open between startUpdate and finishUpdate and null at other times. setPrimaryItem uses it
     * without opening one, so that call must happen inside an update.
     */
    private FragmentTransaction transaction = null;
    private Fragment currentFragment = null;
    private final DataSetObservable observable = new DataSetObservable();

    public TabPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public void startUpdate(ViewGroup container) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
    }

    public Fragment instantiateItem(ViewGroup container, int position) {
        startUpdate(container);

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // The tag combines the container id and the item id. A fragment added earlier to this
        // container is therefore found and shown again instead of being added a second time.
        Fragment fragment = fragmentManager.findFragmentByTag(name);

        if (fragment != null) {
            transaction.show(fragment);
        } else {
            // getItem is only called for a position whose fragment is not yet in the manager under
            // its tag.
            fragment = getItem(position);
            transaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        }
        // A page that is not the current one starts with its menu and user-visible hint off;
        // setPrimaryItem later turns them on for the chosen page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }


    public void destroyItem(ViewGroup container, int position, Object object) {
        startUpdate(container);
        // Hides the fragment instead of removing it, so the fragment and its state stay in the
        // manager for a later instantiateItem.
        transaction.hide((Fragment)object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Fragment object) {
        Fragment fragment = object;
        // Example: switching from tab A to tab B turns A's menu and hint off and hides A if it is
        // still added. It then turns B's menu and hint on and records B as current.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
                // The isAdded check keeps a hide from being queued for a fragment that is no
                // longer in the manager.
                if (currentFragment.isAdded())
                    transaction.hide(currentFragment);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss allows a commit after state has been saved, though the
            // change may then be lost on restore. The field is cleared so the next startUpdate
            // opens a new transaction, and executePendingTransactions applies the change right
            // away.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        // By default ids are positions, so a page's fragment tag stays stable only while its
        // position does.
        return position;
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    public abstract int getCount();

    public void notifyDataSetChanged() {
        // Reads the single observer under the same lock that setObserver uses to write it.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * A single observer that is set from within the package, kept apart from the registered
     * observers and also told of changes.
     */
    private DataSetObserver observer;
    void setObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }

    protected static String makeFragmentName(int viewId, long id) {
        // Example: container id 42 and item id 1 give "android:switcher:42:1".
        return "android:switcher:" + viewId + ":" + id;
    }
}
