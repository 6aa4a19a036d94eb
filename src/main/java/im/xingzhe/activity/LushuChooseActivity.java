/*
 * Lists the routes returned by Lushu.getShareLushus and acts on a tapped one in one of two modes.
 * In view mode it opens RouteDetailMapActivity for the route. In share mode it asks for
 * confirmation and then returns the route's server id, uuid and title to the caller with
 * RESULT_OK. The list is reloaded on each onResume, so changes made in other screens show up on
 * return.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.R;
import im.xingzhe.activity.map.RouteDetailMapActivity;
import im.xingzhe.adapter.LushuNormalAdapter;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class LushuChooseActivity extends BaseActivity {
    public static final String EXTRA_INTENT_TYPE = "intent_type";

    /**
     * Opens the tapped route's detail map; also the default when the caller passes no type.
     */
    public static final int TYPE_VIEW = 1;

    /**
     * Returns the tapped route to the caller after a confirmation dialog.
     */
    public static final int TYPE_SHARE = 2;

    @InjectView(R.id.createView)
    ImageView createView;
    @InjectView(R.id.searchView)
    ImageView searchView;
    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.topView)
    RelativeLayout topView;
    @InjectView(R.id.listView)
    ListView listView;

    private LushuNormalAdapter adapter;

    private int type = TYPE_VIEW;

    private List<Lushu> lushus = new ArrayList<Lushu>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lushu_choose);
        ButterKnife.inject(this);

        // A caller that needs a route chosen (is_need_choose) gets the route back as in share
        // mode; otherwise a missing extra falls back to TYPE_VIEW.
        type = getIntent().getBooleanExtra("is_need_choose", false) ? TYPE_SHARE : getIntent().getIntExtra(EXTRA_INTENT_TYPE, TYPE_VIEW);
        titleView.setText(R.string.lushu_choose_title);
        // The route id passed in, or 0 when absent, marks the preselected row in the adapter.
        long serverId = getIntent().getLongExtra("lushu_id",0);
        adapter = new LushuNormalAdapter(this, lushus);
        adapter.setSelectedServerId(serverId);
        // Checkboxes appear only in view mode; in share mode a route is picked by tapping it.
        adapter.setShowCheckbox(type == TYPE_VIEW);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == TYPE_VIEW) {
                    Intent intent = new Intent(LushuChooseActivity.this, RouteDetailMapActivity.class);
                    // The row id is used as an index into lushus, so this relies on the adapter's
                    // ids matching list positions.
                    intent.putExtra("lushu_id", lushus.get((int)id).getId());
                    startActivity(intent);
                }else if(type == TYPE_SHARE) {
                    confirmShare(lushus.get((int)id));
                }
            }
        });

        createView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadShareLushus();
    }

    private void loadShareLushus() {
        // Called from onResume on the main thread, so the runnable runs at once; the query, clear
        // and notify all happen there, keeping the adapter's list and the view in step.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Lushu> shareLushus = Lushu.getShareLushus();
                lushus.clear();
                lushus.addAll(shareLushus);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @OnClick(R.id.searchView)
    void searchViewClick() {
        openSearch();
    }

    private boolean hasFileName(String fileName) {
        if (lushus == null) {
            lushus = Lushu.getAll();
        }
        boolean isFind = false;
        for (Lushu lushu : lushus) {
            if (fileName.equals(lushu.getFileName())) {
                isFind = true;
            }
        }
        return isFind;
    }

    private void openSearch() {
        Intent intent = new Intent(this, LushuSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Cancel just closes the dialog; Share shows a progress dialog, builds the result on a worker
     * thread, then finishes with it.
     */
    private void confirmShare(final Lushu lushu) {
        String content = getString(R.string.dialog_content_share_lushu, lushu.getTitle());
        new StyledAlertDialogBuilder(this)
                .setMessage(content)
                .setNegativeButton(R.string.dialog_btn_no, null)
                .setPositiveButton(R.string.dialog_btn_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoadingDialog(R.string.dialog_content_processing);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                long severId = lushu.getServerId();
                                String uuid = lushu.getUuid();
                                String title = lushu.getTitle();

                                intent.putExtra("lushu_server_id", severId);
                                intent.putExtra("lushu_uuid", uuid);
                                intent.putExtra("lushu_title", title);

                                // The result must be set before finish so the caller's
                                // onActivityResult receives these three extras.
                                setResult(RESULT_OK, intent);

                                dismissDialog();
                                finish();
                            }
                        }).start();
                    }
                })
                .show();
    }
}
