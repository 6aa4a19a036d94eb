/*
 * Introductory screen for pairing a XOSS G: the connect button opens a tips dialog, and confirming
 * it starts the search screen. The guide finishes itself at that point, so going back from the
 * search screen does not return here.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.view.LayoutDialog;

public class XossGGuideActivity extends BaseViewActivity {
    @InjectView(R.id.btn_connect)
    Button mBtnConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xoss_g_guide);
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        initToolbar(true);
        setTitle("");
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog();
            }
        });
    }

    private void showTipsDialog() {
        final LayoutDialog dialog = new LayoutDialog(this, R.layout.dialog_xoss_g_tips);
        // The confirm button is looked up in the dialog's own inflated view, not the activity
        // layout, so ButterKnife cannot bind it.
        Button mBtnConfirm = (Button) dialog.view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(XossGGuideActivity.this, XossGSearchActivity.class));
                finish();
            }
        });
        dialog.show();
    }
}
