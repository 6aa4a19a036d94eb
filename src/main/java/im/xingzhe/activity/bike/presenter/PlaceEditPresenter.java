/*
 * Hands pictures one at a time to b_2.a, turns each returned name into a full URL stored on a
 * Place, and submits places and vote requests through PlaceUploadApi. The pictures are processed
 * strictly in sequence: each success bumps uploadIndex and starts the next, and after the last one
 * the filled Place goes to the view. pictureUrls, uploadIndex, place and replacePicture are shared
 * by that chain, and onPlaceListLoaded resets them.
 */
package im.xingzhe.activity.bike.presenter;

import android.text.TextUtils;

import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.contract.PlaceUploadApi;
import im.xingzhe.activity.bike.listener.PlaceActionListener;
import im.xingzhe.activity.bike.model.PlaceUpdater;
import im.xingzhe.activity.bike.view.PlaceEditView;
import im.xingzhe.util.ImageUtils;

import java.util.ArrayList;

import rx.Subscriber;
import upyun.api.utils.b_2;

public class PlaceEditPresenter implements PlaceActionListener {
    public static final int TYPE_ADD = 0X02;
    public static final int TYPE_VOTE = 0X05;
    ArrayList<String> pictureUrls;
    /**
     * Index in pictureUrls of the picture in flight. It is set back to 0 after the last one.
     */
    private int uploadIndex;
    private PlaceEditView view;
    private PlaceUploadApi uploadApi;
    private Place place;
    /**
     * When true, the first returned URL replaces the main image instead of joining the images
     * list. It is cleared after use.
     */
    private boolean replacePicture;

    public PlaceEditPresenter(PlaceEditView view) {
        this.uploadIndex = 0;
        this.view = view;
        uploadApi = new PlaceUpdater();
    }

    @Override
    public void onPlaceListLoaded(ArrayList<String> pictures, Place place, boolean replace) {
        this.place = place;
        this.replacePicture = replace;
        this.uploadIndex = 0;
        pictureUrls = pictures;
        String picture = pictures.get(0);
        uploadPicture(picture);
    }

    public void uploadPicture(String picture) {
        b_2.a(picture, ImageUtils.createBikeImagePath(), new Subscriber() {
            public void onNext(Object data) {
                String returnUrl = (String) data;
                handleUploadResult(returnUrl);
            }

            public void onError(Throwable error) {
                view.showUploaded(null, false);
            }

            public void onCompleted() {
            }

            public void handleUploadResult(String returnUrl) {
                // An empty or null result stops the chain and reports failure. Later pictures are
                // not processed, and uploadIndex keeps its value.
                if (TextUtils.isEmpty(returnUrl)) {
                    view.showUploaded(null, false);
                    return;
                }

                String realUrl = "http://static.media.example/" + returnUrl;
                if (uploadIndex == 0 && replacePicture) {
                    replacePicture = false;
                    place.setImageUrl(realUrl);
                } else {
                    String images = place.getImages();
                    // Appends to the comma-separated list without doubling commas: "a" becomes
                    // "a,u", "a," becomes "a,u", and an empty value becomes "u".
                    if (TextUtils.isEmpty(images)) {
                        place.setImages(realUrl);
                    } else if (images.endsWith(",")) {
                        place.setImages(images + realUrl);
                    } else {
                        place.setImages(images + "," + realUrl);
                    }
                }

                uploadIndex++;
                // With 3 pictures the index goes 1, 2, 3. At 3 it resets to 0 and the view gets
                // the Place with allUploaded true; otherwise the next picture starts.
                if (uploadIndex == pictureUrls.size()) {
                    uploadIndex = 0;
                    view.showUploaded(place, true);
                } else {
                    String picture = pictureUrls.get(uploadIndex);
                    uploadPicture(picture);
                }
            }
        });
    }

    /**
     * Submits place and desc with TYPE_ADD. Both outcomes hide loading, and showSubmitted gets
     * null on error.
     */
    @Override
    public void onPlaceSelected(Place place, String desc) {
        uploadApi.updatePlace(TYPE_ADD, place, desc, new Subscriber() {
            public void onNext(Object data) {
                Place sourcePlace = (Place) data;
                handleUpdatedPlace(sourcePlace);
            }

            public void onError(Throwable error) {
                view.hidePlaceLoading();
                view.showSubmitted(null);
            }

            public void onCompleted() {
            }

            public void handleUpdatedPlace(Place place) {
                view.hidePlaceLoading();
                view.showSubmitted(place);
            }
        });
    }

    /**
     * Requests status with TYPE_VOTE and passes the Boolean to showEditState. Loading is hidden in
     * handleVoteResult and again on completion or error.
     */
    @Override
    public void onIndexSelected(int placeId) {
        view.showPlaceLoading();
        uploadApi.requestStatus(TYPE_VOTE, placeId, new Subscriber() {
            public void onNext(Object data) {
                Boolean sourceData = (Boolean) data;
                handleVoteResult(sourceData);
            }

            public void onCompleted() {
                view.hidePlaceLoading();
            }

            public void onError(Throwable error) {
                view.hidePlaceLoading();
            }

            public void handleVoteResult(Boolean voted) {
                view.hidePlaceLoading();
                view.showEditState(voted);
            }
        });
    }
}
