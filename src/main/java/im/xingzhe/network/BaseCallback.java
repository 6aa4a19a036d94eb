package im.xingzhe.network;

import android.app.Activity;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * okhttp callback of ApiClient2: a 2xx body goes to onSuccess (on the http thread), anything else
 * to onFailure and showError. With an activity, its waiting dialog is dismissed when the call ends; with
 * showErrorToast the error message is shown as a toast.
 */
public abstract class BaseCallback implements Callback {

    private WeakReference<Activity> activityRef;
    private boolean showErrorToast;

    public BaseCallback() {
    }

    public BaseCallback(Activity activity) {
        this(activity, false);
    }

    public BaseCallback(Activity activity, boolean showErrorToast) {
        this.activityRef = new WeakReference<>(activity);
        this.showErrorToast = showErrorToast;
    }

    public abstract void onSuccess(String response) throws JSONException;

    @Override
    public final void onFailure(Call call, IOException e) {
        handleFailure(call.request(), e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        handleResponse(response);
    }

    public void handleFailure(Request request, IOException e) {
        dismissDialog();
        onFailure(null);
    }

    public void handleResponse(Response response) throws IOException {
        dismissDialog();
        String body = response.body() != null ? response.body().string() : null;
        if (response.isSuccessful()) {
            try {
                onSuccess(body);
            } catch (JSONException e) {
                e.printStackTrace();
                showError(App.getInstance().getString(R.string.network_err));
            }
        } else {
            onFailure(body);
        }
    }

    /**
     * A failed call: the body of an error reply, or null when no reply came. Shows the server's
     * message (or the network error).
     */
    public void onFailure(String response) {
        String message = response != null ? NetSubscribe.ApiException.fromBody(0, response).getMessage() : null;
        showError(message != null ? message : App.getInstance().getString(R.string.network_err));
    }

    public void showError(String message) {
        if (showErrorToast && message != null) {
            App.getInstance().showToast(message);
        }
    }

    private void dismissDialog() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }
}
