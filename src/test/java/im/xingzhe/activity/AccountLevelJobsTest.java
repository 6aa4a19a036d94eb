/*
 * Drives the phone account, SMS code, info card, level, topic, pro page and WeChat payment screens
 * under Robolectric against the backend that BackendApp.server models, checking both the screens
 * and the records in that server's store. Before each test, setUp puts the server's public key
 * into AppSettings and initialises ApiClient2. Most SMS flows follow one order: tap the get-code
 * button, poll for the code the server recorded for that phone, submit wrong(code) and check that
 * the screen stays open, then submit the real code and wait for the screen to finish. The other
 * tests sign in through the shared signIn helper and then read the server store, LevelManager,
 * ProPerms or AppSettings to confirm what each screen did.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.StartApp;
import im.xingzhe.databinding.VerificationLoginBinding;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.level.LevelRule;
import im.xingzhe.activity.segment.MineMedalActivity;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.mvp.repository.ServerModel;
import im.xingzhe.mvp.view.activity.LevelPermissionActivity;
import im.xingzhe.mvp.view.fragment.RuleDetailFragment;
import im.xingzhe.mvp.view.activity.VerificationLoginActivity;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.view.AccountInputView;
import im.xingzhe.view.AreaPicker;
import im.xingzhe.view.AreaSelectorDialog;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static im.xingzhe.activity.AccountAndHistoryJobsTest.signIn;
import static im.xingzhe.activity.AccountAndHistoryJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone accounts, SMS codes, the info card and the level privileges, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class AccountLevelJobsTest {

    /**
     * Runs before every test, so each test starts with settings that hold the current server's key
     * under "rsa_public_key" and with ApiClient2 initialised.
     */
    @Before
    public void setUp() {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_public_key", BackendApp.server.publicKeyBase64());
        ApiClient2.init("test");
    }

    /**
     * Casts the view with this id to AccountInputView and writes into its inner field. A view of
     * another type fails with ClassCastException, and a missing id fails with
     * NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((AccountInputView) a.findViewById(id)).getInputField().setText(text);
    }

    /** The code the stand-in sent to the phone once the screen asked for it. */
    private static String code(String phone) throws Exception {
        // The code arrives only after the screen's request reaches the server, so this polls
        // smsCode until it is non-null and then reads it a second time to return it.
        until(() -> BackendApp.server.smsCode(phone) != null);
        return BackendApp.server.smsCode(phone);
    }

    /**
     * Returns a six-digit code that always differs from the one given: "123456" gives "654321",
     * and any other code gives "123456".
     */
    private static String wrong(String code) {
        return code.equals("123456") ? "654321" : "123456";
    }

    /** Phone register: the code sent to the phone registers the account; a wrong code is refused. */
    @Test
    public void registersByPhoneWithSmsCode() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners are in place before typing.
        Activity register = Robolectric.buildActivity(PhoneRegisterActivity.class, new Intent()).setup().get();
        type(register, R.id.phoneView, "13800138001");
        register.findViewById(R.id.getAuthcodeBtn).performClick();
        String code = code("13800138001");
        // Lets the reply to the code request be handled before the rest of the form is filled.
        StartApp.run(200);
        type(register, R.id.passwordView, "secret6");
        type(register, R.id.authcodeView, wrong(code));
        register.findViewById(R.id.registerBtn).performClick();
        // After the wrong code, 2000 of StartApp.run gives the refusal time to arrive before the
        // screen and the log-in state are checked.
        StartApp.run(2000);
        assertFalse(register.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());

        // The same screen is reused, so only the code field changes and the password typed earlier
        // stays.
        type(register, R.id.authcodeView, code);
        register.findViewById(R.id.registerBtn).performClick();
        until(register::isFinishing);
        // The server store must now hold a user whose "phone" field equals the registered number.
        assertNotNull(BackendApp.server.store().users.first(u -> "13800138001".equals(u.getString("phone"))));
    }

    /** SMS-code log-in: the code sent to the phone signs the account in; a wrong code keeps the screen open. */
    @Test
    public void logsInWithSmsCode() throws Exception {
        // Creates the account without a screen: checkServerId must emit true, and the code that
        // the server then recorded for this phone is read straight away for registerAccount.
        assertTrue(new ServerModel().checkServerId("13800138002", 0, 0, System.currentTimeMillis()).toBlocking().first());
        String first = BackendApp.server.smsCode("13800138002");
        ApiClient2.registerAccount(new okhttp3.Callback() {
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
            }

            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                response.close();
            }
        }, 0, "13800138002", Integer.parseInt(first), "secret6");
        until(() -> BackendApp.server.store().users.first(u -> "13800138002".equals(u.getString("phone"))) != null);

        VerificationLoginActivity login = Robolectric.buildActivity(VerificationLoginActivity.class, new Intent()).setup().get();
        // Takes the data binding of the layout that holds the phone field, so the log-in controls
        // are reached through the binding's fields.
        VerificationLoginBinding b = DataBindingUtil.findBinding(login.findViewById(R.id.phoneView));
        assertEquals(login.findViewById(R.id.phoneView), b.phoneInput); // the phone is read from the phone field
        b.phoneInput.getInputField().setText("13800138002");
        b.getCodeButton.performClick();
        String code = code("13800138002");
        StartApp.run(200);
        b.codeInput.getInputField().setText(wrong(code));
        b.loginButton.performClick();
        // The wrong code must neither finish the screen nor sign the account in.
        StartApp.run(2000);
        assertFalse(login.isFinishing());
        assertFalse(App.getInstance().isLoggedIn());

        b.codeInput.getInputField().setText(code);
        b.loginButton.performClick();
        until(login::isFinishing);
        assertTrue(App.getInstance().isLoggedIn());
        // The signed-in user is the one whose phone was entered, not just any user.
        assertEquals("13800138002", App.getInstance().getCurrentUser().getPhone());
    }

    /** Profile: binding a phone by SMS code (a wrong code refused), then unbinding the e-mail clears it in the stand-in. */
    @Test
    public void bindsPhoneAndUnbindsEmail() throws Exception {
        User user = signIn("bind@example.org");
        // held is the user's record in the server store. The later asserts read it again after the
        // screens act, so they rely on the server changing this same object.
        JSONObject held = BackendApp.server.store().users.get(user.getUid());
        Activity profile = Robolectric.buildActivity(ProfileEntryActivity.class, new Intent()).setup().get();
        profile.findViewById(R.id.phoneContainer).performClick();
        // The bind screen is built from the intent that the profile row's click started.
        Activity bind = Robolectric.buildActivity(PhoneBindActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        type(bind, R.id.phoneView, "13800138003");
        bind.findViewById(R.id.getAuthcodeBtn).performClick();
        String code = code("13800138003");
        StartApp.run(200);
        type(bind, R.id.passwordView, "secret6");
        type(bind, R.id.authcodeView, wrong(code));
        bind.findViewById(R.id.bindBtn).performClick();
        StartApp.run(2000);
        assertFalse(bind.isFinishing());
        // The wrong code must leave the record with no phone.
        assertNull(held.getString("phone"));
        type(bind, R.id.authcodeView, code);
        bind.findViewById(R.id.bindBtn).performClick();
        until(bind::isFinishing);
        assertEquals("13800138003", held.getString("phone"));

        // A new profile screen after the bind, given 500 of StartApp.run to load before the e-mail
        // row is tapped.
        Activity again = Robolectric.buildActivity(ProfileEntryActivity.class, new Intent()).setup().get();
        StartApp.run(500);
        again.findViewById(R.id.emailContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog's positive button must make the server drop the "email" field.
        until(() -> held.getString("email") == null);
        final TextView email = again.findViewById(R.id.emailView);
        // Once the e-mail is gone, the e-mail row shows the "bind e-mail" prompt string instead of
        // an address.
        until(() -> again.getString(R.string.mine_profile_desc_bind_email).equals(email.getText().toString()));
    }

    /** Info card: the form's input with an area picked from the published list is saved to the stand-in, and a new
     *  screen loads it back from there; without an address it is refused. */
    @Test
    public void savesAndLoadsInfoCard() throws Exception {
        User user = signIn("card@example.org");
        BackendApp.trustStandIn();
        // Two districts under one city, so the district picker holds index 0 for Xihu and index 1
        // for Binjiang.
        BackendApp.server.addArea("Zhejiang", "Hangzhou", "Xihu");
        BackendApp.server.addArea("Zhejiang", "Hangzhou", "Binjiang");
        Activity card = Robolectric.buildActivity(UserCardActivity.class, new Intent()).setup().get();
        StartApp.run(500);
        card.findViewById(R.id.selectCity).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AreaSelectorDialog);
        Dialog areas = ShadowDialog.getLatestDialog();
        AreaPicker district = areas.findViewById(R.id.np_district);
        district.setValue(1); // scrolled to the second district
        // The change callback is called by hand with old value 0 and new value 1, as a scroll
        // would do.
        district.onValueChange(district, 0, 1);
        areas.findViewById(R.id.tv_confirm).performClick();
        // The city line joins province, city and district with no separator: "Zhejiang" +
        // "Hangzhou" + "Binjiang".
        assertEquals("ZhejiangHangzhouBinjiang", ((TextView) card.findViewById(R.id.cityView)).getText().toString());
        // Saving without an address must keep the screen open and show the invalid-address toast.
        card.findViewById(R.id.saveBtn).performClick();
        StartApp.run(500);
        assertFalse(card.isFinishing());
        assertTrue(ShadowToast.showedToast(card.getString(R.string.mine_profile_address_not_valid)));

        ((EditText) card.findViewById(R.id.addressView)).setText("1 Lake Road");
        ((EditText) card.findViewById(R.id.nameView)).setText("Li Lei");
        ((EditText) card.findViewById(R.id.contactNameView)).setText("Han Meimei");
        ((EditText) card.findViewById(R.id.contactPhoneView)).setText("13800138004");
        card.findViewById(R.id.saveBtn).performClick();
        until(card::isFinishing);
        // The card is looked up by the user's uid as a long.
        JSONObject held = BackendApp.server.store().cards.get((long) user.getUid());
        assertEquals("Li Lei", held.getString("username"));
        assertEquals("Han Meimei", held.getString("urgency_contact"));
        // Only the district name is stored as the area, not the joined text shown on the screen.
        assertEquals("Binjiang", held.getString("area"));

        // Deleting the local UserCard rows and then changing only the server's copy means a
        // reopened screen can show the new contact only if it loads the card from the server.
        im.xingzhe.model.database.UserCard.deleteAll(im.xingzhe.model.database.UserCard.class);
        held.put("urgency_contact", "Wang Wu");
        Activity reopened = Robolectric.buildActivity(UserCardActivity.class, new Intent()).setup().get();
        final EditText contact = reopened.findViewById(R.id.contactNameView);
        until(() -> "Wang Wu".equals(contact.getText().toString()));
    }

    /** Levels: a Lv.3 rider with 45 points is told that Lv.4 needs 90 (the bar half full), finds a tab for each of Lv.1 to Lv.10 with Lv.3's
     *  own points on its page, and may fill the first medal slot. */
    @Test
    public void levelPageAndMedalSlotsReadTheListsByLevel() throws Exception {
        User user = signIn("level3@example.org");
        // 45 points of riding must put the user on level 3, read from a refreshed user.
        ShopDeviceJobsTest.ride(user.getUid(), "r1", 45);
        assertEquals(3, ShopDeviceJobsTest.refreshed(user).getLevel());
        LevelManager.getInstance().refreshRules();
        final LevelRule cached = LevelManager.getInstance().getLevelRule(); // the stand-in's rules come after the cached ones
        // Waits until the rule object has been replaced and the new rules have 11 levels.
        until(() -> LevelManager.getInstance().getLevelRule() != cached && LevelManager.getInstance().getLevelRule().getLevelCount() == 11);

        LevelPermissionActivity rules = Robolectric.buildActivity(LevelPermissionActivity.class, new Intent()).setup().visible().get();
        // The next level's target is 90 points, shown with the unit string.
        assertEquals("90" + rules.getString(R.string.unit_hots), ((TextView) rules.findViewById(R.id.tvTargetHot)).getText().toString());
        assertEquals(rules.getString(R.string.value_level_format, 4), ((TextView) rules.findViewById(R.id.tvTargetLevel)).getText().toString());
        TabLayout tabs = rules.findViewById(R.id.tabLayout);
        assertEquals(10, tabs.getTabCount());
        assertEquals("Lv.10", tabs.getTabAt(9).getText().toString());
        assertEquals("Lv.3", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        StartApp.run(200);
        ProgressBar bar = rules.findViewById(R.id.pgLevel);
        assertFalse(bar.isIndeterminate());
        // The bar is a percentage of the target: 45 of 90 points gives 50.
        assertEquals(50, bar.getProgress());
        ScreenControlsJobsTest.shownAt(bar);
        TextView hots = null;
        // Looks for the RuleDetailFragment at position 2, the third tab (Lv.3). If none is found,
        // hots stays null and the assert at 238 throws.
        for (android.support.v4.app.Fragment f : rules.getSupportFragmentManager().getFragments()) {
            if (f instanceof RuleDetailFragment && ((RuleDetailFragment) f).getPosition() == 2) hots = f.getView().findViewById(R.id.tvHots);
        }
        // Lv.3's page shows level 3 with 40 points through the format string.
        assertEquals(rules.getString(R.string.mine_level_permission_level_hots, 3, 40), hots.getText().toString());

        Activity medals = Robolectric.buildActivity(AddUserMedalPendantActivity.class, new Intent()).setup().get();
        medals.findViewById(R.id.level_one).performClick();
        // Tapping the first slot must start MineMedalActivity.
        assertEquals(MineMedalActivity.class.getName(), shadowOf(medals).getNextStartedActivity().getComponent().getClassName());
    }

    /** Topics: posting is allowed until the day's posts are used up. */
    @Test
    public void topicPostingAllowance() throws Exception {
        signIn("level@example.org");
        LevelManager.getInstance().refreshLevelHP();
        // Waits for the refreshed level allowance to report one topic creation left.
        until(() -> LevelManager.getInstance().getLevelHP() != null && LevelManager.getInstance().getLevelHP().getBangCreate() == 1);
        Activity topics = Robolectric.buildActivity(TopicListActivity.class, new Intent()).setup().get();
        // With the allowance left, the edit menu item starts the topic add screen.
        shadowOf(topics).clickMenuItem(R.id.action_edit);
        assertEquals(im.xingzhe.activity.more.ChannelTopicAddActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());

        long channel = BackendApp.server.store().channels.all().get(0).getLongValue("id");
        // Posts five topics straight through ApiClient2 in the first channel; execute() is
        // synchronous, so each call must succeed before the next.
        for (int i = 0; i < 5; i++) {
            assertTrue(ApiClient2.addTopic((int) channel, "Ride " + i, "Out today", "", new com.baidu.mapapi.model.LatLng(30, 120)).execute().isSuccessful());
        }
        LevelManager.getInstance().fetchLevelHP();
        // After fetching again, the allowance must have fallen to zero.
        until(() -> LevelManager.getInstance().getLevelHP().getBangCreate() == 0);
        shadowOf(topics).clickMenuItem(R.id.action_edit);
        // With nothing left, the same menu item shows the refusal toast instead of opening a
        // screen.
        until(() -> "当前等级无法发布骑友圈".equals(ShadowToast.getTextOfLatestToast()));
        // No screen may be started once posting is refused.
        assertNull(shadowOf(topics).getNextStartedActivity());
    }

    /** On the pro page, going back reloads the perms (a payment may have made the user pro) and closes the page once they are in. */
    @Test
    public void proPageClosesWithReloadedPerms() throws Exception {
        User user = signIn("pro@example.org");
        until(() -> im.xingzhe.model.database.ProPerms.getProPerms() != null);
        // Before the payment, the cached ProPerms must not allow the benefit.
        assertEquals(0, im.xingzhe.model.database.ProPerms.getProPerms().getBenefitCan());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the pro page through IntentJumper as a link would, and the web screen is then
        // built from the intent it started.
        im.xingzhe.chat.jump.IntentJumper.openWebPage(caller, "http://cyclingapp.example/app_pro/#/?source=test", null, true, "test");
        Activity pro = Robolectric.buildActivity(WebActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        BackendApp.server.setPro(user.getUid(), true); // paid on the page
        // The toolbar's back arrow must reload the perms and then close the page.
        shadowOf(pro).clickMenuItem(android.R.id.home); // the toolbar's back arrow
        until(pro::isFinishing);
        // The reloaded perms must now allow the benefit, which shows the reload happened after
        // setPro.
        assertEquals(1, im.xingzhe.model.database.ProPerms.getProPerms().getBenefitCan());
    }

    /** A payment cancelled in WeChat: the result screen that WeChat opens in the app says it failed and closes, and stores no success. */
    @Test
    public void cancelledWeChatPaymentClosesItsResultScreen() throws Exception {
        // A cancelled payment is answered at once, so toast and finishing are checked without
        // waiting.
        Activity result = weChatAnswers(com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        // The success flag defaults to false when it was never stored, so the assert fails only if
        // the screen stored true.
        assertFalse(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("wechat_pay_success", false));
    }

    /** A payment made in WeChat whose order the stand-in can't be asked about: the result screen says it failed and closes. */
    @Test
    public void weChatPaymentWithUncheckableOrderClosesItsResultScreen() throws Exception {
        // The payment param is a static field, so it is set directly to give the result screen an
        // order id.
        WebActivity.lastPayParam = "order-1";
        Activity result = weChatAnswers(com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK);
        // With ERR_OK the result depends on the order lookup, so this waits for the screen to
        // finish instead of asserting at once.
        until(result::isFinishing);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("wechat_pay_success", false));
    }

    /** The result screen that WeChat opens in the app when it answers a payment with the code. */
    private static Activity weChatAnswers(int errCode) {
        // Builds the payment response that WeChat would return, carrying only the given error
        // code.
        com.tencent.mm.opensdk.modelpay.PayResp paid = new com.tencent.mm.opensdk.modelpay.PayResp();
        paid.errCode = errCode;
        com.tencent.mm.opensdk.channel.MMessageActV2.Args answer = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        // The answer is addressed to the app's own package and to WXPayEntryActivity, so the
        // started intent targets that screen.
        answer.targetPkgName = App.getInstance().getPackageName();
        answer.targetClassName = im.xingzhe.wxapi.WXPayEntryActivity.class.getName();
        answer.content = "weixin://sendresp";
        answer.bundle = new android.os.Bundle();
        // toBundle writes the response's fields into the bundle that travels with the answer.
        paid.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.send(App.getInstance(), answer); // as WeChat answers the app
        return Robolectric.buildActivity(im.xingzhe.wxapi.WXPayEntryActivity.class,
                shadowOf(App.getInstance()).getNextStartedActivity()).setup().get();
    }
}
