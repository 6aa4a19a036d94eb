/*
 * Robolectric tests drive the event detail, password and profile screens against the server that
 * BackendApp runs inside the test. Before each test, setUp stores that server's public key in the
 * app settings and signs up a user, so each screen acts for that user. Each test builds an
 * activity, works its views and then polls with BackendApp.waitFor until the server's answer shows
 * in a view, in the activity result or in the local database.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.mvp.BackendApp;
import im.xingzhe.model.database.Event;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ScreensBackendTest {

    @Before
    public void setUp() throws Exception {
        ((BaseSharedPreference) AppSettings.getInstance()).putValue("rsa_public_key", BackendApp.server.publicKeyBase64());
        BackendApp.signUp("rider");
    }

    /** An event opened from a list shows what the server holds, and the user can join it. */
    @Test
    public void showsEventFromServerAndJoinsIt() throws Exception {
        // The event is put straight into the server's store, and the id the store gives it is the
        // one the screen is opened with.
        final long id = BackendApp.server.store().events.add(Store.obj("activityTitle", "Lake ride", "activityUserId", 0,
                "activityAddress", "North gate", "activityUserMaxCount", 10)).getLongValue("activityId");
        final Activity activity = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra("event_id", id)).setup().get();
        final TextView title = activity.findViewById(R.id.eventTitle);
        // Polling is needed because the screen loads the event in the background, so right after
        // setup the title may still be empty.
        BackendApp.waitFor(() -> "Lake ride".equals(title.getText().toString()));

        activity.findViewById(R.id.joinBtn).performClick();
        // The join is checked at three points in turn: the activity result, the locally saved
        // event, and the button.
        BackendApp.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        BackendApp.waitFor(() -> Event.findById(Event.class, id).isJoined());
        // The screen shows it too: the test ends only once the reloaded event is on the screen, not while it is on its way there.
        final TextView join = activity.findViewById(R.id.joinBtn);
        BackendApp.waitFor(() -> activity.getString(R.string.cancel).equals(join.getText().toString()));
    }

    /** The signed-in user sets a password (six characters at least, typed twice) and edits the name. */
    @Test
    public void setsPasswordAndEditsName() throws Exception {
        final Activity password = Robolectric.buildActivity(PasswordSettingActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ((EditText) password.findViewById(R.id.input1)).setText("abc");
        ((EditText) password.findViewById(R.id.input2)).setText("abc");
        password.findViewById(R.id.confirmBtn).performClick();
        // "abc" has three characters, fewer than six, so the screen refuses it and stays open.
        assertFalse(password.isFinishing());
        ((EditText) password.findViewById(R.id.input1)).setText("secret-2");
        ((EditText) password.findViewById(R.id.input2)).setText("secret-2");
        password.findViewById(R.id.confirmBtn).performClick();
        // "secret-2" has eight characters and both boxes match, so this time the screen finishes
        // with RESULT_OK.
        BackendApp.waitFor(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

        final Activity profile = Robolectric.buildActivity(ProfileEditActivity.class, new Intent()).setup().get();
        ((EditText) profile.findViewById(R.id.input1)).setText("Hill climber");
        profile.findViewById(R.id.confirmBtn).performClick();
        BackendApp.waitFor(profile::isFinishing);
        // The name is read from the app's current user, so saving the profile must update that
        // user too, not only the server.
        assertEquals("Hill climber", App.getInstance().getCurrentUser().getName());
    }
}
