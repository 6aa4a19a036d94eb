/*
 * Hosts one chat screen on top of the EaseUI chat fragment and adds four kinds of share messages
 * (workouts, routes, events, clubs), a dial-type image row, article rows, map locations and
 * robot-chat tagging. Extend-menu clicks open picker activities with request codes.
 * onActivityResult turns their results into messages that carry a share_type attribute and a push
 * title. ChatRowProvider reads share_type, msg_type or an article array back out to pick one of
 * thirteen custom row types and the matching row widget. Long-pressing a bubble opens
 * ContextMenuActivity, whose result code drives copy, forward or delete.
 */
package im.xingzhe.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.EventActivity;
import im.xingzhe.activity.map.MultiMapPointDisplayActivity;
import im.xingzhe.activity.map.MultiMapPointSelectActivity;
import im.xingzhe.activity.workout.HistoryListActivity;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.chat.domain.ChatInfoEvent;
import im.xingzhe.chat.domain.RobotUser;
import im.xingzhe.chat.widget.ChatRowArticle;
import im.xingzhe.chat.widget.ChatRowImage;
import im.xingzhe.chat.widget.ChatRowShare;
import im.xingzhe.chat.widget.ChatRowShareClub;
import im.xingzhe.chat.widget.ChatRowShareEvent;
import im.xingzhe.chat.widget.ChatRowShareLushu;
import im.xingzhe.chat.widget.ChatRowShareWorkout;
import im.xingzhe.mvp.view.activity.LushuActivity;
import im.xingzhe.mvp.view.activity.MyClubActivity;
import im.xingzhe.task.BaseCallbackTask;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.task.ImageUploadTask;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.SharedHolder;
import im.xingzhe.util.UserImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {

    /**
     * 请求码
     */
    public static final int LOCATION_REQUEST = 1;
    // 自定义消息行类型
    public static final int MESSAGE_TYPE_RECV_SHARE = 2;
    /**
     * These values equal what ChatRowProvider.getCustomChatRowType returns, so they must stay in
     * step with it; the sent-share row is type 1 and has no constant of its own.
     */
    public static final int MESSAGE_TYPE_SENT_WORKOUT = 3;
    public static final int MESSAGE_TYPE_RECV_WORKOUT = 4;
    public static final int MESSAGE_TYPE_SENT_LUSHU = 5;
    public static final int MESSAGE_TYPE_RECV_LUSHU = 6;
    public static final int MESSAGE_TYPE_SENT_EVENT = 7;
    public static final int MESSAGE_TYPE_RECV_EVENT = 8;
    public static final int MESSAGE_TYPE_SENT_CLUB = 9;
    public static final int MESSAGE_TYPE_RECV_CLUB = 10;
    public static final int MESSAGE_TYPE_SENT_DIAL = 11;
    public static final int MESSAGE_TYPE_RECV_DIAL = 12;
    public static final int MESSAGE_TYPE_ARTICLE = 13;
    // 视频
    private static final int VIDEO_REQUEST = 11;
    // 文件
    private static final int FILE_REQUEST = 12;
    // 图像
    private static final int IMAGE_REQUEST = 13;
    // 上下文菜单
    private static final int CONTEXT_MENU_REQUEST = 14;
    // 训练记录
    private static final int WORKOUT_REQUEST = 21;
    // 路书
    private static final int LUSHU_REQUEST = 22;
    // 活动
    private static final int EVENT_REQUEST = 23;
    // 俱乐部
    private static final int CLUB_REQUEST = 24;

    // 视频
    private static final int VIDEO_ITEM = 11;
    // 文件
    private static final int FILE_ITEM = 12;
    // 图像
    private static final int PICTURE_ITEM = 25;
    // 拍摄
    private static final int CAPTURE_ITEM = 26;
    // 定位
    private static final int LOCATION_ITEM = 27;
    // 上下文菜单
    private static final int CONTEXT_MENU_ITEM = 14;
    // 训练记录
    private static final int WORKOUT_ITEM = 21;
    // 路书
    private static final int LUSHU_ITEM = 22;
    // 活动
    private static final int EVENT_ITEM = 23;
    // 俱乐部
    private static final int CLUB_ITEM = 24;

    private static final int PICK_IMAGE_REQUEST = 13;

    /**
     * 是否为聊天机器人聊天
     */
    private boolean isRobotChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment so its @Subscribe method onBusChatInfo receives ChatInfoEvent
        // posts; onDestroyView unregisters it, so events are only delivered while the view exists.
        SharedHolder.getInstance().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown, which pairs with the registration in onCreateView.
        SharedHolder.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void setUpView() {
        // set custom titlebar style
        Context context = getContext();
        if (null != context) {
            // Reads three theme attributes in the order colorPrimary, back icon, title colour, so
            // the indexes 0, 1 and 2 below depend on this array order.
            TypedArray typedArray = context.obtainStyledAttributes(null,
                    new int[]{R.attr.colorPrimary,
                            R.attr.action_back_icon,
                            R.attr.title_text_color});
            // Falls back to opaque black for the bar, the stock back drawable and opaque white for
            // the title when the theme lacks an attribute.
            int backgroundColor = typedArray.getColor(0, 0xff000000);
            int backIconRes = typedArray.getResourceId(1, R.drawable.action_bar_back);
            int titleColor = typedArray.getColor(2, 0xffffffff);
            titleBar.setBackgroundColor(backgroundColor);
            titleBar.setLeftImageResource(backIconRes);
            titleBar.setTitleColor(titleColor);
            typedArray.recycle();
        }

        // The listener and the robot flag are both set before super.setUpView runs, so the base
        // setup already sees them.
        setChatFragmentListener(this);

        // 单聊
        if (chatType == 1) {
            // Only single chats (chatType 1) are checked, and a chat counts as a robot chat only
            // if the partner's name is a key in the client's robot-user map; a null map leaves the
            // flag false.
            Map<String, RobotUser> robotMap = ChatClient.getInstance().getRobotUsers();
            if (null != robotMap && robotMap.containsKey(toChatUsername))
                isRobotChat = true;
        }

        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        // The base method is not called, so these seven items are the whole extend menu; each id
        // here must have a case in onExtendMenuItemClick.
        inputMenu.registerExtendMenuItem(R.string.workout, R.drawable.chat_workout_icon, WORKOUT_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.lushu, R.drawable.chat_lushu_icon, LUSHU_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.event, R.drawable.chat_event_icon, EVENT_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.club, R.drawable.chat_club_icon, CLUB_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_picture, R.drawable.chat_picture_icon, PICTURE_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_take_pic, R.drawable.chat_capture_icon, CAPTURE_ITEM, extendMenuItemClickListener);
        inputMenu.registerExtendMenuItem(R.string.attach_location, R.drawable.chat_location_icon, LOCATION_ITEM, extendMenuItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The context-menu result is checked before the RESULT_OK test because ContextMenuActivity
        // answers with its own codes 1, 2 or 3 rather than RESULT_OK. A dismissal without a choice
        // comes back as cancelled and reaches the default branch.
        if (requestCode == CONTEXT_MENU_REQUEST) {
            switch (resultCode) {
                case ContextMenuActivity.COPY_RESULT:
                    clipboard.setText(((TextMessageBody) contextMenuMessage.getBody()).getMessage());
                    break;
                case ContextMenuActivity.FORWARD_RESULT:
                    Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                    intent.putExtra("forward_msg_id", contextMenuMessage.getMsgId());
                    startActivity(intent);
                    break;
                case ContextMenuActivity.DELETE_RESULT:
                    conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Every picker branch below runs only on RESULT_OK and reads extras under the key
            // names the picker activities return.
            switch (requestCode) {
                case VIDEO_REQUEST:
                    if (data != null) {
                        int duration = data.getIntExtra("dur", 0);
                        String videoPath = data.getStringExtra("path");
                        // The thumbnail gets a timestamped name in the image path so that repeated
                        // video sends do not overwrite each other's thumbnails.
                        File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            // The stream is closed before sending so that the thumbnail file is
                            // fully written when its path is handed to sendVideoMessage. Any
                            // failure while writing is printed and no video message is sent.
                            fos.close();
                            sendVideoMessage(videoPath, file.getAbsolutePath(), duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception ignored) {
                                }
                            }
                        }

                    }
                    break;
                // Only a non-null content Uri is forwarded to sendFileByUri; a missing intent or
                // Uri sends nothing.
                case FILE_REQUEST:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;
                // The selected workout arrives as server id, uuid, title and sport type, which
                // sendWorkoutShare packs into message attributes.
                case WORKOUT_REQUEST:
                    // 发送单条训练记录
                    long workoutServerId = data.getLongExtra("workout_server_id", 0L);
                    String workoutUuid = data.getStringExtra("workout_uuid");
                    String workoutTitle = data.getStringExtra("workout_title");
                    int workoutSportType = data.getIntExtra("workout_sport_type", 0);
                    sendWorkoutShare((int) workoutServerId, workoutUuid, workoutTitle, workoutSportType);
                    break;
                case LUSHU_REQUEST:
                    // 发送单条路书
                    long lushuServerId = data.getLongExtra("lushu_server_id", 0L);
                    String lushuUuid = data.getStringExtra("lushu_uuid");
                    String lushuTitle = data.getStringExtra("lushu_title");
                    sendLushuShare((int) lushuServerId, lushuUuid, lushuTitle);
                    break;
                case EVENT_REQUEST:
                    // 发送单条活动
                    long eventServerId = data.getLongExtra("event_server_id", 0L);
                    String eventTitle = data.getStringExtra("event_title");
                    String eventThumbUrl = data.getStringExtra("event_thumb");
                    sendEventShare((int) eventServerId, eventTitle, eventThumbUrl);
                    break;
                case CLUB_REQUEST:
                    // 发送单条俱乐部
                    long clubServerId = data.getLongExtra("club_server_id", 0L);
                    String clubTitle = data.getStringExtra("club_title");
                    String clubThumbUrl = data.getStringExtra("club_thumb");
                    sendClubShare((int) clubServerId, clubTitle, clubThumbUrl);
                    break;
                // Latitude and longitude default to 0, but the message is sent only when an
                // address came back; a null or empty address shows a toast instead.
                case LOCATION_REQUEST: // 地图选点返回
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals("")) {
                        sendLocationMessage(latitude, longitude, locationAddress);
                    } else {
                        Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        super.onEvent(event);

        // The base handler runs first, then new and offline messages are also passed to ChatClient
        // for the app's own handling.
        switch (event.getEvent()) {
            case EventNewMessage:
                ChatClient.handleNewMessage((EMMessage) event.getData());
                break;
            case EventOfflineMessage:
                ChatClient.handleOfflineMessages((List<EMMessage>) event.getData());
                break;
        }
    }

    /**
     * Only robot chats get the em_robot_message attribute; other messages carry no such attribute
     * at all.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {
        //设置消息扩展属性
        if (isRobotChat) {
            message.setAttribute("em_robot_message", isRobotChat);
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new ChatRowProvider();
    }

    /**
     * Only group chats (chatType 2) are checked, and a group id missing from the local group
     * manager shows a toast and returns.
     */
    @Override
    public void onEnterToChatDetails() {
        // 群聊
        if (chatType == 2) {
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            if (group == null) {
                Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onAvatarClick(String username) {
        try {
            // The EaseUI username is expected to be the numeric user id; a non-numeric name
            // throws, is caught and printed, and neither the profile nor the analytics event is
            // triggered.
            long userId = Long.parseLong(username);
            UserImageHelper.getInstance().openUserProfile(getActivity(), userId);

            // The analytics count is recorded only after the profile has been opened.
            MobclickAgent.onEventValue(getActivity(),
                    "v20_check_others_From_IM", null, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAvatarLongClick(String username) {
        // Inserts a mention such as "@Tom " into the input, with a trailing space so typing can
        // continue straight after it.
        inputMenu.addAtInfo("@" + EaseUserUtils.getUserNick(username) + " ");
    }

    /**
     * Returning true claims the click; returning false leaves bubbles of other types to the base
     * fragment's default handling.
     */
    @Override
    public boolean onMessageBubbleClick(final EMMessage message) {
        // 位置消息在地图上显示
        if (message.getType() == EMMessage.Type.LOCATION) {
            LocationMessageBody locBody = (LocationMessageBody) message.getBody();
            if(locBody != null){
                Intent intent = new Intent(getActivity(), MultiMapPointDisplayActivity.class);
                intent.putExtra("latitude", locBody.getLatitude());
                intent.putExtra("longitude", locBody.getLongitude());
                intent.putExtra("address", locBody.getAddress());
                getActivity().startActivity(intent);
            }
            // Location bubbles are claimed even when the body is null, so a body-less location
            // does nothing on click.
            return true;
        }

        return false;
    }

    /**
     * The message is passed as a parcelable under the key "message", which ContextMenuActivity
     * reads to choose its layout; the choice returns through onActivityResult under
     * CONTEXT_MENU_REQUEST.
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        // 消息框长按
        startActivityForResult(new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
                CONTEXT_MENU_REQUEST);
    }

    /**
     * Each picker opened here reports back through onActivityResult under the request code of the
     * same name.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        boolean handled = false;
        switch (itemId) {
            case WORKOUT_ITEM:
                handled = true;
                openWorkoutHistory();
                break;
            case LUSHU_ITEM:
                handled = true;
                openLushuList();
                break;
            case EVENT_ITEM:
                handled = true;
                openEventList();
                break;
            case CLUB_ITEM:
                handled = true;
                openClubList();
                break;
            case PICTURE_ITEM:
                handled = true;
                selectPicFromLocal();
                break;
            case CAPTURE_ITEM:
                handled = true;
                selectPicFromCamera();
                break;
            case LOCATION_ITEM:
                handled = true;
                selectLocation();
                break;
            // Unknown item ids also report handled, so no id reaches base handling and unknown
            // ones do nothing.
            default:
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Before API 19 any openable file type is offered; from 19 on the picker is limited to
     * external images. Either way the result returns as FILE_REQUEST.
     */
    protected void pickFile() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, FILE_REQUEST);
    }

    /**
     * 打开训练记录选择器
     */
    protected void openWorkoutHistory() {
        // The history list is started for selection and must return the workout_* extras read in
        // onActivityResult.
        HistoryListActivity.startForSelect(this, WORKOUT_REQUEST);
    }

    /**
     * 打开路书选择器
     */
    protected void openLushuList() {
        // The extras put the route list into selection mode, and it must return the lushu_* extras
        // read under LUSHU_REQUEST.
        Intent intent = new Intent(getActivity(), LushuActivity.class);
        intent.putExtra("intent_type", 2);
        intent.putExtra("extra_selection_lushu", true);
        startActivityForResult(intent, LUSHU_REQUEST);
    }

    /**
     * 打开活动列表选择器
     */
    protected void openEventList() {
        // The event list is expected to return event_server_id, event_title and event_thumb.
        Intent intent = new Intent(getActivity(), EventActivity.class);
        intent.putExtra("intent_type", 3);
        startActivityForResult(intent, EVENT_REQUEST);
    }

    /**
     * 打开俱乐部列表选择器
     */
    protected void openClubList() {
        // The club list is expected to return club_server_id, club_title and club_thumb.
        Intent intent = new Intent(getActivity(), MyClubActivity.class);
        intent.putExtra("intent_type", 2);
        startActivityForResult(intent, CLUB_REQUEST);
    }

    /**
     * 选择定位
     */
    protected void selectLocation() {
        // The point picker must return latitude, longitude and a non-empty address, or
        // onActivityResult shows a toast instead of sending.
        startActivityForResult(new Intent(getActivity(), MultiMapPointSelectActivity.class),
                LOCATION_REQUEST);
    }

    @Subscribe
    public void onBusChatInfo(ChatInfoEvent event) {
        // Only type 1 events reload the list, and the refresh is posted to the UI thread because
        // the list view must be touched there.
        if (event.getType() == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageList.refresh();
                }
            });
        }
    }


    /**
     * 发送训练记录
     */
    private void sendWorkoutShare(int workoutServerId, String workoutUuid, String workoutTitle, int workoutSportType) {
        // The text body is a fallback notice that the share needs a newer app version to view; the
        // share data travels only in the attributes below. share_type 1 makes ChatRowProvider show
        // a workout row.
        EMMessage message = EMMessage.createTxtSendMessage("[轨迹分享，请升级到新版本查看]", toChatUsername);
        message.setAttribute("share_type", 1);
        message.setAttribute("share_workout_id", workoutServerId);
        message.setAttribute("share_workout_uuid", workoutUuid);
        message.setAttribute("share_workout_title", workoutTitle);
        message.setAttribute("share_workout_sport_type", workoutSportType);
        // The push title is set before sending so that it is part of the sent message.
        setSharePushTitle(message);
        sendMessage(message);
    }

    /**
     * 发送路书
     */
    private void sendLushuShare(int lushuServerId, String lushuUuid, String lushuTitle) {
        // share_type 2 makes ChatRowProvider pick a route row; the body is again only a fallback
        // notice.
        EMMessage message = EMMessage.createTxtSendMessage("[路书分享，请升级到新版本查看]", toChatUsername);
        message.setAttribute("share_type", 2);
        message.setAttribute("share_lushu_id", lushuServerId);
        message.setAttribute("share_lushu_uuid", lushuUuid);
        message.setAttribute("share_lushu_title", lushuTitle);
        setSharePushTitle(message);
        sendMessage(message);
    }

    /**
     * Builds an event share with share_type 3, whose rows are types 7 and 8, carrying the id,
     * title and thumbnail URL as attributes.
     */
    private void sendEventShare(int eventServerId, String eventTitle, String eventThumbUrl) {
        EMMessage message = EMMessage.createTxtSendMessage("[活动分享，请升级到新版本查看]", toChatUsername);
        message.setAttribute("share_type", 3);
        message.setAttribute("share_event_id", eventServerId);
        message.setAttribute("share_event_title", eventTitle);
        message.setAttribute("share_event_thumb", eventThumbUrl);
        setSharePushTitle(message);
        sendMessage(message);
    }

    /**
     * 发送俱乐部分享消息
     */
    private void sendClubShare(int clubServerId, String clubTitle, String clubThumbUrl) {
        // share_type 4 maps to club rows 9 and 10.
        EMMessage message = EMMessage.createTxtSendMessage("[俱乐部分享，请升级到新版本查看]", toChatUsername);
        message.setAttribute("share_type", 4);
        message.setAttribute("share_club_id", clubServerId);
        message.setAttribute("share_club_title", clubTitle);
        message.setAttribute("share_club_thumb", clubThumbUrl);
        setSharePushTitle(message);
        sendMessage(message);
    }

    /**
     * Derives the push title from the share_type already on the message, so it must be called
     * after that attribute is set. For example, type 3 gives "收到一条[活动]分享" wrapped as
     * {"em_push_title": ...} under em_apns_ext; types outside 1 to 4 add nothing.
     */
    private void setSharePushTitle(EMMessage message) {
        int shareType = message.getIntAttribute("share_type", 0);
        String pushTitle = null;
        switch (shareType) {
            case 1:
                pushTitle = "收到一条[轨迹]分享";
                break;
            case 2:
                pushTitle = "收到一条[路书]分享";
                break;
            case 3:
                pushTitle = "收到一条[活动]分享";
                break;
            case 4:
                pushTitle = "收到一条[俱乐部]分享";
                break;
        }
        if (pushTitle != null) {
            try {
                message.setAttribute("em_apns_ext", new JSONObject().put("em_push_title", pushTitle));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 压缩图片
     */
    private String compressImageToCache(String originImagePath, String relativeSavePath) {
        // Decodes the original file and rescales it with BitmapUtils using 720 and 0 as targets
        // before caching.
        Bitmap bmp = BitmapFactory.decodeFile(originImagePath);
        Bitmap shareBitmap = BitmapUtils.scaleBitmapTo(bmp, 720, 0);
        String cacheDir = FileUtils.buildExternalDirectoryPath(new String[]{"chat/cache/"});
        String imgName;
        // When the external cache directory cannot be built, null is returned and nothing is
        // written.
        if (cacheDir == null) {
            return null;
        } else {
            // The relative save path is flattened into one file name, so "club/12/a.jpg" becomes
            // "club.12.a.jpg" directly under chat/cache/.
            imgName = relativeSavePath.replaceAll("/", ".");
        }
        String fullPath = cacheDir + imgName;

        // Saved at quality 80, and the full cache path is returned to the caller.
        ImageUtils.saveBitmap(shareBitmap, fullPath, 80);
        return fullPath;
    }

    /**
     * The upload runs as an ImageUploadTask on the shared executor, so this returns at once and
     * the outcome arrives only through the callback. The task reads the local file and the remote
     * key from the sourceFile and saveKey config entries.
     */
    private void uploadImageToUpyun(String sourceFile, String saveKey, BaseCallbackTask.TaskCallback callback) {
        BikeLogger.logDebug("bici_bike", "uploadImageToUPYun local path === " + sourceFile);
        Map<String, String> config = new HashMap<>();
        config.put("sourceFile", sourceFile);
        config.put("saveKey", saveKey);
        ImageUploadTask<String> task = new ImageUploadTask<>(config);
        task.setCallback(callback);
        ExecutorManager.getInstance().execute(task);
    }

    /**
     * Maps messages to custom rows; getCustomChatRowType and getCustomChatRow must test the same
     * attributes in the same order so that each row type always gets its matching widget.
     */
    private final class ChatRowProvider implements EaseCustomChatRowProvider {
        /**
         * Thirteen custom types cover the returns 1 to 13 of getCustomChatRowType.
         */
        @Override
        public int getCustomChatRowTypeCount() {
            // 自定义Row类型数量
            return 13;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Text messages are tested in order: share_type 1 to 4, then msg_type 101, then an
            // article array. Image messages only need a non-zero share_type.
            if (message.getType() == EMMessage.Type.TXT) {
                int shareType = message.getIntAttribute("share_type", 0);
                switch (shareType) {
                    case 1:
                        // Each share kind gets a sent and a received type, with the received one a
                        // step higher. For example, a received workout share (share_type 1) yields
                        // 4, MESSAGE_TYPE_RECV_WORKOUT.
                        return message.direct == EMMessage.Direct.RECEIVE ? 4 : 3;
                    case 2:
                        return message.direct == EMMessage.Direct.RECEIVE ? 6 : 5;
                    case 3:
                        return message.direct == EMMessage.Direct.RECEIVE ? 8 : 7;
                    case 4:
                        return message.direct == EMMessage.Direct.RECEIVE ? 10 : 9;
                    default:
                        // A msg_type of 101 selects the dial rows, 12 when received and 11 when
                        // sent.
                        int msgType = message.getIntAttribute("msg_type", 0);
                        if (101 == msgType) {
                            return message.direct == EMMessage.Direct.RECEIVE ? 12 : 11;
                        } else {
                            try {
                                // A text message with an article JSON array uses type 13 in either
                                // direction; a missing or unreadable attribute throws, is printed,
                                // and the message falls through to 0.
                                JSONArray array = message.getJSONArrayAttribute("article");
                                if (array != null) {
                                    return 13;
                                }
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        }
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                // Image messages with any non-zero share_type use the share rows, 2 when received
                // and 1 when sent.
                int shareType = message.getIntAttribute("share_type", 0);
                if (shareType != 0) {
                    return message.direct == EMMessage.Direct.RECEIVE ? 2 : 1;
                }
            }
            // 0 marks a message this provider does not claim, the same cases for which
            // getCustomChatRow returns null.
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // The widget choice mirrors getCustomChatRowType case by case, and both directions of
            // a share kind share one widget class.
            if (message.getType() == EMMessage.Type.TXT) {
                int shareType = message.getIntAttribute("share_type", 0);
                switch (shareType) {
                    case 1:
                        return new ChatRowShareWorkout(getActivity(), message, position, adapter);
                    case 2:
                        return new ChatRowShareLushu(getActivity(), message, position, adapter);
                    case 3:
                        return new ChatRowShareEvent(getActivity(), message, position, adapter);
                    case 4:
                        return new ChatRowShareClub(getActivity(), message, position, adapter);
                    default:
                        int msgType = message.getIntAttribute("msg_type", 0);
                        // Dial messages (msg_type 101) are drawn with ChatRowImage.
                        if (101 == msgType) {
                            return new ChatRowImage(getActivity(), message, position, adapter);
                        } else {
                            try {
                                // Article rows are chosen only when the article array reads as
                                // non-null; an exception falls through to null.
                                JSONArray array = message.getJSONArrayAttribute("article");
                                if (array != null) {
                                    return new ChatRowArticle(getActivity(), message, position, adapter);
                                }
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        }
                }
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                // Both image share types 1 and 2 use ChatRowShare.
                int shareType = message.getIntAttribute("share_type", 0);
                if (shareType != 0) {
                    return new ChatRowShare(getActivity(), message, position, adapter);
                }
            }

            // null means no custom row, matching type 0 above.
            return null;
        }
    }

}
