/*
 * Shows every stored Lushu in a checkable list and reports the user's changes back to the caller
 * through the activity result. Checking a row saves its display flag, a long press can delete an
 * item and its files, and the quick-nav button finishes at once. All three write into one shared
 * resultIntent, so extras from several actions build up in a single result. Items are read on the
 * io scheduler with RxJava and handed to the adapter on the main thread, and hasDisplayChange
 * remembers whether any item was switched on so an analytics event can be sent in onDestroy.
 */
package im.xingzhe.activity.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.LushuChooserAdapter;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LushuChooserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult checks this code, and only results that carry it can trigger a reload.
     */
    private static final int REQUEST_CODE = 1;

    private LushuChooserAdapter adapter;
    /**
     * Created by whichever action needs it first and reused after that, so the "lushu_id",
     * "reload" and "quick_nav" extras can all end up in the same result.
     */
    private Intent resultIntent;
    private boolean hasDisplayChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_chooser);
        initToolbar(true);

        ListView listView = (ListView) findViewById(R.id.lushu_list);

        findViewById(R.id.quick_nav_btn).setOnClickListener(this);

        adapter = new LushuChooserAdapter(this);
        adapter.setListener(new LushuChooserAdapter.OnLushuCheckedListener() {
            @Override
            public void onItemChecked(Lushu lushu, boolean isSelect) {
                // Acts only when the requested state differs from the stored one, so a toggle to
                // the same value saves nothing and sends no events.
                if (isSelect != lushu.isDisplay()) {
                    lushu.setDisplay(isSelect);
                    lushu.save();
                    if (resultIntent == null) {
                        resultIntent = new Intent();
                    }
                    // Holds only the id of the item changed most recently; each further toggle
                    // overwrites this extra.
                    resultIntent.putExtra("lushu_id", lushu.getId());
                    setResult(RESULT_OK, resultIntent);
                    if (isSelect) {
                        hasDisplayChange = true;
                        MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_roadbook_loading", null, 1);
                        final long lushuId = lushu.getServerId();
                        // Tracking and the server request happen only for items with a positive
                        // server id. An item whose server id is 0 or below is just saved locally.
                        if (lushuId > 0) {
                            ModuleTracker.forLushu().useEvent().itemId(String.valueOf(lushuId)).send();
                            LushuHelper.sendLushuRequest(lushuId, 6);
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.toggleCheck(view);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long l) {
                // The item is looked up before the dialog opens, so the delete acts on the row
                // that was long-pressed.
                final Lushu lushu = adapter.getItem(position);

                String[] items = new String[] {
                        getString(R.string.delete)
                };

                StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(LushuChooserActivity.this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has a single entry, so index 0 is the delete option.
                        if (which == 0) {
                            // Files are removed before the adapter row is dropped. The caller is
                            // told to reload through the "reload" extra rather than being given
                            // the deleted id.
                            LushuHelper.deleteLushuFiles(lushu);
                            // delete lushu
                            adapter.delete(position);

                            if (resultIntent == null) {
                                resultIntent = new Intent();
                            }
                            resultIntent.putExtra("reload", true);
                            setResult(RESULT_OK, resultIntent);
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the ordinary item click that toggles
                // the check does not also fire.
                return true;
            }
        });
        loadLushus();
    }

    /**
     * Reads all Lushu records off the main thread, rewrites some of them, then gives the whole
     * list to the adapter on the main thread. It runs in onCreate and again after a qualifying
     * activity result.
     */
    private void loadLushus() {
        Observable.just(1)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<List<Lushu>>>() {
                    @Override
                    public Observable<List<Lushu>> call(Integer integer) {
                        List<Lushu> lushus = Lushu.getAll();
                        for (Lushu lushu: lushus) {
                            // A record is rewritten to source type 0, marked uploaded and saved
                            // only if it has a positive server id, source type 2 and server type 1
                            // together. Records that fail any one of these checks are shown
                            // unchanged.
                            if (lushu.getServerId() > 0
                                    && lushu.getSourceType() == 2
                                    && lushu.getServerType() == 1) {
                                lushu.setSourceType(0);
                                lushu.setIsUpload(true);
                                lushu.save();
                            }
                        }
                        return Observable.just(lushus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Lushu>>() {
                    @Override
                    public void call(List<Lushu> allLushus) {
                        // Replaces the adapter's items with the full list, including any records
                        // rewritten above.
                        adapter.reloadItems(allLushus, true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Only these two result codes trigger a reload; any other code for this request,
            // including a cancel, leaves the list as it is.
            boolean reload = (resultCode == 0x1100 || resultCode == 0x1101);
            if (reload) {
                loadLushus();
                // This call passes no Intent, so it replaces any result data set earlier, until
                // another action calls setResult with resultIntent again.
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_nav_btn) {
            if (resultIntent == null) {
                resultIntent = new Intent();
            }
            resultIntent.putExtra("quick_nav", true);
            setResult(RESULT_OK, resultIntent);
            // finish() only schedules the close, so the two analytics events below are still sent.
            finish();
            MobclickAgent.onEventValue(App.getInstance(), "v20_sportmap_roadbook_fastnavigation", null, 1);

            MobclickAgent.onEventValue(App.getInstance(), "v30_map_navigation_destination", null, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends at most one event per activity instance, and only if at least one item was
        // switched on while the screen was open.
        if (hasDisplayChange) {
            MobclickAgent.onEventValue(getApplicationContext(), "v20_lushu_loading", null, 1);
        }
    }
}
