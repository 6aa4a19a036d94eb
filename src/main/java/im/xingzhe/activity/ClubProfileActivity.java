/*
 * Lets a user create a new club or edit an existing one, depending on whether the launch intent
 * carries a club_v4 parcel. onCreate builds the shared club object, either from that parcel or
 * from the current user and location. bindClub then fills the form and sets up the tag input bar
 * and the tag grid. The city picker, the avatar chooser and the crop step all report back through
 * onActivityResult, which writes a city, coordinates or a newly uploaded picture URL into club.
 * The commit button validates the form, joins the selected tags and sends club to ClubPresenter
 * for create or update, finishing the screen on success.
 */
package im.xingzhe.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.UriUtils;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.FloatingInputBox;
import im.xingzhe.view.InterceptableEditText;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.TagLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 车队资料
 * 用于车队创建和资料修改
 */
public class ClubProfileActivity extends BaseClubActivity {

    /**
     * Camera output is written to photoDir plus this name. onActivityResult rebuilds the URI from
     * tempPhotoFile before handing it to the crop step.
     */
    private static final String TEMP_PHOTO_NAME = "photo_temp.jpg";
    /**
     * Crop output file under photoDir. uploadAvatar reads the same path, so cropAvatar and
     * uploadAvatar must agree on it.
     */
    private static final String UPLOAD_FILE_NAME = "upload.jpg";

    /**
     * Request code for the city picker started by cityChoose. It must stay distinct from the photo
     * codes 0 to 2, which are handled in the same switch.
     */
    public static final int REQUEST_CITY_CHOOSE = 0xff;
    private static final int REQUEST_TAKE_PHOTO = 0;
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_CROP = 2;

    /**
     * Title limit used by the live counter and by validateInput. Typing past it is allowed, but it
     * turns the counter red and blocks commit.
     */
    private static final int MAX_TITLE_LENGTH = 20;
    /**
     * Same role for the description. There is no lower bound, so an empty description passes
     * validation.
     */
    private static final int MAX_DESCRIPTION_LENGTH = 50;

    @InjectView(R.id.add_tag_input_bar)
    FloatingInputBox mInputBar;
    @InjectView(R.id.ct_tags)
    TagLayout mTagLayout;
    @InjectView(R.id.titleHint)
    TextView titleHint;
    @InjectView(R.id.titleEdit)
    EditText titleEdit;
    @InjectView(R.id.cityView)
    TextView cityView;
    @InjectView(R.id.cityContainer)
    LinearLayout cityContainer;
    @InjectView(R.id.descptionHint)
    TextView descptionHint;
    @InjectView(R.id.descptionEdit)
    EditText descptionEdit;
    @InjectView(R.id.avatarView)
    ImageButton avatarView;
    @InjectView(R.id.commitBtn)
    Button commitBtn;
    @InjectView(R.id.profile_container)
    ScrollView profileContainer;
    @InjectView(R.id.avatarLayout)
    RelativeLayout avatarLayout;
    @InjectView(R.id.tagLaoyut)
    LinearLayout tagLaoyut;

    /**
     * Obtained from ClubPresenter.getInstance in onCreate. Create, update and image upload all go
     * through it.
     */
    private ClubPresenter clubPresenter;

    /**
     * Assigned only once the camera permission is granted. The REQUEST_TAKE_PHOTO result reads it,
     * so it must be set before that result arrives.
     */
    private File tempPhotoFile;

    /**
     * Built in showAvatarChooser and reused by cropAvatar and uploadAvatar. It stays null until
     * the avatar chooser has run with storage mounted.
     */
    private String photoDir;

    private Dialog progressDialog;

    private Intent launchIntent;

    private View.OnClickListener tagClickListener;
    /**
     * The club being created or edited. Every later step writes into it: validation, tags, city
     * choice and avatar URL.
     */
    private ClubV4 club;
    /**
     * Tags the user currently has selected, in selection order. It is the source of the club's tag
     * string at commit time.
     */
    private List<String> selectedTags;
    /**
     * Candidate tags: the preset array plus any tags already on club. As a HashSet it drops
     * duplicates and gives no fixed display order.
     */
    private Set<String> allTags;
    private final String customTagLabel = "自定义";
    /**
     * Upper bound on selectedTags, enforced by the tag click listener.
     */
    private final int maxTagCount = 3;

