/*
 * Screen for editing an existing bike place received in the launching intent. It fills the form,
 * service tags, cover icon and photo strip from that Place, then lets the user replace the cover,
 * add or remove gallery photos (up to 10 in total), pick a location and edit the text fields. On
 * submit it validates the input, copies the values into the Place and hands any new local photos
 * to PlaceEditPresenter. The presenter answers through the PlaceEditView callbacks: showUploaded
 * starts the data submit, showSubmitted returns the updated Place to the caller, and showEditState
 * reports a delete. The photo lists, singleImageMode and photoDir are shared between the dialog,
 * onActivityResult and the upload path, so the dialog has to run before any image result arrives.
 */
package im.xingzhe.activity.bike;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.umeng.socialize.UMShareAPI;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.EventStartPointSelectActivity;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.activity.bike.presenter.PlaceEditPresenter;
import im.xingzhe.activity.bike.view.PlaceEditView;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.UriUtils;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.view.PopupMenuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.TagView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 车铺编辑页面
 */
public class BikePlaceAlreadyAuthenticationEditActivity extends BaseActivity implements PlaceEditView {

    private static final int REQUEST_CAMERA = 0;
    /**
     * Also passed as the literal request code 1 to ImageChooserIntents.startChooser, so
     * multi-photo picks come back through this same case in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_LOCATION = 200;

    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    @InjectView(R.id.photoCotent)
    LinearLayout photoContent;
    @InjectView(R.id.photoAddBtn)
    ImageButton photoAddBtn;
    @InjectView(R.id.imageTitle)
    TextView imageTitle;

    @InjectView(R.id.et_car_place_title)
    EditText etCarPlaceTitle;

    @InjectView(R.id.carPlaceIcon)
    ImageView carPlaceIcon;

    @InjectView(R.id.car_place_plate_icon)
    RelativeLayout carPlacePlateIcon;

    @InjectView(R.id.et_car_place_photo_num)
    EditText etCarPlacePhotoNum;
    @InjectView(R.id.et_car_place_desc)
    EditText etCarPlaceDesc;
    @InjectView(R.id.car_place_plate_desc)
    LinearLayout carPlacePlateDesc;

    @InjectView(R.id.car_place_plate_phone_num)
    LinearLayout carPlacePlatePhoneNum;

    @InjectView(R.id.car_place_plate_title)
    LinearLayout carPlacePlateTitle;

    @InjectView(R.id.et_car_place_work_time)
    EditText etCarPlaceWorkTime;

    @InjectView(R.id.car_place_plate_work_time)
    LinearLayout carPlacePlateWorkTime;

    @InjectView(R.id.car_place_plate_service_type)
    LinearLayout carPlacePlateServiceType;

    @InjectView(R.id.car_place_plate_image)
    RelativeLayout carPlacePlateImage;

    @InjectView(R.id.tv_car_place_choose_address)
    TextView tvCarPlaceChooseAddress;

    @InjectView(R.id.car_place_plate_location)
    RelativeLayout carPlacePlateLocation;

    @InjectView(R.id.car_place_plate_submit)
    Button submitEdit;

    @InjectView(R.id.tagView)
    TagView tagView;

    private PlaceEditPresenter presenter;

    /**
     * Taken from the "place" intent extra. It is replaced by the presenter's returned Place after
     * upload and sent back to the caller as the result.
     */
    private Place place;

    /**是否改过图片*/
    private boolean photoChanged = false;

    /**单选模式*/
    private boolean singleImageMode = false;

    /**
     * Local file paths of gallery photos picked in this session and not yet uploaded.
     * uploadAndSubmit may also insert the new cover path at the front of this list.
     */
    private ArrayList<String> newPhotoPaths;
    /**
     * Remote URLs of gallery photos the place already has; only these are joined into the images
     * field on submit.
     */
    private List<String> existingPhotoUrls;
    /**
     * existingPhotoUrls followed by newPhotoPaths, rebuilt by refreshPhotoViews. Position i here
     * matches child i of photoContent and the tag on that child's ImageView.
     */
    private ArrayList<String> allPhotoPaths;
    private String latestPhotoPath; // 新添加的图片路径

