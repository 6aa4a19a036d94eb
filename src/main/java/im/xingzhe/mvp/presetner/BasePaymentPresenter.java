/*
 * Base for payment presenters: it keeps the view it was given, builds one OrderApi client lazily,
 * and turns an HTTP error body into a readable message. Subclasses call getApiService and
 * getContext while the presenter is alive. After destroy, getContext returns null, and the next
 * getApiService call builds a new client.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;

import im.xingzhe.mvp.presetner.compare.PaymentPresenter;
import im.xingzhe.mvp.view.compare.EmptyView;
import im.xingzhe.network.ApiClient;
import im.xingzhe.network.OrderApi;
import im.xingzhe.util.ServiceFactory;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 支付模块的基础类
 */

public abstract class BasePaymentPresenter extends BasePresenter2 implements PaymentPresenter {

    private EmptyView view;
    private OrderApi apiService;

    public BasePaymentPresenter(EmptyView view) {
        this.view = view;
    }


    protected OrderApi getApiService() {
        if (apiService == null) {
            apiService = ServiceFactory.create(ApiClient.apiUrl, OrderApi.class);
        }
        return apiService;
    }

    protected Context getContext() {
        return view != null ? view.getNavActivity() : null;
    }


    public EmptyView getView() {
        return view;
    }

    /**
     * Expects an error body shaped like {"data":{"non_field_errors":[msg,...]}} and returns the
     * first message. Any other shape, a missing body or a read failure is swallowed and gives
     * null, so callers need their own fallback text.
     */
    protected String parseErrorMessage(HttpException e) {
        String msg = null;
        try {
            ResponseBody errorBody = e.response().errorBody();
            String errorStr = errorBody.string();
            JSONObject json = new JSONObject(errorStr);
            JSONObject data = json.getJSONObject("data");
            JSONArray msgArr = data.getJSONArray("non_field_errors");
            msg = msgArr.getString(0);
        } catch (Exception jsonError) {
            // do nothing
        }
        return msg;
    }


    @Override
    public void destroy() {
        super.destroy();
        apiService = null;
        view = null;
    }
}
