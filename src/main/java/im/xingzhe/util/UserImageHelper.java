package im.xingzhe.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ImageView;

import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.activity.UserProfileActivity;
import im.xingzhe.model.json.ServerUser;

/**
 * Shows user avatars and opens a user's profile (UserProfileActivity reads "user_id",
 * "server_user" and "rank_user").
 */
public class UserImageHelper {

    private static final UserImageHelper INSTANCE = new UserImageHelper();

    public static UserImageHelper getInstance() {
        return INSTANCE;
    }

    public void displayAvatar(ImageView imageView, String url) {
        ImageLoader3.getInstance().displayImage(url, imageView, ImageLoader3.AVATAR_OPTIONS, 10);
    }

    public void openUserProfile(Context context, long userId) {
        context.startActivity(profileIntent(context, userId));
    }

    public void openUserProfileWithUser(Context context, long userId, ServerUser user) {
        context.startActivity(profileIntent(context, userId).putExtra("server_user", (Parcelable) user));
    }

    public void openUserProfileByUser(Context context, ServerUser user) {
        openUserProfileWithUser(context, user.getUserId(), user);
    }

    public void openRankUserProfile(Context context, long userId, Parcelable rankUser) {
        context.startActivity(profileIntent(context, userId).putExtra("rank_user", rankUser));
    }

    public void openPhotoViewer(Context context, String photoUrl) {
        context.startActivity(new Intent(context, PhotoViewerActivity.class).putExtra("photo_url", photoUrl));
    }

    private static Intent profileIntent(Context context, long userId) {
        return new Intent(context, UserProfileActivity.class).putExtra("user_id", userId);
    }
}
