/*
 * Composite avatar widget that inflates the user_avatar layout and drives its avatar image, frame
 * image, level label and pro title. setAvatarMode chooses one of four preset size sets, and the
 * level, frame and title setters toggle the overlays. The image setters either load a url through
 * UserImageHelper or take a drawable. Each click setter replaces the whole view's click listener
 * with one that opens a user profile, so the last call wins. resetToDefault returns the image,
 * level, title and frame to their empty state.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.UserImageHelper;

/**
 * 头像
 *
 */
public class UserAvatarView extends RelativeLayout {

    private static final String TAG = "UserAvatarView";

    /**
     * Stored by initView and used by setClickToOpenUserId and setClickToOpenUser. setUserId uses
     * getContext() instead.
     */
    private Context context;
    private ImageView avatarImage;
    private TextView levelText;
    private ImageView frameImage;
    private RelativeLayout avatarContainer;
    private TextView proTitleText;

    /**
     * Presets for setAvatarMode, from largest to smallest. Any other value leaves the sizes
     * unchanged.
     */
    public static final int MODE_LARGE = 1;
    public static final int MODE_MEDIUM = 2;
    public static final int MODE_SMALL = 3;
    public static final int MODE_MINI = 4;

    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children must be inflated and looked up here, because every setter dereferences
        // them.
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // Attaches the layout to this view, so the child ids below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.user_avatar, this, true);

