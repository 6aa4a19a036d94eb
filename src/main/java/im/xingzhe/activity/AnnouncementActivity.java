/*
 * Lets a club manager write an announcement with photos and publish it to the club given by the
 * "club_id" extra. Photos come either from a gallery chooser or from the camera through the
 * context menu, and both land in the photo adapter. Camera shots are also tracked as temporary
 * files. They are deleted when the screen finishes, unless publish hands them on. A pending camera
 * path, the selected photos and the draft text survive recreation through the saved-state bundle.
 * Publishing builds a ClubNews from the text, the current user and the photo paths, passes it to
 * ClubPresenter, closes the screen and notifies club listeners.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.adapter.PhotoSelectionAdapter;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsText;
import im.xingzhe.mvp.presetner.ClubPresenter;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.util.ui.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnnouncementActivity extends BaseClubActivity implements TextWatcher {

    /**
     * Request codes that onActivityResult uses to tell a gallery selection from a camera shot.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_TAKE_PICTURE = 2;

    /**
     * Bundle keys written in onSaveInstanceState and read back in initViews.
     */
    public static final String KEY_PIC_URI = "key_pic_uri";
    public static final String KEY_ANNOUNCEMENT = "key_announcement";
    public static final String KEY_SELECTED = "key_selected";

    @InjectView(R.id.rv_photo) RecyclerView photoList;
    @InjectView(R.id.et_announcement_content) EditText content;
    @InjectView(R.id.input_hint) TextView hintView;
    @InjectView(R.id.nextBtn) TextView nextBtn;
    @InjectView(R.id.titleView)TextView titleView;

    private ClubPresenter presenter;
    private PhotoSelectionAdapter photoAdapter;
    /**
     * Absolute path of the file the camera was told to write. It is set before the camera starts,
     * survives recreation under KEY_PIC_URI, and is cleared once the shot is added.
     */
    private String picUri;

    /**
     * Shown only as the limit in the character counter.
     */
    private final int maxLength = 500;
    private final int maxPhotos = 3;

    /**
     * Paths of photos taken with the camera from this screen. Any still listed when the screen is
     * finished and destroyed are deleted, so publish() removes the ones it hands on.
     */
    private List<String> tempPaths = new LinkedList<>();

    /**
     * Club the announcement is posted to. 0 means the extra was missing.
     */
    long clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarFromTheme();
        // A missing extra yields 0, which finishes the screen before any layout is set or views
        // are bound.
        clubId = getIntent().getLongExtra("club_id", 0L);
        if (clubId == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_announcement_activity);
        // Must follow setContentView, because the views are looked up in the inflated layout;
        // titleView is used on the next line.
        ButterKnife.inject(this);
        titleView.setText(R.string.club_manager_subtitle_publish);
        presenter = ClubPresenter.getInstance();
        initViews(savedInstanceState);
    }

    private void initViews(Bundle bundle) {
        // Four photos per row. The decoration adds 5px on every side, so neighbouring thumbnails
        // sit 10px apart.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        // The 9 here matches the limit passed to the gallery chooser.
        photoAdapter = new PhotoSelectionAdapter(9);
        photoList.setLayoutManager(layoutManager);
        photoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(5, 5, 5, 5);
            }
        });
        photoList.setAdapter(photoAdapter);
        nextBtn.setText(R.string.club_announcement_btn_publish);
        // The watcher is attached before the draft text is restored below, so that setText
        // triggers onTextChanged and the counter shows the restored length.
        content.addTextChangedListener(this);
        // The bundle is null on first launch. On recreation, the pending camera path, the
        // selection and the draft are restored only if they were saved.
        if (bundle != null) {
            if (bundle.containsKey(KEY_PIC_URI)) {
                picUri = bundle.getString(KEY_PIC_URI);
            }
            if (bundle.containsKey(KEY_SELECTED)) {
                photoAdapter.addPhotos(bundle.getStringArrayList(KEY_SELECTED));
            }
            if (bundle.containsKey(KEY_ANNOUNCEMENT)) {
                content.setText(bundle.getString(KEY_ANNOUNCEMENT));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picUri != null) {
            outState.putString(KEY_PIC_URI, picUri);
        }
        // The selection is copied into an ArrayList because putStringArrayList accepts only that
        // type.
        if (photoAdapter != null && photoAdapter.getPhotos() != null) {
            outState.putStringArrayList(KEY_SELECTED, new ArrayList<>(photoAdapter.getPhotos()));
        }
        String content = this.content.getText().toString();
        // An empty draft is not saved, so a restored screen keeps an empty field.
        if (!TextUtils.isEmpty(content)) {
            outState.putString(KEY_ANNOUNCEMENT, content);
        }
    }

    @OnClick({R.id.nextBtn})
    public void topView(View view) {
        // Only nextBtn is bound to this handler, and publishing happens only for that view.
        if (view == nextBtn) {
            publish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text;
        // For null or empty text the counter shows 0 against maxLength. For 42 characters it shows
        // 42 against 500.
        if (TextUtils.isEmpty(s)) {
            text = getString(R.string.club_announcement_limit_progressive_text, 0, maxLength);
        } else {
            int length = s.length();
            text = getString(R.string.club_announcement_limit_progressive_text, length, maxLength);
        }
        hintView.setText(text);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void publish() {
        // The analytics event is counted on every tap, before validation, so rejected attempts are
        // counted too.
        MobclickAgent.onEventValue(this, "v20_club_manage_notice_release", null, 1);
        // checkInput shows its own toast on failure, so publishing simply stops here.
        if (!checkInput()) return;
        KeyboardUtils.hideKeyboard(content);
        String text = content.getText().toString();
        ClubNews news = new ClubNews();
        news.setContent(new NewsText(text));
        news.setType(0);
        news.setTeamId(clubId);
        news.setTime(-1L);
        // The author's id, level, medals, picture, name and plate number are copied from the
        // current user into the news item.
        ServerUser user = PostQueue.buildCurrentUser();
        news.setUserId(user.getUserId());
        news.setUserLevel(user.getLevel());
        news.setMedals(user.getMedalSmall());
        news.setUserPicUrl(user.getPhotoUrl());
        news.setUserName(user.getName());
        news.setPlateNum(user.getPlateNum());
        List<String> photos = photoAdapter.getPhotos();
        if (photos != null && !photos.isEmpty()) {
            String picUrl = "";
            for (String path : photos) {
                picUrl = picUrl + "file://" + path + ";";
                tempPaths.remove(path);
            }
            news.setPicUrl(picUrl.substring(0, picUrl.length() - 1));
        }
        // postNews receives the raw file paths alongside the news object.
        ClubPresenter.getInstance().postNews(getApplicationContext(), news, photos);
        finish();
        // Listeners get event 6 with the club id and the new item after finish() has been
        // requested.
        ClubPresenter.notifyListeners(6, clubId, news);
    }

    private boolean checkInput() {
        Editable editable = content.getText();
        // Text that is null, empty or whitespace only is rejected with the "input" toast.
        if (TextUtils.isEmpty(editable) || TextUtils.isEmpty(editable.toString().trim())) {
            showToastRes(R.string.club_announcement_toast_input);
            return false;
        }
        // The length is measured on the untrimmed text, so anything under 3 characters, spaces
        // included, is rejected as too short.
        if (editable.length() < 3) {
            showToastRes(R.string.club_announcement_toast_too_short);
            return false;
        }
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Without mounted external storage there is nowhere to put the shot. The item counts
            // as handled, and super is not reached.
            case R.id.take_picture:
                // 检查SD卡是否可用
                if (!FileUtils.isExternalStorageMounted()) {
                    showToastRes(R.string.sdcard_null);
                    return true;
                }
                // The file is named by the current time in milliseconds, and its path is kept in
                // picUri because the camera returns no path of its own once it has written there.
                File imageDir = ImageUtils.getTempImageDir();
                File file = new File(imageDir, System.currentTimeMillis() + ".jpg");
                picUri = file.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, REQUEST_TAKE_PICTURE);
                break;
            // The current selection is copied and passed to the chooser, so it opens with those
            // photos already checked. It allows up to 9.
            case R.id.gallery:
                List<String> selected;
                if (photoAdapter == null || photoAdapter.getPhotos() == null) {
                    selected = null;
                } else {
                    selected = new ArrayList<>(photoAdapter.getPhotos());
                }
                ImageChooserIntents.startChooser(this, 9, selected, REQUEST_PICK_IMAGE);
                break;
            case R.id.preview:
                break;
        }

        // The camera and gallery cases still fall through to super, and its result is returned.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes camera shots that were never published, once the screen closes for good: a
        // recreated screen restores its selection, which still lists them.
        if (!isFinishing()) return;
        // Only paths still listed are removed. Files that are already gone are skipped.
        for (String path : tempPaths) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. After a cancelled camera shot, picUri stays set until
        // the next take_picture overwrites it.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (data == null) break;
                List<String> paths = ImageChooserIntents.getSelectedPaths(data);
                // A null result, or one equal to the current selection, leaves the adapter
                // untouched.
                if (paths == null ||
                        (photoAdapter.getPhotos() != null && paths.equals(photoAdapter.getPhotos())))
                    break;
                photoAdapter.addPhotos(paths);
                photoAdapter.notifyDataSetChanged();
                break;
            case REQUEST_TAKE_PICTURE:
                // Without a recorded target path there is no file to add.
                if (picUri == null) {
                    showToastRes(R.string.toast_request_image_failed);
                    return;
                }
                // The shot is tracked as temporary so it is deleted unless published. picUri is
                // cleared so a later result cannot add it twice.
                tempPaths.add(picUri);
                photoAdapter.addPhoto(picUri);
                photoAdapter.notifyDataSetChanged();
                picUri = null;
                break;
        }
    }
}
