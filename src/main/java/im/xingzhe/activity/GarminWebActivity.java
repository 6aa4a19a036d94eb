/*
 * A web screen with its own layout and a buy button, which opens a plain web screen on a fixed
 * product page with sharing turned off.
 */
package im.xingzhe.activity;

import android.content.Intent;

import butterknife.OnClick;

import im.xingzhe.R;

public class GarminWebActivity extends WebActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_garmin_webview;
    }

    @OnClick(R.id.btn_buy_now)
    public void buy() {
        // A new WebActivity is started rather than reloading this one, so this page stays on the
        // back stack.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", "https://item.taobao.com/item.htm?spm=a1z10.5-c-s.w4002-16117321882.51.vNid3t&id=544730738009");
        intent.putExtra("can_share", false);
        startActivity(intent);
    }
}
