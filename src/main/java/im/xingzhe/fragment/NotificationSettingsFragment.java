/*
 * Shows notification settings from an XML preference screen whose values are read and written
 * through a HistoryPresenter instead of shared preferences. onCreatePreferences creates the
 * presenter, installs a data store that forwards values to it as integers, inflates the screen and
 * asks the presenter to load. When the presenter calls performAction, each direct ListPreference
 * child of the screen is set again from the presenter on the list's thread. A custom item
 * decoration spaces the rows, and onDestroy destroys the presenter.
 */
package im.xingzhe.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDataStore;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.mvp.presetner.HistoryPresenter;
import im.xingzhe.mvp.presetner.compare.SettingsPresenter;
import im.xingzhe.mvp.view.compare.ActionView;
import im.xingzhe.util.DensityUtil2;

import java.lang.ref.WeakReference;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements ActionView {

    private SettingsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row spacing comes from SpacingItemDecoration instead of the built-in divider.
        setDivider(null);
        setDividerHeight(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        presenter = new HistoryPresenter(getContext(), this);
        // The data store is installed before the XML is inflated, so the preferences read their
        // initial values from the presenter when they attach.
        getPreferenceManager().setPreferenceDataStore(new PreferenceStoreAdapter(presenter));

        addPreferencesFromResource(R.xml.notification_settings);
        presenter.loadSettings();
    }

    /**
     * Presenter callback. The update is posted to the list only once the list has an adapter, so
     * it runs after the screen is bound; otherwise the call is dropped.
     */
    @Override
    public void performAction() {
        RecyclerView listView = getListView();
        if (listView != null && listView.getAdapter() != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    updatePreferenceValues();
                }
            });
        }
    }

    /**
     * Sets each setting into its ListPreference as the string form of the presenter's value, for
     * example 3 becomes "3", the same form putString parses back.
     */
    private void updatePreferenceValues() {
        PreferenceManager preferenceManager = getPreferenceManager();
        // Returns quietly when the manager or presenter is already gone.
        if (preferenceManager == null || presenter == null) {
            return;
        }

        PreferenceScreen screen = preferenceManager.getPreferenceScreen();
        if (screen == null) {
            return;
        }
        int prefCount = screen.getPreferenceCount();
        for (int i = 0; i < prefCount; i++) {
            Preference pref = screen.getPreference(i);
            // Other preference types keep whatever value they have.
            if (pref instanceof ListPreference) {
                ListPreference lp = (ListPreference) pref;
                lp.setValue(String.valueOf(presenter.getSetting(pref.getKey())));
            }
        }
    }


    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        if (recyclerView != null) {
            recyclerView.addItemDecoration(new SpacingItemDecoration());
        }
        return recyclerView;
    }

    /**
     * Holds the presenter weakly, so the store does not keep it alive. Once it is collected,
     * writes are dropped and reads return null.
     */
    private static class PreferenceStoreAdapter extends PreferenceDataStore {

        WeakReference<SettingsPresenter> presenterRef;

        public PreferenceStoreAdapter(SettingsPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void putString(String key, @Nullable String value) {
            SettingsPresenter presenter = (presenterRef != null) ? presenterRef.get() : null;
            if (presenter != null) {
                try {
                    // ListPreference values arrive as strings and are stored as integers; a null
                    // or non-numeric value throws NumberFormatException and is ignored.
                    presenter.setSetting(key, Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }

        @Override
        @Nullable
        public String getString(String key, @Nullable String defValue) {
            SettingsPresenter presenter = (presenterRef != null) ? presenterRef.get() : null;
            if (presenter != null) {
                try {
                    // When a presenter is reachable its value is returned as a string; otherwise
                    // the result is null rather than defValue.
                    return String.valueOf(presenter.getSetting(key));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

    }

    /**
     * Adds 10 dp below the item at adapter position 1 and 1 dp below every other item.
     */
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // -1 means the view has no adapter position, for example while it is being removed; it
            // keeps the zero offsets set by super.
            if (position == -1) {
                return;
            }

            if (position == 1) {
                outRect.set(0, 0, 0, DensityUtil2.dpToPx(10.0F));
            } else {
                outRect.set(0, 0, 0, DensityUtil2.dpToPx(1.0F));
            }
        }
    }
}
