/*
 * Shows the logged-in user three medal-display slots, locked or open by the medal capacity of
 * their level, and lets them pick a medal for a slot. refresh reads the current user and the slot
 * capacity, and works out from the level rule at which level each slot unlocks; it then draws the
 * icons and labels. Tapping a slot either opens MineMedalActivity for a result or toasts the
 * unlock level. The medal returned in onActivityResult goes to the server through attachMedal, and
 * the slot image is replaced when the reply's res is 1. A loading dialog spans that round trip.
 */
package im.xingzhe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.segment.MineMedalActivity;
import im.xingzhe.model.database.Medal;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.level.LevelRule;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.image.ImageHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AddUserMedalPendantActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult maps each one back to the
     * slot index below.
     */
    private static final int REQUEST_LEVEL_ONE = 100;
    private static final int REQUEST_LEVEL_TWO = 101;
    private static final int REQUEST_LEVEL_THREE = 102;

    /**
     * Zero-based slot indexes, sent to the server by setMedalAvatar and used to pick which
     * ImageView shows the new medal.
     */
    private static final int SLOT_ONE = 0;
    private static final int SLOT_TWO = 1;
    private static final int SLOT_THREE = 2;
    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.iv_medal_one)
    ImageView ivMedalOne;
    @InjectView(R.id.tv_medal_one)
    TextView tvMedalOne;
    @InjectView(R.id.messageArrow1)
    ImageView messageArrow1;
    @InjectView(R.id.level_one)
    RelativeLayout levelOne;
    @InjectView(R.id.iv_medal_two)
    ImageView ivMedalTwo;
    @InjectView(R.id.tv_medal_two)
    TextView tvMedalTwo;
    @InjectView(R.id.messageArrow2)
    ImageView messageArrow2;
    @InjectView(R.id.level_two)
    RelativeLayout levelTwo;
    @InjectView(R.id.iv_medal_three)
    ImageView ivMedalThree;
    @InjectView(R.id.tv_medal_three)
    TextView tvMedalThree;
    @InjectView(R.id.messageArrow)
    ImageView messageArrow;
    @InjectView(R.id.level_three)
    RelativeLayout levelThree;
    @InjectView(R.id.activity_add_medal_show)
    LinearLayout activityAddMedalShow;

    /**
     * Number of open slots, from LevelManager's capacity for the user's level. Slot n (1 to 3) is
     * drawn as open when medalCount is at least n.
     */
    private int medalCount;
    /**
     * Levels at which slots one to three unlock, shown in the locked labels and checked on tap.
     * These defaults stay unless the level rule's list has a matching step.
     */
    private int levelOneRequirement = 5;
    private int levelTwoRequirement = 10;
    private int levelThreeRequirement = 13;
    /**
     * Set by refresh. When it is null, refresh finishes the activity and returns before any view
     * is updated.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medal_show);
        // Views must be injected before refresh, which writes to the labels and images.
        ButterKnife.inject(this);
        refresh();
        levelOne.setOnClickListener(this);
        levelTwo.setOnClickListener(this);
        levelThree.setOnClickListener(this);
    }

    public void refresh() {
        initToolbar(true);

        user = App.getInstance().getCurrentUser();
        // With no current user the screen closes before medalCount or the requirements are
        // touched, so they keep their initial values.
        if (user == null) {
            finish();
            return;
        }

        medalCount = LevelManager.getInstance().getMedalCapacity(user.getLevel());
        LevelRule rule = LevelManager.getInstance().getLevelRule();
        if (rule != null) {
            // The list is read with index as level and value as the number of slots at that level.
            // Each point where the value steps up by one from 0, 1 or 2 records that index as the
            // unlock level for slot one, two or three. Example: for [0,0,1,1,2,3] the steps fall
            // at i=2, 4 and 5, so the requirements become 2, 4 and 5.
            List<Integer> list = rule.getMedalHangCountList();
            if (list != null) {
                for (int i = 1; i < list.size(); i++) {
                    // A step that repeats later in the list overwrites the earlier index. A jump
                    // of two or more, such as 0 to 2, matches no branch and leaves that default in
                    // place. A list with fewer than two entries changes nothing.
                    if (list.get(i - 1) == 0 && list.get(i) == 1) {
                        levelOneRequirement = i;
                    } else if (list.get(i - 1) == 1 && list.get(i) == 2) {
                        levelTwoRequirement = i;
                    } else if (list.get(i - 1) == 2 && list.get(i) == 3) {
                        levelThreeRequirement = i;
                    }
                }
            }
        }
        updateImages();
        updateLabels();
    }

    /**
     * Slot n shows its unlock text with the requirement filled in while medalCount is below n, and
     * the select prompt otherwise. Example: with medalCount 1 and levelTwoRequirement 10, slot one
     * shows the select prompt and slot two shows the level-two text with 10.
     */
    public void updateLabels() {
        // 奖杯等级
        tvMedalOne.setText(medalCount < 1
                ? getString(R.string.mine_medal_level_one, levelOneRequirement)
                : getString(R.string.mine_medal_level_select));
        tvMedalTwo.setText(medalCount < 2
                ? getString(R.string.mine_medal_level_two, levelTwoRequirement)
                : getString(R.string.mine_medal_level_select));
        tvMedalThree.setText(medalCount < 3
                ? getString(R.string.mine_medal_level_three, levelThreeRequirement)
                : getString(R.string.mine_medal_level_select));
    }

    public void updateImages() {

        // Each slot first gets the lock or add icon from medalCount. The worn medals loaded below
        // then replace the icons of the first slots.
        ivMedalOne.setImageResource(medalCount < 1
                ? R.drawable.lock_icon_gray
                : R.drawable.add_icon_gray);

        ivMedalTwo.setImageResource(medalCount < 2
                ? R.drawable.lock_icon_gray
                : R.drawable.add_icon_gray);

        ivMedalThree.setImageResource(medalCount < 3
                ? R.drawable.lock_icon_gray
                : R.drawable.add_icon_gray);

        // 显示用户已经佩戴的奖杯
        String medalSmall = user.getMedalSmall();
        // The user's medalSmall value is split on ';' and each piece is loaded as a picture. A
        // null or empty value leaves only the lock or add icons. Example: "a;b" loads a into slot
        // one and b into slot two, slot three keeps its icon, and any entries past the third are
        // ignored.
        String[] medals = TextUtils.isEmpty(medalSmall) ? null : medalSmall.split(";");
        if (medals == null) {
            return;
        }
        String pic;
        if (medals.length >= 1) {
            pic = medals[0];
            ImageHelper.load(this, pic, ivMedalOne, 2);
        }
        if (medals.length >= 2) {
            pic = medals[1];
            ImageHelper.load(this, pic, ivMedalTwo, 2);
        }
        if (medals.length >= 3) {
            pic = medals[2];
            ImageHelper.load(this, pic, ivMedalThree, 2);
        }
    }

    @Override
    public void onClick(View view) {
        // A tapped slot opens the medal picker when the user's level reaches that slot's
        // requirement, with a request code naming the slot. Otherwise a toast shows the same text
        // as the locked label.
        switch (view.getId()) {
            case R.id.level_one:
                if (user.getLevel() >= levelOneRequirement) {
                    startActivityForResult(new Intent(this, MineMedalActivity.class), REQUEST_LEVEL_ONE);
                } else {
                    App.getInstance().showToast(getString(R.string.mine_medal_level_one, levelOneRequirement));
                }
                break;
            case R.id.level_two:
                if (user.getLevel() >= levelTwoRequirement) {
                    startActivityForResult(new Intent(this, MineMedalActivity.class), REQUEST_LEVEL_TWO);
                } else {
                    App.getInstance().showToast(getString(R.string.mine_medal_level_two, levelTwoRequirement));
                }
                break;
            case R.id.level_three:
                if (user.getLevel() >= levelThreeRequirement) {
                    startActivityForResult(new Intent(this, MineMedalActivity.class), REQUEST_LEVEL_THREE);
                } else {
                    App.getInstance().showToast(getString(R.string.mine_medal_level_three, levelThreeRequirement));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick changes nothing. OK is passed on to the
        // caller with setResult before the upload runs, so the caller sees it even if the server
        // later refuses.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            // The loading dialog opened here is closed in attachMedal's callbacks, or right away
            // below when the picker returned no medal.
            showLoadingDialog();
            final Medal medal = data.getParcelableExtra("medal");
            if (medal != null) {
                if (requestCode == REQUEST_LEVEL_ONE) {
                    attachMedal(medal, SLOT_ONE);
                } else if (requestCode == REQUEST_LEVEL_TWO) {
                    attachMedal(medal, SLOT_TWO);
                } else if (requestCode == REQUEST_LEVEL_THREE) {
                    attachMedal(medal, SLOT_THREE);
                }
            } else {
                dismissDialog();
                App.getInstance().showToastRes(R.string.mine_medal_toast_add_failed);
            }
        }
    }

    /**
     * Sends the medal id and the zero-based slot to the server. The request runs on the io
     * scheduler and the reply body is parsed there; the result is then delivered on the main
     * thread. When setMedalAvatar gives no call, nothing is sent and only the dialog is closed.
     */
    public void attachMedal(final Medal medal, final int slot) {
        okhttp3.Call call = ApiClient2.setMedalAvatar(medal.getMid(), slot);
        if (call != null) {
            Observable.create(new NetSubscribe(call))
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Object, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Object s) {
                            return parseResponse((String) s);
                        }

                        // A reply counts as success only when its JSON has res equal to 1. A body
                        // that is not valid JSON is logged and passed on as false rather than as
                        // an error, so the user sees the failure toast.
                        public Observable<Boolean> parseResponse(String response) {
                            boolean res = false;
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                res = JsonUtils.getInt("res", responseObject) == 1;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return Observable.just(res);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        // onCompleted and onError both close the dialog, so it closes whether the
                        // stream ends normally or fails. An error shows no toast.
                        @Override
                        public void onCompleted() {
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                        }

                        @Override
                        public void onNext(Boolean success) {
                            handleResult(success);
                        }

                        // On success only the chosen slot's image becomes the medal's picture; the
                        // other slots and all labels keep what refresh drew.
                        public void handleResult(boolean success) {
                            dismissDialog();
                            if (success) {
                                App.getInstance().showToastRes(R.string.mine_medal_toast_add_successful);
                                switch (slot) {
                                    case SLOT_ONE:
                                        ImageHelper.load(AddUserMedalPendantActivity.this, medal.getPic(), ivMedalOne, 2);
                                        break;
                                    case SLOT_TWO:
                                        ImageHelper.load(AddUserMedalPendantActivity.this, medal.getPic(), ivMedalTwo, 2);
                                        break;
                                    case SLOT_THREE:
                                        ImageHelper.load(AddUserMedalPendantActivity.this, medal.getPic(), ivMedalThree, 2);
                                        break;
                                }
                            } else {
                                App.getInstance().showToastRes(R.string.mine_medal_toast_add_failed);
                            }
                        }
                    });
        } else {
            dismissDialog();
        }
    }
}