    private File cameraFile;
    private String photoDir;
    private String photoPath;

    /** 地理位置信息 */
    private double latitude = 0;
    /**
     * A value of 0 in either coordinate is treated as no location, both when submitting and when
     * prefilling the location picker.
     */
    private double longitude = 0;

    /**车铺服务类型*/
    private List<PlaceService> services;
    private List<String> serviceNames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Place the method returns before setContentView, so no layout is inflated and
        // no views are bound.
        place = getIntent().getParcelableExtra("place");

        if (place == null) {
            return;
        }

        setContentView(R.layout.activity_car_place_edit);
        // Must come after setContentView so the bound views exist when initViews uses them.
        ButterKnife.inject(this);
        initViews();
    }

    public void initViews() {
        services = new ArrayList<>();
        serviceNames = new ArrayList<>();
        newPhotoPaths = new ArrayList<>();
        existingPhotoUrls = new ArrayList<>();
        allPhotoPaths = new ArrayList<>();


        initToolbar(false);
        toolbarTitle.setText(getString(R.string.bike_place_edit));

        // The presenter is created before bindPlaceData, so every later click handler can reach
        // it.
        presenter = new PlaceEditPresenter(this);

        bindPlaceData();
    }

    /**
     * 绑定车铺数据
     */
    public void bindPlaceData() {
        //绑定车铺服务种类数据
        services = place.getServices();
        //调用TagView方法
        tagView.setPlaceServices(services, new TagView.OnTagClickListener() {
            @Override
            public void onClick(int position, String tagName, TextView tagView) {
                // Clicking a tag toggles selection on the PlaceService at that index, updates the
                // tag's look, then puts the same object back at the same position so list order
                // stays aligned with the tags. showUploaded later reads isSelected from this list.
                PlaceService service = services.get(position);
                service.setSelected(tagName);
                BikePlaceAlreadyAuthenticationEditActivity.this.tagView.setTagSelected(service.isSelected(), tagView);
                services.remove(position);
                services.add(position, service);
            }
        });

        //车铺图标
        if (!TextSpanUtils.isEmptyOrNull(place.getImageUrl())) {
            ImageLoader3.getInstance().displayImage(place.getImageUrl(), carPlaceIcon, ImageLoader3.PLACE_PLACEHOLDER, 10);
        } else {
            carPlaceIcon.setImageResource(R.drawable.xingzhe_gray);
        }

        //车铺实景
        if (!TextSpanUtils.isEmptyOrNull(place.getImages())) {
            // Existing remote photo URLs seed the strip; newPhotoPaths is still empty here, so
            // only remote images are drawn.
            existingPhotoUrls = place.getImageList();
            refreshPhotoViews();
        }


        //地点信息
        latitude = place.getLatitude();
        longitude = place.getLongitude();

        if (!TextSpanUtils.isEmptyOrNull(place.getAddress())) {
            tvCarPlaceChooseAddress.setText(place.getAddress());
        }

        carPlacePlateLocation.setOnClickListener(locationClickListener);

        //车铺名称
        if (!TextSpanUtils.isEmptyOrNull(place.getTitle())) {
            etCarPlaceTitle.setText(place.getTitle());
            // Puts the cursor at the end of the prefilled name.
            etCarPlaceTitle.setSelection(place.getTitle().length());
        }

        //车铺联系方式
        if (!TextSpanUtils.isEmptyOrNull(place.getPhone())) {
            etCarPlacePhotoNum.setText(place.getPhone());
        }

        //车铺营业时间
        if (!TextSpanUtils.isEmptyOrNull(place.getServiceTime())) {
            etCarPlaceWorkTime.setText(place.getServiceTime());
        }

        //车铺简介
        if (!TextSpanUtils.isEmptyOrNull(place.getDescription())) {
            etCarPlaceDesc.setText(place.getDescription());
        }

    }

    @OnClick(R.id.car_place_plate_icon)
    void onPhotoContainerClick() {
        // Single mode means the chosen image becomes the cover, not a gallery photo.
        singleImageMode = true;
        showImageSourceDialog();
    }

    /**
     * 点击添加车铺实景图按钮
     */
    @OnClick(R.id.photoAddBtn)
    void onAddBikePlaceImage() {
        singleImageMode = false;
        showImageSourceDialog();
    }

    /*点击车铺的封面照片*/
    @OnClick(R.id.carPlaceIcon)
    void onBikePlaceIconClick() {
        // With an existing cover URL a tap opens the photo viewer; with no cover it opens the
        // image source dialog in single mode.
        if (!TextSpanUtils.isEmptyOrNull(place.getImageUrl())) {
            ActivityLaunchUtil.startPhotoViewer(this, carPlaceIcon, place.getImageUrl());
        }
        else {
            singleImageMode = true;
            showImageSourceDialog();
        }
    }

    public void showImageSourceDialog() {
        // Both camera output and rotated copies are written under photoDir, so without mounted
        // storage or a temp dir the dialog is not shown at all.
        if (!FileUtils.isExternalStorageMounted()) {
            App.getInstance().showToastRes(R.string.sdcard_null);
            return;
        }

        File dir = ImageUtils.getTempImageDir();
        if (dir == null) {
            return;
        }
        photoDir = dir.getAbsolutePath();

        CharSequence[] items = new CharSequence[]{getText(R.string.dialog_take_photo), getText(R.string.dialog_photo_album)};
        new StyledAlertDialogBuilder(this).setTitle(R.string.dialog_choose_image).setItems(
                items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            PermissionManager.getInstance()
                                    .setPermissions(Manifest.permission.CAMERA)
                                    .requestPermissionsWithCallback(BikePlaceAlreadyAuthenticationEditActivity.this, new PermissionManager.PermissionCallback() {

                                        @Override
                                        public void onGranted() {
                                            // A timestamp filename keeps each capture from
                                            // overwriting the last; cameraFile is kept so
                                            // onActivityResult knows where the camera wrote.
                                            photoPath = photoDir + File.separator + System.currentTimeMillis() + ".jpg";
                                            cameraFile = new File(photoPath);
                                            Intent captureIntent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    UriUtils.getUriForFile(BikePlaceAlreadyAuthenticationEditActivity.this, cameraFile));
                                            try {
                                                // Launching is wrapped because the device may have
                                                // no app for the intent; a toast is shown instead of
                                                // crashing.
                                                startActivityForResult(captureIntent,
                                                        REQUEST_CAMERA);
                                            } catch (Exception e) {
                                                App.getInstance().showToastRes(R.string.toast_find_no_image_app);
                                            }
                                        }

                                        @Override
                                        public void onDenied() {
                                        }
                                    });
                        } else if (which == 1) {
                            if( singleImageMode ) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                try {
                                    startActivityForResult(intent, REQUEST_ALBUM);
                                } catch (Exception e) {
                                    App.getInstance().showToast("找不到可以处理图片的应用。");
                                }
                            }
                            else {
                                // The chooser limit is what remains of 10 photos, counting only
                                // existing remote ones: with 3 existing URLs the user may pick up
                                // to 7. newPhotoPaths is passed along and replaced wholesale by
                                // the result.
                                ImageChooserIntents.startChooser(BikePlaceAlreadyAuthenticationEditActivity.this, 10 - existingPhotoUrls.size(), newPhotoPaths, 1);
                            }
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first forwarded to the share SDK, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    addPhoto(cameraFile.getAbsolutePath());
                    break;
                case REQUEST_ALBUM:
                    // The album request code covers both pickers, so singleImageMode, which the
                    // dialog set, decides whether the result is a single URI or a multi-selection.
                    if( singleImageMode )
                        loadPhotoFromUri(data.getData());
                    else
                        loadPhotosFromIntent(data);
                    break;
            }
        }

        // The location result is handled regardless of resultCode, as long as data came back.
        if (requestCode == REQUEST_LOCATION && data != null) {
            Parcelable biciLatlngPara = data.getParcelableExtra("bici_latlng");
            if (biciLatlngPara != null) {
                BiciLatlng biciLatlng = (BiciLatlng) biciLatlngPara;
                tvCarPlaceChooseAddress.setText(biciLatlng.getName());
                tvCarPlaceChooseAddress.setTextColor(getResources().getColor(R.color.black));

                double latitude = biciLatlng.getLatitude();
                double longitude = biciLatlng.getLongitude();
                LatLng latLng = new LatLng(latitude, longitude);
                // The picker's coordinates are converted with bd09ToWgs84 before being stored, so
                // latitude and longitude hold converted values from here on.
                LatLng latLng_gps = CoordinateTransform.bd09ToWgs84(latLng);
                this.latitude = latLng_gps.latitude;
                this.longitude = latLng_gps.longitude;
            }
        }

    }

    public void loadPhotoFromUri(Uri photoUri) {
        // Resolves the content URI to a file path through the MediaStore DATA column; if the query
        // returns nothing the pick is silently ignored.
        Cursor cursor = managedQuery(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            int degree = AppUtils.getImageRotation(photoPath);
            Bitmap photo = ImageUtils.decodeBitmap(photoPath);

            // Images with an orientation tag are rotated into an upright bitmap, for example a
            // degree of 90 rotates it a quarter turn, so the saved copy displays upright without
            // relying on the tag.
            if (degree != 0) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
            }

            // The copy is saved as a new JPEG at quality 80 in photoDir, which
            // showImageSourceDialog set, and the path becomes the pending cover that
            // uploadAndSubmit puts at the front of the upload list.
            latestPhotoPath = photoDir + File.separator + System.currentTimeMillis() + ".jpg";

            ImageUtils.saveBitmap(photo, latestPhotoPath, 80);

            photoChanged = true;
            ImageLoader3.getInstance().displayImage("file://" + latestPhotoPath, carPlaceIcon, ImageLoader3.PREVIEW_PLACEHOLDER, 8);
        }
    }

    private void loadPhotosFromIntent(Intent data) {
        // The chooser's selection replaces newPhotoPaths entirely instead of appending to it; the
        // chooser was started with that list, so the result stands for the whole new selection.
        newPhotoPaths = ImageChooserIntents.getSelectedPaths(data);
        refreshPhotoViews();
    }

    public void addPhoto(String path) {
        // Camera captures join the gallery in multi mode. In single mode they only become the
        // pending cover, and the icon preview is not refreshed here.
        if( !singleImageMode ) {
            newPhotoPaths.add(path);
            refreshPhotoViews();
        }
        else {
            latestPhotoPath = path;
            photoChanged = true;
        }

    }

    /**
     * 刷新车铺实景图片
     */
    public void refreshPhotoViews() {
        // Rebuilt from scratch each time, so views and tags always match the current contents of
        // the two source lists.
        allPhotoPaths.clear();
        allPhotoPaths.addAll(existingPhotoUrls);
        allPhotoPaths.addAll(newPhotoPaths);

        photoContent.removeAllViews();

        for (int i = 0; i < allPhotoPaths.size(); i++) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.bike_place_photo_item, photoContent, false);
            photoContent.addView(imageView);
            imageView.setTag(i);
            if (!allPhotoPaths.get(i).startsWith("http://static.cycling.example/")) {
                ImageLoader3.getInstance().displayImage("file://" + allPhotoPaths.get(i), imageView, ImageLoader3.PHOTO_PLACEHOLDER, 8);
            } else {
                ImageLoader3.getInstance().displayImage(allPhotoPaths.get(i), imageView, ImageLoader3.PHOTO_PLACEHOLDER, 12);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView) v;
                    int index = (int) v.getTag();
                    showPhotoMenu(imageView, index);
                }
            });
        }
        // Hides the add button only when there are exactly 10 photos; showPhotoMenu makes it
        // visible again on every delete.
        if (allPhotoPaths.size() == 10)
            photoAddBtn.setVisibility(View.GONE);
    }

    /**
     *
     * @param view 被点击的图片
     * @param index 要删除的位置
     */
    void showPhotoMenu(final ImageView view, final int index) {
        PopupMenuHelper popupMenu = new PopupMenuHelper(this, view);
        popupMenu.inflate(R.menu.menu_image_delete);

        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Deletion works in place rather than calling refreshPhotoViews, so the view, the
                // source list entry and allPhotoPaths[index] all have to be removed at the same
                // position.
                view.setVisibility(View.GONE);
                photoAddBtn.setVisibility(View.VISIBLE);
                photoContent.removeViewAt(index);
                //删除图片本地地址或者在线地址
                if (allPhotoPaths.get(index).startsWith("http://static.cycling.example/"))
                    existingPhotoUrls.remove(allPhotoPaths.get(index));
                else
                    newPhotoPaths.remove(allPhotoPaths.get(index));
                // Removes by position, since index is an int.
                allPhotoPaths.remove(index);
                // Children after the removed one slide down one slot, so their tags are
                // decremented to stay equal to their new positions; without this a later tap would
                // delete the wrong entry.
                for (int n = index; n < photoContent.getChildCount(); n++) {
                    ImageView view = ((ImageView) photoContent.getChildAt(n).findViewById(R.id.photoBike));
                    view.setTag(((int) view.getTag()) - 1);

                }
                //当没有图片时 把原先的图片地址清空
                if (allPhotoPaths.size() == 0) {
                    place.setImages("");
                }
                return true;
            }
        });
    }

    /**
     * 提交编辑
     */
    @OnClick(R.id.car_place_plate_submit)
    void onSubmitBikePlaceEdit() {
        String title = etCarPlaceTitle.getText().toString().trim();
        String description = etCarPlaceDesc.getText().toString().trim();
        String address = tvCarPlaceChooseAddress.getText().toString().trim();
        // Spaces and dashes are stripped before the length check: "138-0013 8000" becomes
        // "13800138000", 11 characters, which passes.
        String phone_number = etCarPlacePhotoNum.getText().toString().trim().replace(" ", "").replace("-", "");
        //手机号码不能大于11位
        if (phone_number.length() > 11) {
            App.getInstance().showToast(getString(R.string.bike_place_phone_error));
            return;
        }
        String workTime = etCarPlaceWorkTime.getText().toString().trim();

        // Joins the kept remote URLs with a trailing comma, for example two URLs give "u1,u2,"; an
        // empty list gives "".
        String images = "";
        for (int i = 0; i < existingPhotoUrls.size(); i++) {
            images += existingPhotoUrls.get(i) + ",";
        }

        if (TextUtils.isEmpty(title)) {
            App.getInstance().showToastRes(R.string.bike_create_verify_name_null);
            return;
        }
        if (title.length() < 3) {
            App.getInstance().showToastRes(R.string.bike_create_verify_name_limit_3);
            return;
        }

        int description_limit = 1200;
        if (description.length() > description_limit) {
            App.getInstance().showToast(getString(R.string.bike_place_desc_word_limit));
            return;
        }

        // Validation runs in order phone, name, description and location, and the first failure
        // shows its toast and stops. The Place is only changed when everything passes.
        if (latitude == 0 || longitude == 0) {
            App.getInstance().showToastRes(R.string.bike_create_verify_no_location);
        } else {
            place.setTitle(title);
            place.setDescription(description);
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            place.setAddress(address);
            place.setPhone(phone_number);
            place.setServiceTime(workTime);
            place.setImages(images);
            // Disabled to block repeat submits; the failure paths in showUploaded and
            // showSubmitted turn it back on.
            submitEdit.setEnabled(false);
            uploadAndSubmit();
        }
    }

    private void uploadAndSubmit() {
        showPlaceLoading();
        // A changed cover is inserted at index 0 ahead of gallery photos, and photoChanged is
        // passed along with the list to the presenter.
        if( photoChanged )
            newPhotoPaths.add(0, latestPhotoPath);

        // With nothing to upload, the upload step is skipped and showUploaded is called as a
        // success with no replacement Place.
        if( newPhotoPaths.size() == 0 )
            showUploaded((Place) null, true);
        else
            presenter.onPlaceListLoaded(newPhotoPaths, place, photoChanged);
    }

    @Override
    public void showUploaded(Place place, boolean isAuthentication) {
        if (isAuthentication) {
            // A null Place, as from the no-upload path, keeps the current one.
            if (place != null)
                this.place = place;
            photoChanged = false;
            String service = "";
            // Builds the selected service counts with a trailing comma, for example selections
            // with counts 1 and 4 give "1,4,".
            for(int i = 0; i < services.size(); i++){
                if( services.get(i).isSelected() )
                    service += String.valueOf(services.get(i).getCount()) + ",";
            }
            presenter.onPlaceSelected(this.place, service);
        }
        else{
            hidePlaceLoading();
            if( photoChanged )
                newPhotoPaths.remove(latestPhotoPath);
            //上传图片失败时将按钮状态恢复
            submitEdit.setEnabled(true);
            App.getInstance().showToast(getString(R.string.bike_place_submit_place_failed));
        }
    }

    @Override
    public void showSubmitted(Place place) {
        // A non-null Place means the submit succeeded; it is sent back to the caller under the
        // same "place" key this screen reads on start.
        if( place != null ) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("place", (Parcelable) place);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            submitEdit.setEnabled(true);
            App.getInstance().showToast(getString(R.string.bike_place_submit_failed));
        }
    }

    /**
     * 删除车铺
     */
    @OnClick(R.id.delete)
    void onDeleteBikePlace(){
        new StyledAlertDialogBuilder(this).setTitle("删除确认")
                .setMessage(null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion only happens after the user confirms; the outcome arrives in
                // showEditState.
                presenter.onIndexSelected(place.getId());
            }
        }).setNegativeButton("不删除",null).show();
    }

    /**
     * 车铺删除通知
     */
    @Override
    public void showEditState(boolean success) {
        if( success ) {
            App.getInstance().showToast(getString(R.string.bike_place_delete_success));
            Intent intent = new Intent(BikePlaceAlreadyAuthenticationEditActivity.this, NewBikePlaceListActivity.class);
            // The refresh flag is set before the list screen opens, so it can reload and no longer
            // show the deleted place.
            AppSettings.getInstance().setBikePlaceRefresh(true);
            startActivity(intent);
            finish();
        }
        else {
            App.getInstance().showToast(getString(R.string.bike_place_delete_failed));
        }
    }

    private View.OnClickListener locationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BikePlaceAlreadyAuthenticationEditActivity.this, EventStartPointSelectActivity.class);
            // The current name and coordinates are passed to the picker only when both coordinates
            // are non-zero; otherwise it opens with nothing set.
            if (BikePlaceAlreadyAuthenticationEditActivity.this.latitude != 0 && BikePlaceAlreadyAuthenticationEditActivity.this.longitude != 0) {
                BiciLatlng biciLatlng = new BiciLatlng();
                biciLatlng.setName(tvCarPlaceChooseAddress.getText().toString().trim());
                biciLatlng.setLatitude(BikePlaceAlreadyAuthenticationEditActivity.this.latitude);
                biciLatlng.setLongitude(BikePlaceAlreadyAuthenticationEditActivity.this.longitude);

                intent.putExtra("bici_latlng", biciLatlng);
            }
            startActivityForResult(intent, REQUEST_LOCATION);
        }
    };

    @Override
    public void hidePlaceLoading() {
        // Closes the loading dialog that showPlaceLoading opened.
        dismissDialog();
    }

    @Override
    public void showPlaceLoading() {
        showLoadingDialog();
    }
}
