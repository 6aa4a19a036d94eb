/*
 * Shows the members of an event, read from the intent as a ServerUser list, in a list view. A user
 * id, phone number and is-mine flag from the same intent are handed to the adapter along with the
 * list. Tapping a row opens that member's profile.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.adapter.EventUserAdapter;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.UserImageHelper;

import java.util.ArrayList;

public class EventUserListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.listView)
    ListView listView;

    private EventUserAdapter adapter;
    private ArrayList<ServerUser> members = new ArrayList<>();
    private long eventId = 0;
    private long userId = 0;
    private String phoneNumber;
    private boolean isMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_user_list);

        ButterKnife.inject(this);
        initToolbar(true);

        eventId = getIntent().getLongExtra("event_id", 0);
        userId = getIntent().getLongExtra("event_user_id", 0);
        phoneNumber = getIntent().getStringExtra("event_phone_number");
        isMine = getIntent().getBooleanExtra("event_is_mine", false);
        // The list from the intent replaces the empty default, so members is null when the extra
        // is missing.
        members = getIntent().getParcelableArrayListExtra("event_member_list");

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The member list is cleared and dropped once the screen is destroyed.
        if (members != null) {
            members.clear();
            members = null;
        }
    }

    private void setupViews() {
        adapter = new EventUserAdapter(members, userId, phoneNumber , isMine, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into members, and that user's id opens the profile
        // through UserImageHelper.
        ServerUser user = members.get((int) id);
        UserImageHelper.getInstance().openUserProfile(this,user.getUserId());
    }
}