    /**
     * true for a new club, false when editing. It decides the button text, the title, how bindClub
     * fills the form, and whether commit creates or updates.
     */
    private boolean isCreating = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_profile);
        ButterKnife.inject(this);
        initToolbar(true);
        launchIntent = getIntent();

        allTags = new HashSet<>();
        // allTags must be filled before bindClub, because initTagLayout iterates over it.
        allTags.addAll(Arrays.asList(getResources().getStringArray(R.array.all_tags)));

        clubPresenter = ClubPresenter.getInstance();
        club = launchIntent.getParcelableExtra("club_v4");

        // An incoming club means edit mode. Otherwise a blank ClubV4 is prepared with the current
        // user as owner.
        if (club != null) {
            isCreating = false;
            commitBtn.setText(R.string.club_create_btn_save);
            setTitle(R.string.club_create_title_edit);
        } else {
            isCreating = true;

            club = new ClubV4();

            // 初始化车队创建者，和当前所在城市
            User user = App.getInstance().getCurrentUser();
            // Without a logged-in user there is no owner id. The activity finishes and returns
            // before bindClub and the text watchers run.
            if (user == null) {
                // 未登陆，跳转到登陆页面。
                App.getInstance().redirectToLogin();
                finish();
                return;
            }

            club.setUserId(user.getUid());

            club.setStatus(1);
            // A new club starts with its creator as its only member.
            club.setMemberCount(1);
            setTitle(R.string.club_create_title_create);

            // Coordinates come from the last known location in AppSettings and can be replaced
            // later by the city picker.
            LatLng loc = AppSettings.getInstance().getCurLocation();
            club.setLatitude(loc.latitude);
            club.setLongitude(loc.longitude);
            // City and province names come from the user profile. cityId is left as ClubV4
            // constructs it, and validateInput requires it to be positive.
            club.setCityName(user.getCity());
            club.setProvinceName(user.getProvince());
        }

        // bindClub must run after club is settled, because the tag grid reads club.getTags().
        bindClub(club, isCreating);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the length from the field rather than from s. For example, 21 characters
                // shows 21/20 in red, while 20 shows 20/20 in grey.
                int textLen = titleEdit.getText().length();
                titleHint.setText(textLen + "/" + MAX_TITLE_LENGTH);
                if (textLen > MAX_TITLE_LENGTH) {
                    titleHint.setTextColor(Color.parseColor("#e51c23"));
                } else {
                    titleHint.setTextColor(Color.parseColor("#9e9e9e"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        descptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same counter for the description: 51 characters shows 51/50 in red, and 50 shows
                // 50/50 in grey.
                int textLen = descptionEdit.getText().length();
                descptionHint.setText(textLen + "/" + MAX_DESCRIPTION_LENGTH);
                if (textLen > MAX_DESCRIPTION_LENGTH) {
                    descptionHint.setTextColor(Color.parseColor("#e51c23"));
                } else {
                    descptionHint.setTextColor(Color.parseColor("#9e9e9e"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void bindClub(ClubV4 clubInfo, boolean isCreating) {
        // On devices flagged by AppSettings, the avatar and tag sections are hidden. A fixed tag
        // string is put on clubInfo before initTagLayout reads the tags.
        if (AppSettings.getInstance().isZteDevice()) {
            avatarLayout.setVisibility(View.GONE);
            clubInfo.setTag("骑行;休闲");
            tagLaoyut.setVisibility(View.GONE);
        }
        // Only edit mode pre-fills the form. The counters are set directly here because the text
        // watchers are added only after bindClub returns.
        if (!isCreating) {
            titleEdit.setText(clubInfo.getTitle());
            // getTitle is used without a null check, so a club being edited must carry a title.
            titleHint.setText(clubInfo.getTitle().length() + "/" + MAX_TITLE_LENGTH);
            cityView.setText(clubInfo.getCityName() == null ? getString(R.string.value_not_setting) : clubInfo.getCityName());
            descptionEdit.setText(clubInfo.getDescription() == null ? "" : clubInfo.getDescription());
            descptionHint.setText(descptionEdit.getText().length() + "/" + MAX_DESCRIPTION_LENGTH);
            ImageLoader3.getInstance().displayImage(clubInfo.getPicUrl(), avatarView, ImageLoader3.OPTIONS_CLUB_AVATAR, 12);
        }

        // 不允许输入换行
        KeyboardUtils.addInputFilters(descptionEdit, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Only the last character of each inserted chunk is checked. A chunk ending in a
                // line feed is dropped whole; for example, pressing Enter inserts a single line
                // feed and nothing is added. Any other chunk passes unchanged.
                if (source.length() > 0) {
                    char ch = source.charAt(source.length() - 1);
                    if (Character.isISOControl(ch) && ch == '\n') {
                        return "";
                    }
                }

                return source;
            }
        });

        // The input bar is set up before the tag grid, because the grid's custom tag opens that
        // bar.
        initInputBar();

        initTagLayout();
    }

    private void initTagLayout() {
        // Resets the field list. The local list declared below shadows it and holds the club's
        // existing tags only for the selection check.
        selectedTags = new ArrayList<>();

        mTagLayout.setDefaultTagStyle();
        mTagLayout.setColumnCount(4);
        mTagLayout.setLayoutResource(R.layout.item_tag_club_profile);
        // A click on the custom label opens the input bar. Any other tag toggles its selected
        // state. For example, with three tags already selected, a fourth click shows the limit
        // toast and leaves that tag unselected.
        tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((TextView) v).getText().toString();
                if (text.equals(customTagLabel)) {
                    mInputBar.showInput();
                } else {
                    if (v.isSelected()) {
                        // remove from tags.
                        selectedTags.remove(text);
                        v.setSelected(false);
                    } else {
                        // add to tags if the number < 3
                        if (selectedTags.size() >= maxTagCount) {
                            App.getInstance().showToastRes(R.string.club_create_toast_tag_num_limit);
                        } else {
                            selectedTags.add(text);
                            v.setSelected(true);
                        }
                    }
                }
            }
        };

        List<String> selectedTags = new ArrayList<>();
        String tags[] = club.getTags();
        if (tags != null) {
            // Arrays.asList gives a fixed-size list used only for contains. Existing tags are
            // added to allTags so that tags outside the preset list still get a view.
            selectedTags = Arrays.asList(tags);
            allTags.addAll(selectedTags);
        }
        for (String tag : allTags) {
            // Empty entries, such as a blank preset or an empty piece of the club's tags, get no
            // view.
            if (TextUtils.isEmpty(tag)) continue;
            boolean selected = selectedTags.contains(tag);
            if (selected) this.selectedTags.add(tag);
            mTagLayout.addTag(tag, selected, tagTextSize).setOnClickListener(tagClickListener);
        }
        // The custom label is added last, and addCustomTag relies on it being the final child.
        mTagLayout.addTag(customTagLabel, false, tagTextSize).setOnClickListener(tagClickListener);
    }

    /**
     * Text size passed to every addTag call, so preset tags, custom tags and the trailing label
     * all match.
     */
    private final int tagTextSize = 13;
    /**
     * Keeps the custom label at the end: children [A, B, label] become [A, B, X, label]. The new
     * tag starts unselected. Names are not checked against existing tags, so repeating a name adds
     * a second view.
     */
    private void addCustomTag(String tagText) {
        // 去掉末尾的“自定义”标签，添加新标签后再放回末尾
        if (mTagLayout.getChildCount() > 0) {
            mTagLayout.removeViewAt(mTagLayout.getChildCount() - 1);
        }

        mTagLayout.addTag(tagText, false, tagTextSize).setOnClickListener(tagClickListener);
        mTagLayout.addTag(customTagLabel, false, tagTextSize).setOnClickListener(tagClickListener);

        // Because clearing and hiding happen here, the bar closes only after a tag has actually
        // been added.
        mInputBar.clearInput();
        mInputBar.hideInput();

        mTagLayout.requestLayout();
    }

    private void initInputBar() {
        // An empty listener makes the bar itself clickable, so taps on it are consumed instead of
        // reaching views behind it.
        mInputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mInputBar.getEditText().setMaxLines(1);
        mInputBar.getEditText().setHint(R.string.club_create_add_tag);

        View confirmBtn = mInputBar.getSendButton();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = mInputBar.getInputText();
                // Whitespace-only input counts as empty. Otherwise the trimmed text becomes the
                // tag; for example, " ab " adds "ab".
                if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())) {
                    App.getInstance().showToastRes(R.string.club_create_toast_tag_name_empty);
                } else {
                    addCustomTag(inputText.trim());
                }
            }
        });

        // The send button's label is replaced only when the button is a TextView.
        if (confirmBtn instanceof TextView) {
            ((TextView) confirmBtn).setText(R.string.confirm);
        }

        mInputBar.getEditText().setOnKeyPreImeListener(new InterceptableEditText.KeyPreImeListener() {
            @Override
            public boolean handleKeyPreIme(int keyCode, KeyEvent event) {
                // Back closes an open input bar and is consumed before the keyboard sees it. When
                // the bar is already closed, the key continues normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mInputBar.isInputShowing()) {
                        mInputBar.hideInput();
                        return true;
                    }
                }
                return false;
            }
        });

        // 标签最多 4 个字
        InputFilter[] filters = mInputBar.getEditText().getFilters();
        // The length limit is appended to the existing filters instead of replacing them. For
        // example, two existing filters become an array of three, with the 4-character
        // LengthFilter last.
        if (filters == null) {
            filters = new InputFilter[1];
        } else {
            InputFilter[] tmp = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, tmp, 0, filters.length);
            filters = tmp;
        }
        filters[filters.length - 1] = new InputFilter.LengthFilter(4);
        mInputBar.getEditText().setFilters(filters);

    }


    @OnClick(R.id.cityContainer)
    void cityChoose() {
        // The picker result returns under REQUEST_CITY_CHOOSE, and onActivityResult reads its
        // bici_latlng extra.
        Intent intent = new Intent(this, EventStartPointSelectActivity.class);
        startActivityForResult(intent, REQUEST_CITY_CHOOSE);
    }

    @OnClick(R.id.commitBtn)
    void createClick() {
        if (isCreating) {
            createClub();
        } else {
            updateClub();
        }
    }

    @OnClick(R.id.avatarView)
    void onAvatarClick() {
        KeyboardUtils.hideKeyboard(descptionEdit);
        showAvatarChooser();
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the title must be 3 to
     * MAX_TITLE_LENGTH characters ("ab" fails, and so do 21 characters), the description at most
     * MAX_DESCRIPTION_LENGTH, and cityId positive. Lengths are of the untrimmed text, so spaces
     * count. Title and description are copied into club only on success.
     */
    private boolean validateInput() {
        String title = titleEdit.getText().toString();
        if (TextUtils.isEmpty(title) || title.length() < 3) {
            App.getInstance().showToastRes(R.string.club_create_verify_name_too_short);
            return false;
        }
        if (title.length() > MAX_TITLE_LENGTH) {
            App.getInstance().showToastRes(R.string.club_create_verify_name_too_long);
            return false;
        }
        String description = descptionEdit.getText().toString();
        if (description.length() > MAX_DESCRIPTION_LENGTH) {
            App.getInstance().showToastRes(R.string.club_create_verify_notice_too_long);
            return false;
        }
        if (club.getCityId() <= 0) {
            App.getInstance().showToastRes(R.string.club_create_verify_select_city);
            return false;
        }

        club.setTitle(title);
        club.setDescription(description);
        return true;
    }

    private void createClub() {
        if (!validateInput()) return;

        showLoadingDialog(R.string.club_create_dialog_creating);
        // Tags are joined with ';' and the trailing separator is removed; for example, [a, b]
        // builds "a;b;" and then "a;b". With no selection, whatever tag club already holds is
        // kept.
        if (selectedTags != null && !selectedTags.isEmpty()) {
            StringBuilder tags = new StringBuilder();
            for (String tag : selectedTags) {
                tags.append(tag).append(";");
            }
            tags.deleteCharAt(tags.length() - 1);
            club.setTag(tags.toString());
        }

        // Callbacks are moved to the main thread so they can touch the dialog and finish the
        // activity.
        clubPresenter.createClub(club)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onNext(Object clubId) {
                        // The emitted value is cast to Long and used as the new club id.
                        saveCreatedClub((Long) clubId);
                    }

                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        App.getInstance().showToastRes(R.string.toast_create_successful);
                        LevelManager.getInstance().consumePermission(34);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e, getString(R.string.toast_create_failed));
                        dismissDialog();
                    }

                    // Records a tracking event with the new id, finishes the screen, then notifies
                    // ClubPresenter listeners with that id.
                    public void saveCreatedClub(Long clubId) {
                        ModuleTracker.forTeam()
                                .createEvent()
                                .itemId(String.valueOf(clubId))
                                .send();
                        ClubProfileActivity.this.finish();
                        ClubPresenter.notifyListeners(3, clubId.longValue(), null);
                    }
                });
    }

    private void updateClub() {
        if (!validateInput()) return;

        showLoadingDialog();
        // Unlike createClub, an empty selection sets the tag to null, so deselecting every tag
        // removes the tags on save.
        if (selectedTags != null && !selectedTags.isEmpty()) {
            StringBuilder tags = new StringBuilder();
            for (String tag : selectedTags) {
                tags.append(tag).append(";");
            }
            tags.deleteCharAt(tags.length() - 1);
            club.setTag(tags.toString());
        } else {
            club.setTag(null);
        }
        clubPresenter.updateClub(club)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e, getString(R.string.toast_edit_failed));
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean isSuccessful) {
                        onClubUpdated(isSuccessful);
                    }

                    // Passes the edited club to ClubPresenter listeners, then shows the success
                    // toast and finishes.
                    public void onClubUpdated(Boolean isSuccessful) {
                        ClubPresenter.notifyListeners(2, club.getId(), club);
                        showToastRes(R.string.toast_edit_successful);
                        ClubProfileActivity.this.finish();
                    }
                });
    }


    /**
     * Requires mounted external storage and a photo directory, and returns early if either is
     * missing. This guarantees photoDir is set before any capture or pick starts.
     */
    private void showAvatarChooser() {
        if (!FileUtils.isExternalStorageMounted()) {
            App.getInstance().showToastRes(R.string.sdcard_null);
            return;
        }

        photoDir = FileUtils.buildExternalDirectoryPath("photo/");
        BikeLogger.logDebug("bici_bike", "photoDir = " + photoDir);
        if (photoDir == null) {
            return;
        }

        // Item order matters: index 0 is the camera and index 1 is the album, matching the which
        // checks below.
        final CharSequence[] items = {getText(R.string.dialog_take_photo),
                getText(R.string.dialog_photo_album)};

        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.dialog_choose_image)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 拍照
                        if (which == 0) {

                            // The camera is used only after the CAMERA permission is granted. On
                            // denial nothing happens.
                            PermissionManager.getInstance().setPermissions(Manifest.permission.CAMERA)
                                    .requestPermissionsWithCallback(ClubProfileActivity.this,
                                            new PermissionManager.PermissionCallback() {
                                                @Override
                                                public void onGranted() {
                                                    ClubProfileActivity.this.tempPhotoFile = new File(photoDir + TEMP_PHOTO_NAME);
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    // The capture is written into tempPhotoFile through
                                                    // a URI built by UriUtils.
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                            UriUtils.getUriForFile(ClubProfileActivity.this, tempPhotoFile));
                                                    try {
                                                        // If no camera app can handle the intent, the
                                                        // exception is caught and reported by toast.
                                                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        App.getInstance().showToastRes(R.string.toast_find_no_image_app);
                                                    }
                                                }

                                                @Override
                                                public void onDenied() {

                                                }
                                            });
                        }
                        // 从相册选择
                        else if (which == 1) {
                            // Picks from the media store's external images. The chosen item's URI
                            // comes back in data.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            try {
                                startActivityForResult(intent, REQUEST_PICK_PHOTO);
                            } catch (Exception e) {
                                App.getInstance().showToast("找不到可以处理图片的应用。");
                            }

                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Drives the avatar chain (take or pick, then crop, then upload) and stores city choices.
        // Each branch acts only on its own request code.
        switch (requestCode) {
            // 拍照
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera result is located through tempPhotoFile, not through data.
                    Uri uri = UriUtils.getUriForFile(this, tempPhotoFile);
                    cropAvatar(uri);
                }
                break;
            // 从相册中选择
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    cropAvatar(uri);
                }
                break;
            // 裁切处理结束
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    uploadAvatar();
                }
                break;
            // 选择城市
            case REQUEST_CITY_CHOOSE:
                // This branch depends on data and a bici_latlng extra being present rather than on
                // resultCode.
                if (data != null) {
                    BiciLatlng addr = data.getParcelableExtra("bici_latlng");
                    if (addr != null) {
                        // The picker's point passes through CoordinateTransform.bd09ToWgs84 before
                        // it is stored in club.
                        LatLng latLng = CoordinateTransform.bd09ToWgs84(new LatLng(addr.getLatitude(), addr.getLongitude()));
                        club.setLongitude(latLng.longitude);
                        club.setLatitude(latLng.latitude);
                        // preload
                        if (City.listAll(City.class).isEmpty()) {
                            City.importDatas();
                        }
                        if (Province.listAll(Province.class).isEmpty()) {
                            Province.importDatas();
                        }
                        // storage
                        if (TextUtils.isEmpty(addr.getProvince())) {
                            club.setProvinceId(City.getCityIdByName(AppSettings.getInstance().getCurProvince()));
                        } else {
                            club.setProvinceId(City.getCityIdByName(addr.getProvince()));
                        }
                        if (TextUtils.isEmpty(addr.getCity())) {
                            club.setCityId(City.getCityIdByName(AppSettings.getInstance().getCurCity()));
                        } else {
                            club.setCityId(City.getCityIdByName(addr.getCity()));
                        }
                        // The stored and displayed city name is always the picker's, even when the
                        // id came from the fallback.
                        club.setCityName(addr.getCity());
                        //show
                        cityView.setText(addr.getCity());
                    }

                }
                break;
            // This request code needs its own result code and a city_id extra. A value of 0 means
            // no city; otherwise the city is loaded by id, and its name and id are both stored.
            case 76:
                if (resultCode == 37) {
                    int cityId = (int) data.getLongExtra("city_id", 0);
                    if (cityId != 0) {
                        City city = City.getById(cityId);
                        club.setCityName(city.getName());
                        club.setCityId(cityId);
                        cityView.setText(city.getName());
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪头像
     *
     * @param uri 待裁剪图片
     */
    protected void cropAvatar(Uri uri) {

        // Asks a crop activity for a square 640 by 640 JPEG, written to photoDir plus upload.jpg
        // rather than returned in the intent. uploadAvatar later reads that same file.
        File file = new File(photoDir + UPLOAD_FILE_NAME);
        Uri destUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        UriUtils.setIntentDataAndType(intent, "image/*", uri, true);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The REQUEST_CROP result triggers uploadAvatar in onActivityResult.
        startActivityForResult(intent, REQUEST_CROP);

    }

    /**
     * Kept so that onBackPressed can cancel an upload that is still running.
     */
    Subscription uploadSubscription;

    /**
     * Uploads the cropped file on the computation scheduler through ClubPresenter. On success it
     * puts the returned URL into club, which is what createClub or updateClub later sends, and
     * reloads the avatar view.
     */
    private void uploadAvatar() {
        App.getInstance().showToastRes(R.string.toast_uploading_avatar);

        String srcPath = photoDir + UPLOAD_FILE_NAME;
        // destPath comes from ImageUtils.createPhotoPath and is passed to uploadImage together
        // with the source path.
        String destPath = ImageUtils.createPhotoPath();
        uploadSubscription = clubPresenter.uploadImage(srcPath, destPath)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        App.getInstance().showToastRes(R.string.toast_upload_image_successful);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ClubPresenter.handleError(e);
                        App.getInstance().showToastRes(R.string.toast_upload_image_failed);
                    }

                    @Override
                    public void onNext(Object photoUrl) {
                        onAvatarUploaded((String) photoUrl);
                    }

                    public void onAvatarUploaded(String photoUrl) {
                        App.getInstance().showToastRes(R.string.toast_upload_image_successful);
                        club.setPicUrl(photoUrl);
                        ImageLoader3.getInstance().displayImage(club.getPicUrl(), avatarView, ImageLoader3.OPTIONS_CLUB_AVATAR, 12);
                    }

                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pending upload is cancelled after the default back handling, so its callbacks no
        // longer reach club or the avatar view.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The input bar sees each touch first. If it consumes the event, normal dispatch to the
        // activity's views is skipped.
        return mInputBar.handleTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
}
