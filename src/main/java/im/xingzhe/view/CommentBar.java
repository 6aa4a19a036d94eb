/*
 * Runs a comment input bar bound to views inside a comment_container layout: text entry, optional
 * image attachments and a reply-to prefix, reporting submits and reply clears through
 * OnCommentActionListener. Either constructor binds the views, then initListeners wires the click,
 * text, editor-action and layout listeners. The layout listener treats a large vertical jump of
 * the container as the soft keyboard opening or closing and swaps which panels are visible. Image
 * picking starts an external activity, so the host must forward results to handleActivityResult.
 * selectedImages is shared by the picker, the thumbnail strip and submit, and deleteTempFiles
 * removes camera files that were never submitted.
 */
package im.xingzhe.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.UriUtils;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.util.ui.KeyboardUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 评论控制面板
 */
public class CommentBar implements View.OnClickListener {

    private static final int REQUEST_CODE_CAMERA = 61441;
    private static final int REQUEST_CODE_ALBUM  = 61442;

    private ViewGroup container;
    private ViewGroup contentContainer;
    private FrameLayout imageSelectLayout;
    private EditText inputEdit;
    private View sendView;
    private ImageView imageView;
    private LinearLayout imageContainer;
    private TextView imageCountView;
    private View addImageView;
    private DisplayImageOptions imageOptions;

    private ForegroundColorSpan replySpan;
    private String replyTarget;

    // photos taken with the camera, deleted in deleteTempFiles()
    private List<String> addedImagePaths;
    /**
     * Current attachments, in display order; each thumbnail's tag is its index in this list.
     */
    private List<String> selectedImages;

    // whether images can be attached
    private boolean allowImages;

    private Context context;
    private Fragment fragment;
    private Activity activity;

    /**
     * Optional host-supplied view placed in contentContainer; its visibility is swapped with
     * imageSelectLayout as the keyboard opens and closes.
     */
    private View extraView = null;

    private OnCommentActionListener listener;

    /**
     * Absolute path of the file handed to the camera app, kept until the REQUEST_CODE_CAMERA
     * result arrives.
     */
    private String cameraImagePath;

    /**
     * Uses the activity for both context and result handling; the camera path later casts it to
     * FragmentActivity, so it must be one.
     */
    public CommentBar(Activity activity, OnCommentActionListener l, boolean allowImages) {
        this.activity = activity;
        this.context = activity;
        this.listener = l;
        this.allowImages = allowImages;
        addedImagePaths = new LinkedList<>();

        bindViews((ViewGroup) activity.findViewById(R.id.comment_container));
        initListeners();
    }

    /**
     * Requests are started through the fragment, so the fragment must forward its onActivityResult
     * to handleActivityResult.
     */
    public CommentBar(Fragment fragment, View root, OnCommentActionListener l, boolean allowImages) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.listener = l;
        this.allowImages = allowImages;
        addedImagePaths = new LinkedList<>();

