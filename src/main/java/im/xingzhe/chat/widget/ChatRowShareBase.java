/*
 * Base for share rows that show a loading dialog while they fetch data. Callers use showLoading,
 * showLoadingWithId or showLoadingText before the work and hideLoading after it. The dialog helper
 * is created on the first show and reused. Both updates are posted to the view's queue, so they
 * run on the UI thread in the order they were requested.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

import im.xingzhe.R;
import im.xingzhe.view.ProgressDialogHelper;

/**
 * 发送分享消息的基类
 */
public abstract class ChatRowShareBase extends EaseChatRow {

    private ProgressDialogHelper loadingDialog;

    public ChatRowShareBase(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onUpdateView() {
        // Any update makes the adapter redraw the whole list.
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        showLoadingText(context.getString(R.string.dialog_loading));
    }

    public void showLoadingWithId(int id) {
        showLoadingText(context.getString(id));
    }

    public void showLoadingText(final String text) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(context);
        }
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog.setMessage(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                // Hiding before any show does nothing, because the helper is still null.
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