        avatarImage = (ImageView)this.findViewById(R.id.ivAvatar);
        frameImage = (ImageView) findViewById(R.id.iv_frame);
        levelText = (TextView) this.findViewById(R.id.tvLevel);
        proTitleText = (TextView) this.findViewById(R.id.tv_pro_title);
        avatarContainer = (RelativeLayout) findViewById(R.id.rl_avatar);
    }

    /**
     * Example: MODE_SMALL makes the container 45 dp high and 44 dp wide, the avatar 42 dp square
     * and the frame 44 dp square. It sets the level and pro title text size to 7 and gives the
     * title 3 dp side padding.
     */
    public void setAvatarMode(int mode) {
        switch (mode) {
            case MODE_LARGE:
                applySizes(72, 68, 8, 70, 11, 6);
                break;
            case MODE_MEDIUM:
                applySizes(60, 56, 8, 58, 9, 5);
                break;
            case MODE_SMALL:
                applySizes(45, 42, 7, 44, 7, 3);
                break;
            case MODE_MINI:
                // MINI passes a zero title size, which hides both the pro title and the level
                // label in applySizes.
                applySizes(28, 26, 7, 28, 0, 0);
                break;
        }
    }

    /**
     * All size arguments are in dp except the two text sizes, which go to setTextSize in its
     * default unit, sp.
     */
    private void applySizes(int aHeight, int avatarSize, int levelSize, int frameSize, int proTitleSize, int padding) {

        ViewGroup.LayoutParams lp = avatarContainer.getLayoutParams();
        lp.height = DensityUtil2.dp2px(aHeight);
        // The container is as wide as the frame, so the frame sets the overall width while the
        // height can differ.
        lp.width = DensityUtil2.dp2px(frameSize);
        avatarContainer.setLayoutParams(lp);

        lp = avatarImage.getLayoutParams();
        // A child without layout params gets new ones so the size can still be applied.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.height = DensityUtil2.dp2px(avatarSize);
        lp.width = DensityUtil2.dp2px(avatarSize);
        avatarImage.setLayoutParams(lp);

        lp = frameImage.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        lp.height = DensityUtil2.dp2px(frameSize);
        lp.width = DensityUtil2.dp2px(frameSize);
        frameImage.setLayoutParams(lp);

        levelText.setTextSize(levelSize);

        // Zero hides both labels, but a later nonzero call does not show them again. setProTitle
        // and setUserLevelText do that.
        if (proTitleSize == 0) {
            proTitleText.setVisibility(GONE);
            levelText.setVisibility(GONE);
        } else {
            proTitleText.setTextSize(proTitleSize);
            proTitleText.setPadding(DensityUtil2.dp2px(padding), 0, DensityUtil2.dp2px(padding), 0);
        }

    }

    /**
     * Sets the background of the avatar image itself, not of the container.
     */
    public void setWhiteRingBackground(){
        avatarImage.setBackgroundResource(R.drawable.ring_32dip_white_1side);
    }

    /**
     * Hides the level label and hands the url to UserImageHelper for the avatar image.
     */
    public void setNormalAvatar(String url) {
        levelText.setVisibility(GONE);
        UserImageHelper.getInstance().displayAvatar(avatarImage, url);
    }

    /**
     * size is in pixels here, unlike setAvatarSize, which converts from dp.
     */
    public void setLevelAvatar(Drawable levelAvatar, int size) {
        ViewGroup.LayoutParams lp = avatarImage.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.height = size;
        lp.width = size;
        avatarImage.setLayoutParams(lp);
        avatarImage.setImageDrawable(levelAvatar);
    }

    /**
     * Same sizing as the drawable variant, but the image is loaded from a url.
     */
    public void setLevelAvatar(String avatarUrl, int size) {
        ViewGroup.LayoutParams lp = avatarImage.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.height = size;
        lp.width = size;
        avatarImage.setLayoutParams(lp);
        UserImageHelper.getInstance().displayAvatar(avatarImage, avatarUrl);
    }

    /**
     * Loads the image by url without touching the size or the level label, unlike setNormalAvatar.
     */
    public void setAvatarForUrl(String avatarUrl) {
        UserImageHelper.getInstance().displayAvatar(avatarImage, avatarUrl);
    }

    public void setAvatarForDrawable(Drawable avatrDrawable) {
        avatarImage.setImageDrawable(avatrDrawable);
    }

    /**
     * null hides the title. Any other string, including an empty one, shows it.
     */
    public void setProTitle(String title) {

        if (title == null) {
            proTitleText.setVisibility(GONE);
        } else {
            proTitleText.setVisibility(VISIBLE);
            proTitleText.setText(title);
        }
    }

    /**
     * Shows or hides the pro title; the screens call this under several names.
     */
    public void setProVisible(boolean visible) {
        proTitleText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A tap on the avatar opens this user's profile.
     */
    public void setUserId(final long userId) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfile(getContext(), userId);
            }
        });
    }

    /**
     * 设置头像框显示与隐藏
     */
    public void setFrameVisible(boolean visible) {
        // The frame and the level label are shown exclusively: showing one hides the other.
        frameImage.setVisibility(visible ? VISIBLE : GONE);
        levelText.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * 根据大小设置头像
     */
    public void setAvatarSize(int size) {
        ViewGroup.LayoutParams lp = avatarImage.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // size is in dp and is converted with this view's context.
        lp.height = DensityUtil2.dp2pxWithContext(getContext(), size);
        lp.width = DensityUtil2.dp2pxWithContext(getContext(), size);
        avatarImage.setLayoutParams(lp);
    }

    public void setAvatarUrl(String userAvatar) {
        UserImageHelper.getInstance().displayAvatar(avatarImage, userAvatar);
    }

    /**
     * Puts the view back to the placeholder image with no level, no pro title and no frame, for
     * example before binding another user.
     */
    public void resetToDefault() {
        avatarImage.setImageResource(R.drawable.v1_profile_photo_2x);
        setUserLevelText(0);
        setProTitle(null);
        frameImage.setVisibility(GONE);

    }

    /**
     * 0 hides the label. Values 1 to 15 show "Lv.n" on one of five backgrounds, one per band of
     * three levels (1–3, 4–6, 7–9, 10–12, 13–15). Any other nonzero value shows the label with its
     * previous text and background.
     */
    public void setUserLevelText(int value) {
        if (value == 0) {
            levelText.setVisibility(View.GONE);
        } else {
            levelText.setVisibility(View.VISIBLE);
            // The padding is saved first because setBackgroundResource can replace it with the new
            // drawable's padding. It is restored after the switch.
            int bottom = levelText.getPaddingBottom();
            int top = levelText.getPaddingTop();
            int right = levelText.getPaddingRight();
            int left = levelText.getPaddingLeft();
            switch (value) {
                case 1:
                    levelText.setText("Lv.1");
                    levelText.setBackgroundResource(R.drawable.level_1_3);
                    break;
                case 2:
                    levelText.setBackgroundResource(R.drawable.level_1_3);
                    levelText.setText("Lv.2");
                    break;
                case 3:
                    levelText.setBackgroundResource(R.drawable.level_1_3);
                    levelText.setText("Lv.3");
                    break;
                case 4:
                    levelText.setBackgroundResource(R.drawable.level_4_6);
                    levelText.setText("Lv.4");
                    break;
                case 5:
                    levelText.setBackgroundResource(R.drawable.level_4_6);
                    levelText.setText("Lv.5");
                    break;
                case 6:
                    levelText.setBackgroundResource(R.drawable.level_4_6);
                    levelText.setText("Lv.6");
                    break;
                case 7:
                    levelText.setBackgroundResource(R.drawable.level_7_9);
                    levelText.setText("Lv.7");
                    break;
                case 8:
                    levelText.setBackgroundResource(R.drawable.level_7_9);
                    levelText.setText("Lv.8");
                    break;
                case 9:
                    levelText.setBackgroundResource(R.drawable.level_7_9);
                    levelText.setText("Lv.9");
                    break;
                case 10:
                    levelText.setBackgroundResource(R.drawable.level_10_12);
                    levelText.setText("Lv.10");
                    break;
                case 11:
                    levelText.setBackgroundResource(R.drawable.level_10_12);
                    levelText.setText("Lv.11");
                    break;
                case 12:
                    levelText.setBackgroundResource(R.drawable.level_10_12);
                    levelText.setText("Lv.12");
                    break;
                case 13:
                    levelText.setBackgroundResource(R.drawable.level_13_15);
                    levelText.setText("Lv.13");
                    break;
                case 14:
                    levelText.setBackgroundResource(R.drawable.level_13_15);
                    levelText.setText("Lv.14");
                    break;
                case 15:
                    levelText.setBackgroundResource(R.drawable.level_13_15);
                    levelText.setText("Lv.15");
                    break;
            }
            levelText.setPadding(left, top, right, bottom);
        }
    }

    /**
     * 设置头像单击打开用户信息页
     */
    public void setClickToOpenUserId(final long userId) {
        // Replaces any click listener set earlier by setUserId or setClickToOpenUser.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfile(context, userId);

            }
        });
    }

    /**
     * 设置头像单击打开用户信息页（已从别处获取到了用户信息类）
     */
    public void setClickToOpenUser(final long userId4On, final ServerUser user) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the already loaded ServerUser along with the id, unlike the id-only
                // variants.
                UserImageHelper.getInstance().openUserProfileWithUser(context, userId4On, user);
            }
        });
    }
}