        bindViews((ViewGroup) root.findViewById(R.id.comment_container));
        initListeners();
    }

    private void bindViews(ViewGroup root) {
        container = root;
        contentContainer = (ViewGroup) root.findViewById(R.id.comment_content_container);
        imageSelectLayout = (FrameLayout) root.findViewById(R.id.imageSelectLayout);
        imageView = (ImageView) root.findViewById(R.id.comment_img);
        inputEdit = (EditText) root.findViewById(R.id.comment_edit);
        sendView = root.findViewById(R.id.comment_send);
        imageCountView = (TextView) root.findViewById(R.id.comment_img_count);
        imageContainer = (LinearLayout) root.findViewById(R.id.comment_img_container);
        addImageView = root.findViewById(R.id.comment_img_add);
    }

    /**
     * Inflates without attaching, then adds the view to contentContainer and shows it; only the
     * latest inflated view is tracked, so findExtraView searches only that one.
     */
    public View inflateExtraView(@LayoutRes int res) {
        extraView = LayoutInflater.from(context).inflate(res, contentContainer, false);
        contentContainer.addView(extraView);
        if(extraView != null) {
            extraView.setVisibility(View.VISIBLE);
        }
        return extraView;
    }

    public View findExtraView(@IdRes int id) {
        if(extraView == null) {
            return null;
        }
        return extraView.findViewById(id);
    }

    private void initListeners() {
        sendView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        selectedImages = new LinkedList<>();

        // Hides the image toggle button when attachments are not allowed; the image panel can then
        // only be opened by other code.
        imageView.setVisibility(allowImages ? View.VISIBLE : View.GONE);

        if(extraView != null) {
            extraView.setVisibility(View.VISIBLE);
            imageSelectLayout.setVisibility(View.GONE);
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after == 0 means characters are being removed with nothing inserted; if the
                // removal starts inside the reply prefix, the whole prefix and the reply target
                // are dropped.
                if (replyTarget != null && after == 0
                        && start < buildReplyPrefix(replyTarget).length()) {
                    clearReplyTarget();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when text beyond the reply prefix exists, so a
                // bare prefix cannot be sent from the button.
                CharSequence content = getInputText();
                if (replyTarget != null) {
                    content = TextUtils.replace(content, new String[]{buildReplyPrefix(replyTarget)}, new String[]{""});
                }
                sendView.setEnabled(!TextUtils.isEmpty(content));
            }
        });

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // A positive dY means the container's top moved up; at density 3 the threshold is
                // 300 px, so a top going from 1800 to 1000 (dY 800) counts as the keyboard
                // opening, while small shifts are ignored.
                int dY = oldTop - top;
                int threshold = DensityUtil2.dpToPx(context, 100);

                if (dY > threshold) {
                    // Keyboard opening: close the image panel, show send and swap extraView out
                    // for imageSelectLayout.
                    if (allowImages && imageContainer.getVisibility() == View.VISIBLE) {
                        imageContainer.setVisibility(View.GONE);
                        imageContainer.getParent().requestLayout();
                    }
                    sendView.setVisibility(View.VISIBLE);

                    if(extraView != null && extraView.getVisibility() == View.VISIBLE) {
                        extraView.setVisibility(View.GONE);
                        imageSelectLayout.setVisibility(View.VISIBLE);
                    }
                    inputEdit.getParent().requestLayout();

                } else if (dY < -threshold) {
                    // Keyboard closing: keep send visible only if there is text or the image panel
                    // is open, and bring extraView back only when both are hidden.
                    sendView.setVisibility(TextUtils.isEmpty(getInputText()) && imageContainer.getVisibility() != View.VISIBLE ? View.GONE : View.VISIBLE);
                    if(extraView != null && imageContainer.getVisibility() != View.VISIBLE && sendView.getVisibility() != View.VISIBLE) {
                        extraView.setVisibility(View.VISIBLE);
                        imageSelectLayout.setVisibility(View.GONE);
                    }

                    inputEdit.getParent().requestLayout();
                }
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Send IME action reuses the send button's click path, but only when the field
                // is non-empty.
                if(EditorInfo.IME_ACTION_SEND == actionId && !TextUtils.isEmpty(inputEdit.getEditableText())) {
                    onClick(sendView);
                    return true;
                }
                return false;
            }
        });

        // Thumbnails of selected images use these options: the same placeholder for empty or
        // failed loads, cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_team)
                .showImageOnFail(R.drawable.avatar_team)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The trailing space separates the prefix from the typed text and is counted in every prefix
     * length used here.
     */
    private String buildReplyPrefix(String target) {
        return context.getString(R.string.topic_post_reply_to, target) + " ";
    }

    public void setReplyTarget(String target) {
        SpannableStringBuilder newContent = new SpannableStringBuilder(inputEdit.getText());
        String replyPrefix = buildReplyPrefix(target);
        // Assumes the formatted string ends with the target: for a 10-char formatted text ending
        // in a 3-char target, the prefix is 11 chars and start = 11 - 3 - 1 = 7, so the coloured
        // span covers the target and its trailing space.
        int start = replyPrefix.length() - target.length() - 1;
        if (replyTarget != null) {
            // An existing prefix is assumed to sit at the very start, so the first
            // old-prefix-length characters are overwritten with the new prefix.
            newContent.replace(0, buildReplyPrefix(replyTarget).length(), replyPrefix);
        } else {
            newContent.insert(0, replyPrefix);
        }
        replyTarget = target;
        replySpan = new ForegroundColorSpan(context.getResources().getColor(R.color.global_blue_color));
        newContent.setSpan(replySpan, start, replyPrefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Replacing the whole text and moving the cursor to the end keeps the user typing after
        // the prefix.
        inputEdit.setText(newContent);
        inputEdit.setSelection(newContent.length());
        KeyboardUtils.showKeyboard(inputEdit);
    }

    private void clearReplyTarget() {
        if (replyTarget == null) {
            return;
        }

        String text = buildReplyPrefix(replyTarget);
        String input = inputEdit.getText().toString();
        // Removes every occurrence of the prefix and trims; if the prefix is no longer present,
        // replyTarget is kept, yet onReplyCleared is still reported.
        if (input.contains(text)) {
            replyTarget = null;
            inputEdit.setText(input.replace(text, "").trim());

            if (replySpan != null) {
                inputEdit.getText().removeSpan(replySpan);
                replySpan = null;
            }
            inputEdit.setSelection(inputEdit.getText().length());
        }

        if (listener != null) {
            listener.onReplyCleared();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send:
                CharSequence content = getInputText();
                // The submitted text excludes the reply prefix; the listener is called even when
                // the remaining text is empty.
                if (replyTarget != null) {
                    content = TextUtils.replace(content, new String[]{buildReplyPrefix(replyTarget)}, new String[]{""});
                }
                if (listener != null) {
                    // The live selectedImages list is passed and cleared right after onSubmit
                    // returns, so a listener that keeps it must copy it.
                    listener.onSubmit(content, allowImages ? selectedImages : null);
                }
                // The bar resets only when there was text; an images-only submit leaves the input
                // and selection as they are.
                if(!TextUtils.isEmpty(content)) {
                    inputEdit.setText(null);
                    KeyboardUtils.hideKeyboard(inputEdit);
                    if (allowImages) {
                        // Submitted camera photos are removed from the temp list so
                        // deleteTempFiles will not delete files that were just sent.
                        addedImagePaths.removeAll(selectedImages);
                        selectedImages.clear();
                        refreshImages();
                        if (imageContainer.getVisibility() == View.VISIBLE) {
                            imageContainer.setVisibility(View.GONE);
                        }
                    }
                    sendView.setVisibility(View.GONE);

                    if (extraView != null && extraView.getVisibility() != View.VISIBLE) {
                        extraView.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.comment_img:
                // Toggles the image panel: closing it restores the keyboard if the field is
                // focused, otherwise hides send; opening it hides the keyboard and extraView.
                if (imageContainer.getVisibility() == View.VISIBLE) {
                    imageContainer.setVisibility(View.GONE);
                    if (inputEdit.hasFocus()) {
                        KeyboardUtils.showKeyboard(inputEdit);
                    } else {
                        sendView.setVisibility(View.GONE);
                    }
                } else {
                    sendView.setVisibility(View.VISIBLE);
                    imageContainer.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideKeyboard(inputEdit);

                    if(extraView != null && extraView.getVisibility() == View.VISIBLE) {
                        extraView.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.comment_img_add:
                if(fragment != null || activity != null) {
                    showImagePicker();
                }
                break;
        }
    }

    private void showImagePicker() {
        // Camera photos are written to external storage, so picking stops early with a toast when
        // it is not mounted or when no temp directory is available.
        if (!FileUtils.isExternalStorageMounted()) {
            App.getInstance().showToastRes(R.string.sdcard_null);
            return;
        }

        final File imageDir = ImageUtils.getTempImageDir();
        if (imageDir == null) {
            return;
        }
        String[] items = {context.getString(R.string.dialog_take_photo), context.getString(R.string.dialog_photo_album)};
        new StyledAlertDialogBuilder(context).setTitle(R.string.dialog_choose_image).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 拍照 or 图库
                if(which == 0) {
                    // The camera needs runtime permission; without a fragment the activity is cast
                    // to FragmentActivity. Denial does nothing.
                    PermissionManager.getInstance().setPermissions(Manifest.permission.CAMERA).requestPermissionsWithCallback(fragment != null ? fragment.getActivity() : (FragmentActivity) activity, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 拍照
                            File sourceFile = new File(imageDir, File.separator + System.currentTimeMillis() + ".jpg");
                            cameraImagePath = sourceFile.getAbsolutePath();
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getFileUri(fragment != null ? fragment.getActivity() : (FragmentActivity) activity, sourceFile));
                            // Shows a toast instead of starting an activity when no app can take
                            // the picture.
                            if (cameraIntent.resolveActivity(context.getPackageManager()) == null) {
                                App.getInstance().showToastRes(R.string.toast_find_no_image_app);
                            } else if (fragment != null) {
                                fragment.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                            } else if (activity != null){
                                activity.startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
                            }
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else if (which == 1) {
                    // 图库
                    if (fragment != null) {
                        // The chooser gets a copy of the current selection to preselect, with the
                        // same limit of 9 that refreshImages uses to hide the add button.
                        ImageChooserIntents.startChooser(fragment, 9, new ArrayList<>(selectedImages), REQUEST_CODE_ALBUM);
                    } else if (activity != null){
                        ImageChooserIntents.startChooser(activity, 9, new ArrayList<>(selectedImages), REQUEST_CODE_ALBUM);
                    }
                }
            }
        }).show();
    }

    /**
     * Cancelled or failed results are ignored. An album result replaces the whole selection, while
     * a camera result appends one photo and records it as a temp file.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ALBUM) {
            selectedImages.clear();
            selectedImages.addAll(ImageChooserIntents.getSelectedPaths(data));
            refreshImages();
        } else if (requestCode == REQUEST_CODE_CAMERA){
            // 拍照
            selectedImages.add(cameraImagePath);
            addedImagePaths.add(cameraImagePath);
            refreshImages();
            cameraImagePath = null;
        }
    }

    private void refreshImages() {
        // Removes every child except the last, so the thumbnail strip is rebuilt from scratch;
        // each thumbnail is inserted at index i, ahead of that kept child.
        imageContainer.removeViews(0, imageContainer.getChildCount() - 1);
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(imageContainer.getContext()).inflate(R.layout.channel_topic_add_photo_item, imageContainer, false);
            imageContainer.addView(imageView, i);
            // The index tag lets showImageMenu know which list entry to remove.
            imageView.setTag(i);
            ImageLoader3.getInstance().displayImage("file://" + selectedImages.get(i), imageView, imageOptions, 8);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ImageView imageView = (ImageView) v;
                    final int position = (int) v.getTag();
                    showImageMenu(imageView, position);
                }
            });
        }
        // Reflects the count on the toggle button's badge and icon, and hides the add button once
        // 9 images are selected.
        int count = selectedImages.size();
        if (count == 0) {
            addImageView.setVisibility(View.VISIBLE);
            imageCountView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.btn_select_img_none);
        } else {
            if (selectedImages.size() == 9) {
                addImageView.setVisibility(View.GONE);
            } else {
                addImageView.setVisibility(View.VISIBLE);
            }
            imageCountView.setVisibility(View.VISIBLE);
            imageCountView.setText(String.valueOf(count));
            imageView.setImageResource(R.drawable.btn_select_img);
        }
    }

    private void showImageMenu(final ImageView imageView, final int position) {
        PopupMenuHelper menuHelper = new PopupMenuHelper(imageContainer.getContext(), imageView);
        menuHelper.inflate(R.menu.menu_image_delete);
        menuHelper.show();
        menuHelper.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                imageView.setVisibility(View.GONE);
                addImageView.setVisibility(View.VISIBLE);
                // Removes the thumbnail and the list entry at the same index, then lowers the tag
                // of each later thumbnail by one. Example: deleting index 1 of three leaves [t0,
                // t2, kept child], and t2's tag goes from 2 to 1.
                imageContainer.removeViewAt(position);
                selectedImages.remove(position);
                for (int i = position; i < imageContainer.getChildCount() - 1; i++) {
                    ImageView imageView = (ImageView) imageContainer.getChildAt(i).findViewById(R.id.photoTopic);
                    imageView.setTag((int) imageView.getTag() - 1);
                }
                int count = selectedImages.size();
                if (count == 0) {
                    imageCountView.setVisibility(View.GONE);
                    CommentBar.this.imageView.setImageResource(R.drawable.btn_select_img_none);
                } else {
                    imageCountView.setText(String.valueOf(count));
                    imageCountView.setVisibility(View.VISIBLE);
                    CommentBar.this.imageView.setImageResource(R.drawable.btn_select_img);
                }
                return true;
            }
        });
    }

    @Nullable
    private Editable getInputText() {
        return inputEdit == null ? null : inputEdit.getText();
    }

    public List<String> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Deletes only camera photos still listed in addedImagePaths; album picks are never deleted.
     * Intended for when the bar is no longer used.
     */
    public void deleteTempFiles() {
        for (String path : addedImagePaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * onSubmit gets text without the reply prefix and, when images are disabled, null instead of
     * the image list.
     */
    public interface OnCommentActionListener {
        void onSubmit(CharSequence content, List<String> images);
        void onReplyCleared();
    }
}
