// Stand-in for EaseUI, the Easemob chat UI kit (com.easemob.easeui), not served by any registry: what the kit asks of the application.
package com.easemob.easeui;

import android.widget.ImageView;

public interface EaseAppInterface {
    void displayUserAvatar(String imageUrl, ImageView avatarView);

    void displayGroupAvatar(String imageUrl, ImageView avatarView);

    String getGroupAvatarUrl(String groupAvatar);

    String saveImageToLocal(String fullUrl);
}
