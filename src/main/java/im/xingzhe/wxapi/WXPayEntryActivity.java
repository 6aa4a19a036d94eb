package im.xingzhe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import im.xingzhe.activity.WebActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.JsonUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives WeChat payment results. The intent goes to the API in onCreate and again in
 * onNewIntent, so a result delivered to a running instance is handled too.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivered intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * On errCode 0 the result is not taken from the client; the order status is queried from the
     * server. Any other code passes the error code to showPayResult, which shows the failure.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case 0:
                queryOrderStatus();
                break;
            case -1:
                showPayResult("支付失败！", baseResp.errCode);
                break;
            case -2:
                showPayResult("支付失败！", baseResp.errCode);
                break;
            default:
                showPayResult("支付失败！", baseResp.errCode);
                break;
        }
    }

    /**
     * Queries with the pay parameters held statically in WebActivity. The request runs on the io
     * scheduler and the result arrives on the main thread. The flatMap re-emits the response
     * unchanged. An error (no answer, or a refusal) shows the payment as failed and finishes;
     * completion is ignored.
     */
    public void queryOrderStatus() {
        Call call = ApiClient2.checkWeixinPayResult(WebActivity.lastPayParam);
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return toObservable(s);
                    }

                    public Observable<String> toObservable(String s) {
                        return Observable.just(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showPayResult("支付失败！", -1);
                    }

                    @Override
                    public void onNext(String s) {
                        handleOrderStatus(s);
                    }

                    // order_condition values 0 to 4 map to messages; any other value leaves str
                    // null. Malformed JSON is only logged.
                    public void handleOrderStatus(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int orderStatus = JsonUtils.getInt("order_condition", jsonObject);
                            String str = null;
                            switch (orderStatus) {
                                case 0:
                                    str = "订单生成，等待支付...";
                                    break;
                                case 1:
                                    str = "订单处理中...";
                                    break;
                                case 2:
                                    str = "支付成功！";
                                    break;
                                case 3:
                                    str = "订单支付超时...";
                                    break;
                                case 4:
                                    str = "取消订单，订单关闭...";
                                    break;
                            }
                            showPayResult(str, orderStatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Called with either a WeChat errCode or a server order status. Each shows its message and
     * finishes; only 2 also stores wechat_pay_success = true.
     */
    public void showPayResult(String message, int orderStatus) {
        if(orderStatus == 2){
            //支付成功
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            ((BaseSharedPreference)AppSettings.getInstance()).putValue("wechat_pay_success",true);
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
