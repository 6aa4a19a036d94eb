/*
 * Collects a text comment and up to nine photos for the bike place whose id arrives in the
 * bikePlaceId extra. Photos come from the camera or a gallery picker. Their paths live in
 * photoPaths, and photoContent holds one thumbnail per path in the same order, each tagged with
 * its index. On submit the comment is built as a PlaceComment, serialised to JSON and handed with
 * the photo paths to PostQueueService, then returned to the caller in the place_comment extra.
 * Camera files are tracked in cachedPhotoFiles and deleted in onDestroy unless they were
 * submitted.
 */
package im.xingzhe.activity.bike;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.bike.bean.PlaceComment;
import im.xingzhe.activity.bike.view.PlaceFormView;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.view.StarBarView;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.PopupMenuHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddBikePlaceCommentActivity extends BaseActivity implements PlaceFormView {


    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.car_comment)
    TextView carComment;
    @InjectView(R.id.car_star_bar)
    StarBarView carStarBar;
    @InjectView(R.id.photoCotent)
    LinearLayout photoContent;
    @InjectView(R.id.photoAddBtn)
    ImageButton photoAddBtn;
    @InjectView(R.id.car_submit)
    TextView carSubmit;
    @InjectView(R.id.activity_car_comment)
    LinearLayout activityCarComment;
    @InjectView(R.id.et_car_place_desc)
    EditText etCarPlaceDesc;

    // request code for file select
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult.
     */
    private static final int REQUEST_CAPTURE_PHOTO = 0;
    /**
     * Target file for the camera app. It is saved in onSaveInstanceState and restored in onCreate,
     * because this activity can be destroyed and recreated while the camera app runs.
     */
    private File capturedPhotoFile;

    private int placeId;
    private PlaceComment comment;

    private String commentText;
    /**
     * Selected photo paths in display order; index i matches the thumbnail at child i of
     * photoContent.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Camera files that still need deleting: paths are added when captured and removed when
     * submitted.
     */
    private List<String> cachedPhotoFiles = new LinkedList<>();

    private DisplayImageOptions imageOptions =  new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.avatar_team)
            .showImageOnFail(R.drawable.avatar_team)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String capturedPath = savedInstanceState.getString("capturedPhotoFile");
            if (capturedPath != null) {
                capturedPhotoFile = new File(capturedPath);
            }
        }
        placeId = getIntent().getIntExtra("bikePlaceId", 0);
        // With no place id the screen returns before setting its layout or injecting views, so
        // nothing else on it is set up.
        if(placeId == 0) {
            App.getInstance().showToast(getString(R.string.bike_place_add_comment_not_found));
            return;
        }
        setContentView(R.layout.activity_car_comment);

        ButterKnife.inject(this);

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (capturedPhotoFile != null) {
            outState.putString("capturedPhotoFile", capturedPhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 删除未随评论提交的拍照文件
        for (String photoPath : cachedPhotoFiles){
            // Submitted camera files were already dropped from this list, so only unsent ones are
            // deleted here.
            File cachedFile = new File(photoPath);
            if (cachedFile.exists()){
                cachedFile.delete();
            }
        }
    }

    public void initViews(){

        initToolbar(false);
        comment = new PlaceComment();
        toolbarTitle.setText(getString(R.string.bike_comment_title));
        carSubmit.setOnClickListener(submitClickListener);
        photoAddBtn.setOnClickListener(addPhotoClickListener);
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commentText = etCarPlaceDesc.getText().toString().trim();
            // The text is trimmed first, so input of only spaces counts as empty. More than 900
            // characters is rejected, and a user who is not logged in goes to login.
            if (commentText.equals("")){
                // 内容不能为空
                App.getInstance().showToastRes(R.string.topic_create_toast_content_empty);
                return;
            }
            if(commentText.length() > 900) {
                App.getInstance().showToast(getString(R.string.bike_place_comment_word_limit));
                return;
            }
            if(!App.getInstance().isLoggedIn()) {
                App.getInstance().redirectToLogin();
                return;
            }
            // The comment is filled from the form and the current user; the place id is stored as
            // the comment's id.
            comment.setId(placeId);
            comment.setSelected(false);
            comment.setContent(commentText);
            comment.setUserDetail(PostQueue.buildCurrentUser());
            comment.setCreateTime(-1L);
            if(photoPaths != null && !photoPaths.isEmpty()) {
                String pics = "";
                for (String filePath : photoPaths) {
                    pics = pics + ("file://" + filePath + ";");
                    cachedPhotoFiles.remove(filePath);
                }
                comment.setCommentPics(pics.substring(0, pics.length() - 1));
            }
            // The post is queued, not sent here; the screen finishes at once and returns the
            // comment to the caller with RESULT_OK.
            PostQueue currActivity = new PostQueue(placeId, PostQueue.TYPE_SHOP_COMMENT, JSON.toJSONString(comment));
            PostQueueService.enqueue(getApplicationContext(), currActivity, photoPaths);
            Intent intent = new Intent();
            intent.putExtra("place_comment", comment);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both options need mounted external storage and a temp image directory; without a
            // directory the tap does nothing.
            if (!FileUtils.isExternalStorageMounted()) {
                App.getInstance().showToastRes(R.string.sdcard_null);
                return;
            }

            final File photoDir = ImageUtils.getTempImageDir();
            if (photoDir == null) {
                return ;
            }

            // 拍照 or 相册
            CharSequence[] items = {
                    getText(R.string.dialog_take_photo),
                    getText(R.string.dialog_photo_album)};

            StyledAlertDialogBuilder styledAlertDialog = new StyledAlertDialogBuilder(AddBikePlaceCommentActivity.this);
            styledAlertDialog.setTitle(R.string.dialog_choose_image).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // 拍照
                        capturedPhotoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
                        // Each capture gets a new file named after the current time in
                        // milliseconds, and the camera app writes to it through EXTRA_OUTPUT.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedPhotoFile));

                        // Starting the capture can throw, for example when no app handles the
                        // intent; the user then gets a toast instead.
                        try {
                            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
                        } catch (Exception e) {
                            App.getInstance().showToastRes(R.string.toast_find_no_image_app);
                        }

                    } else if (which == 1) {
                        // 相册
                        ImageChooserIntents.startPickPhoto(AddBikePlaceCommentActivity.this, 9, photoPaths, REQUEST_PICK_PHOTO);
                    }
                }
            }).show();

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAPTURE_PHOTO:
                // The camera result carries no path, so the file chosen before launching the
                // camera is used.
                addPhotoPath(capturedPhotoFile.getAbsolutePath());
                break;
            case REQUEST_PICK_PHOTO:
                onPhotosPicked(data);
                break;
            default:
                break;

        }


    }
    /**
     * Adds a camera photo to both lists, so it is shown and is also deleted on destroy unless
     * submitted.
     */
    public void addPhotoPath(String path) {
        photoPaths.add(path);
        cachedPhotoFiles.add(path);
        refreshPhotoViews();
    }

    private void onPhotosPicked(Intent data) {
        // Replaces the whole list with the picker's selection; the current list was passed to the
        // picker as the starting selection.
        photoPaths = ImageChooserIntents.getSelectedPaths(data);
        refreshPhotoViews();
    }

    public void refreshPhotoViews(){
        // Rebuilds every thumbnail from photoPaths, so views and paths stay in the same order.
        photoContent.removeAllViews();
        for (int i = 0; i < photoPaths.size(); i++) {
            ImageView photoView = (ImageView) getLayoutInflater().inflate(R.layout.channel_topic_add_photo_item, photoContent, false);
            photoContent.addView(photoView);
            // The tag holds the thumbnail's index; a tap reads it back to know which path the menu
            // should remove.
            photoView.setTag(i);
            ImageLoader3.getInstance().displayImage(("file://" + photoPaths.get(i)), photoView, imageOptions, 8);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView) view;
                    int position = (Integer) view.getTag();
                    showPhotoMenu(imageView, position);
                }
            });
          }
        // The add button hides once nine photos are shown, the same 9 passed to the picker;
        // removing a photo through the menu shows it again.
        if (photoPaths.size() == 9) {
            photoAddBtn.setVisibility(View.GONE);
        }
    }
    void showPhotoMenu(final ImageView imageView, final int position){
        PopupMenuHelper popupMenuHelper = new PopupMenuHelper(AddBikePlaceCommentActivity.this, imageView);
        popupMenuHelper.inflateMenu(R.menu.menu_image_delete);
        popupMenuHelper.show();
        popupMenuHelper.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Removes the view and the path at position, then lowers the tag of every later
                // child by one so tags keep matching indices. With three photos tagged 0, 1, 2,
                // deleting position 1 leaves tags 0 and 1.
                imageView.setVisibility(View.GONE);
                photoAddBtn.setVisibility(View.VISIBLE);
                photoContent.removeViewAt(position);
                photoPaths.remove(position);
                for (int i = position; i < photoContent.getChildCount(); i++){
                    ImageView photoTopic = (ImageView) photoContent.getChildAt(i).findViewById(R.id.photoTopic);
                    int curTag = (Integer) photoTopic.getTag();
                    photoTopic.setTag(curTag - 1);
                }
                // Any removal clears the selected flag that showEditResult sets.
                if (comment.isSelected()){
                    comment.setSelected(false);
                }
                // With no photos left, the comment's picture list is emptied.
                if(photoPaths.size() == 0) {
                    comment.setCommentPics("");
                }
                return true;
            }
        });
    }

    /**
     * Form view callback: success shows a toast and closes the screen with RESULT_OK, while
     * failure keeps it open.
     */
    @Override
    public void showAddResult(boolean success) {
        if(success) {
            App.getInstance().showToast(getString(R.string.bike_place_add_comment_success));
            setResult(RESULT_OK);
            finish();
        } else {
            App.getInstance().showToast(getString(R.string.bike_place_add_comment_failed));
        }
    }

    @Override
    public void showEditResult(boolean success) {
        // Stores the outcome in the comment's selected flag; a failure also shows a toast.
        comment.setSelected(success);
        if(!success) {
            App.getInstance().showToast(getString(R.string.bike_place_submit_place_failed));
        }
    }

    @Override
    public void showPlaceLoading() {
        showLoadingDialog();
    }

    @Override
    public void hidePlaceLoading() {
        dismissDialog();
    }
}
