/*
 * WeChat callback activity that logs its lifecycle and handles one request type itself: a
 * show-message request whose extInfo names a route as "lushu_<id>" opens the route screen. Other
 * requests and all responses go to the base callback activity.
 */
package im.xingzhe.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.umeng.socialize.utils.SLog;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import im.xingzhe.activity.RecommendationLushuDetailActivity;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.util.BikeLogger;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BikeLogger.logBike("WXEntryActivity onCreate === ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BikeLogger.logBike("WXEntryActivity onResume === ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        BikeLogger.logBike("WXEntryActivity onPause === ");
    }

    @Override
    public void onReq(BaseReq req) {
        // 微信发来的展示消息请求
        if (req.getType() == 4) {
            // Type 4 requests are cast to a show-message request carrying an app-extend object.
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
            String extraInfo = obj.extInfo;
            // For "lushu_123", splitting on "_" gives "123" and route 123 opens. A missing id or
            // non-numeric text throws inside the try, is printed, and nothing opens.
            if (!TextUtils.isEmpty(extraInfo) && extraInfo.startsWith("lushu_")) {
                try {
                    openRouteInfo(Long.parseLong(extraInfo.split("_")[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Finishes for every type 4 request, whether or not a route opened.
            finish();
        } else {
            super.onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SLog.I("WXCallbackActivity 分发回调");
        // Delivery of responses is left to the base class.
        super.onResp(baseResp);
    }

    private void openLushuCollection(long serverId) {
        Intent intent = new Intent(this, RecommendationLushuDetailActivity.class);
        intent.putExtra("extra_lushu_collection_id", serverId);
        startActivity(intent);
    }

    private void openRouteInfo(long serverId)
    {
        Intent intent = new Intent(this, RouteInfoActivity.class);
        intent.putExtra("lushu_server_id", serverId);   // 服务器id
        startActivity(intent);
    }
}
