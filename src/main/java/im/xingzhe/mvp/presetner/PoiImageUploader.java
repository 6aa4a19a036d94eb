/*
 * Uploads point-of-interest photos in two blocking steps per record and is meant for a worker
 * thread. First, the local file is downscaled, rotated and stored through a cloud-storage call,
 * and the resulting URL is saved on the record. Second, the photo's location and workout metadata
 * are posted to the server API, and the record is marked uploaded only when the response succeeds.
 * Records with an empty or missing local path are deleted from the database instead. Because the
 * URL is saved as soon as storage succeeds, a later attempt skips storage and only repeats the
 * metadata post.
 */
package im.xingzhe.mvp.presetner;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import im.xingzhe.App;
import im.xingzhe.model.database.PoiImage;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.Enums;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import upyun.api.utils.UpYunException;
import upyun.api.utils.b_2;

public class PoiImageUploader {

    @WorkerThread
    public void uploadById(long imageId) {
        // An unknown id returns silently with nothing uploaded.
        PoiImage poiImage = PoiImage.findById(PoiImage.class, imageId);
        if (null == poiImage) {
            return;
        }
        List<PoiImage> poiImageList =  new ArrayList<>();
        poiImageList.add(poiImage);
        uploadAll(poiImageList);
    }

    /**
     * 上传当前用户所有未上传的POI图片
     */
    @WorkerThread
    public void uploadPending() {
        long userId = App.getInstance().getCurrentUserId();
        // Pending means records of the current user whose is_uploaded column is 0.
        List<PoiImage> poiImageList = PoiImage.find(PoiImage.class, "user_id = ? and is_uploaded = 0", String.valueOf(userId));
        uploadAll(poiImageList);
    }

    private void uploadAll(List<PoiImage> imageList) {
        if (null == imageList || imageList.isEmpty()) {
            return;
        }

        Enums.NetworkState networkState;


        for (PoiImage image : imageList) {
            // An empty net type means any network is acceptable; otherwise the stored name must
            // equal the current state, e.g. a record stored with "wifi" is skipped while
            // App.networkState is mobile. A stored name that is not an enum constant makes valueOf
            // throw IllegalArgumentException.
            networkState = TextUtils.isEmpty(image.getNetType())
                    ? null : Enums.NetworkState.valueOf(image.getNetType());

            // isFileAvailable runs first and can delete the record even when the network is
            // disabled.
            if (isFileAvailable(image)
                    && App.networkState != Enums.NetworkState.disable
                    && (null == networkState || networkState == App.networkState)) {
                String imageUrl = uploadToCloud(image);
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The record is passed rather than the URL, since uploadToCloud has already
                    // saved the URL onto it.
                    uploadImage(image);
                }
            }
        }
    }

    private boolean isFileAvailable(PoiImage image) {
        if (null == image) {
            return false;
        }

        String path = image.getPath();
        if (TextUtils.isEmpty(path)) {
            // This deletes the database record, not a file, so the record is never tried again.
            image.delete();
            return false;
        }

        File photo = new File(path);
        if (!photo.exists()) {
            image.delete(); // 文件本地已不存在，不再做上传
            return false;
        } else {
            return true;
        }
    }

    private void uploadImage(PoiImage poiImage) {
        if (null == poiImage) {
            return;
        }

        try {
            JSONObject postJson = new JSONObject();
            postJson.put("pic_url", poiImage.getUrl());
            postJson.put("longitude", poiImage.getLongitude());
            postJson.put("latitude", poiImage.getLatitude());
            postJson.put("elevation", poiImage.getAltitude());
            postJson.put("create_time", poiImage.getTimestamp());
            postJson.put("uuid", poiImage.getWorkoutUUID());

            // try-with-resources closes the response; an unsuccessful status leaves the record
            // unmarked, so uploadPending picks it up on the next pass.
            try (Response response = ApiClient2.uploadPoi(postJson.toString()).execute()) {
                if (response.isSuccessful()) {
                    poiImage.setUploaded(true);
                    poiImage.save();
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    private String uploadToCloud(PoiImage poiImage) {
        String imageUrl = poiImage.getUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            // A record that already has a URL skips decoding and storage entirely.
            return imageUrl;
        }

        File cachePhoto = null;
        try {
            File cacheDir = App.getInstance().getExternalCacheDir();
            if (null == cacheDir) {
                return null;
            }

            // read image properties
            String imagePath = poiImage.getPath();
            Uri imageUri = Uri.fromFile(new File(imagePath));
            int rotation = AppUtils.getImageRotation(imagePath);
            // The bitmap is decoded with a sample bound of 1080, then scaleAndRotate applies the
            // same bound and the rotation read from the image file.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imageUri, 1080);

            if (null == bitmap) {
                return null;
            }

            // rotate image
            bitmap = BitmapUtils.scaleAndRotate(bitmap, 1080, rotation);
            if (null == bitmap) {
                return null;
            }

            // save image to file
            cachePhoto = File.createTempFile("poi_image", null, cacheDir);
            String picPath = cachePhoto.getAbsolutePath();
            FileUtils.saveBitmap(bitmap, picPath, Bitmap.CompressFormat.JPEG, 90);

            // upload to cloud
            String cloudPath = ImageUtils.createPoiImagePath();
            imageUrl = b_2.a(cachePhoto.getAbsolutePath(), cloudPath);
            // The value returned by the storage call is appended to a fixed base to form the URL
            // that is kept on the record.
            imageUrl = "http://static.cdn.example/" + imageUrl;

            // update image url
            poiImage.setUrl(imageUrl);
            // The URL is saved before the metadata post, so a failure in that post does not repeat
            // the storage step.
            poiImage.save();

            // clean up
            cachePhoto.delete();

            return imageUrl;

        } catch (UpYunException | IOException e) {
            e.printStackTrace();
        } finally {
            if (null != cachePhoto) {
                cachePhoto.delete();
            }
        }

        // Null is returned when there is no cache dir, decoding fails or an exception was caught,
        // and uploadAll then skips the metadata post for this record.
        return null;
    }

}
