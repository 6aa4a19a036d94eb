/*
 * Shows a form for creating a new event or editing an existing one, keeps the form and an Event
 * record in step, and hands the result to EventSavePresenter. onCreate picks the Event (an
 * existing one by id, a reused draft, or a fresh draft), then setupViews fills the fields from it
 * before the text watchers are attached. Later edits run saveInput, which copies the fields back
 * into the Event and stores it while it is flagged temporary. Start point, route and photos come
 * back through onActivityResult and times through picker dialogs. The submit button validates
 * before calling the presenter, and its success callbacks close the screen.
 */
package im.xingzhe.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.adapter.EventImageSelectionAdapter;
import im.xingzhe.adapter.PhotoSelectionAdapter;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.model.ImageUpload;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.json.BiciLatlng;
import im.xingzhe.mvp.presetner.EventSavePresenter;
import im.xingzhe.mvp.view.compare.ShareView2;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.UriUtils;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.PopupMenuHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventCreateActivity extends BaseViewActivity implements View.OnLayoutChangeListener, ShareView2.ShareFullView {

    /**
     * 是更新还是创建
     */
    public static final String EXTRA_IS_UPDATE = "extra_is_update";

    /**
     * 活动ID，用于更新
     */
    public static final String EXTRA_EVENT_ID = "extra_event_id";

    /**
     * Upper bounds on character counts checked in validateInput: a 31-character title fails with
     * the too-long toast, while 30 characters pass.
     */
    public static final int MAX_TITLE_LENGTH = 30;
    public static final int MAX_DESCRIPTION_LENGTH = 500;

    // 报名人数不大于这个值时使用默认值50
    private static final int MIN_MEMBER_LIMIT = 1;

    /**
     * Request codes routed in onActivityResult; they only need to differ from each other and from
     * REQUEST_GALLERY and REQUEST_CAMERA.
     */
    private static final int REQUEST_LUSHU_CHOOSE = 10;

    private static final int REQUEST_START_POINT = 100;

    @InjectView(R.id.titleEdit)
    EditText titleEdit;

    @InjectView(R.id.descptionEdit)
    EditText descptionEdit;

    @InjectView(R.id.startPointView)
    TextView startPointView;

    @InjectView(R.id.startPointContainer)
    LinearLayout startPointContainer;

    @InjectView(R.id.lushuView)
    TextView lushuView;

    @InjectView(R.id.lushuContainer)
    LinearLayout lushuContainer;

    @InjectView(R.id.distanceView)
    EditText distanceView;

    @InjectView(R.id.distanceContainer)
    LinearLayout distanceContainer;

    @InjectView(R.id.levelView)
    TextView levelView;

    @InjectView(R.id.levelContainer)
    LinearLayout levelContainer;

    @InjectView(R.id.startTimeView)
    TextView startTimeView;

    @InjectView(R.id.startTimeContainer)
    LinearLayout startTimeContainer;

    @InjectView(R.id.endTimeView)
    TextView endTimeView;

    @InjectView(R.id.endTimeContainer)
    LinearLayout endTimeContainer;

    @InjectView(R.id.costView)
    EditText costView;

    @InjectView(R.id.costContainer)
    LinearLayout costContainer;

    @InjectView(R.id.memberLimitView)
    EditText memberLimitView;

    @InjectView(R.id.memberLimitContainer)
    LinearLayout memberLimitContainer;

    @InjectView(R.id.phoneView)
    TextView phoneView;

    @InjectView(R.id.phoneContainer)
    LinearLayout phoneContainer;

    /**
     * Request codes for the gallery chooser and the camera capture started from
     * onContextItemSelected; both results are ignored unless resultCode is RESULT_OK.
     */
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;

    @InjectView(R.id.rv_event_images)
    RecyclerView eventImages;

    /**
     * The record the form edits. Handlers and saveInput write into it, and it is what the
     * presenter receives on submit.
     */
    private Event event;
    /**
     * True when launched with EXTRA_IS_UPDATE. It selects the title and button texts and decides
     * whether submitEvent updates or creates.
     */
    private boolean isUpdate;
    private EventSavePresenter presenter;

    @InjectView(R.id.tv_create_event)
    TextView createBtn;
    @InjectView(R.id.cv_scroller)
    ScrollView scrollView;
    /**
     * cameraFile is set just before the camera is launched and is read and cleared in
     * onActivityResult. A null value there means no capture was started and leads to a failure
     * toast.
     */
    private Uri cameraUri;
    private File cameraFile;
    private String photoDir;
    private PhotoSelectionAdapter imageAdapter;
    /**
     * Paths of picked images, reassigned to the adapter's photo list after each gallery or camera
     * result. imageUploads entries are removed by the same path keys.
     */
    private List<String> imagePaths;
    private HashMap<String, ImageUpload> imageUploads;
    /**
     * Grid column count. The item decoration also uses it to find first-column items, and it is
     * passed on to the image chooser.
     */
    private final int spanCount = 4;

    /**
     * Opens the delete menu for the long-pressed image. Returning false leaves the long press
     * unconsumed, so other long-click handling may still run.
     */
    private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showImageMenu(v);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In update mode an event id is required. An absent id gives -1, which skips the lookup,
        // leaves event null and ends the activity before any layout is set.
        isUpdate = getIntent().getBooleanExtra(EXTRA_IS_UPDATE, false);
        long serverId = getIntent().getLongExtra(EXTRA_EVENT_ID, -1);

        if (isUpdate) {
            event =  serverId != -1 ? Event.getByActivityId(serverId) : null;
            if (event == null) {
                finish();
                return;
            }
        } else {
            // In create mode an earlier unsubmitted draft is reopened if one exists. Otherwise a
            // new draft starts at level 0, owned by the current user and flagged temporary so that
            // saveInput will store it.
            event = Event.getLastUncommit();
            if (event == null) {
                event = new Event();
                event.setLevel(0);
                event.setUserId(AppSettings.getInstance().getUserId());
                event.setTemp(true);
            }
        }

        // The layout must be set before ButterKnife.inject, which looks up every annotated view in
        // it. setContentView also triggers onContentChanged, which registers the layout listener.
        setContentView(R.layout.activity_event_create);
        ButterKnife.inject(this);
        initToolbar(true);

        imagePaths = new ArrayList<>();
        imageUploads = new HashMap<>();

        photoDir = FileUtils.buildExternalDirectoryPath("photo/");

        // The presenter is given this activity, whose overrides onCreateSuccess, onCreateFailure,
        // onUpdateSuccess and onUpdateFailure below handle the outcome of submitEvent.
        presenter = new EventSavePresenter(this);

        // setupViews needs the injected views, the event and the adapter, so it runs last.
        setupViews();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Registers this activity's onLayoutChange on the root content view so the screen can
        // react when the keyboard changes the visible height. The null check covers a root view
        // that is not present.
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Copies the event into the form. Text watchers are added only at the end, so filling the
     * fields here does not run saveInput once per field.
     */
    private void setupViews() {
        setTitle(isUpdate ? R.string.event_edit_event:R.string.event_create_title);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        imageAdapter = new EventImageSelectionAdapter(spanCount, 10);
        eventImages.setLayoutManager(gridLayoutManager);
        eventImages.addItemDecoration(new RecyclerView.ItemDecoration(){

            /**
             * adjust item of recyclerview offset
             */
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets 5 pixels of spacing on all sides, except items in the first
                // column, whose left offset is 0. With 4 columns, positions 0 and 4 get left 0 and
                // position 5 gets left 5, while NO_POSITION keeps the full offset.
                int itemPosition = parent.getChildAdapterPosition(view);
                int left = 5;
                int right = 5;
                int top = 5;
                int bottom = 5;

                if (itemPosition != RecyclerView.NO_POSITION && itemPosition % spanCount == 0) {
                    left = 0;
                }

                outRect.set(left, top, right, bottom);
            }
        });

        eventImages.setAdapter(imageAdapter);

        // photoUrl holds several paths joined by semicolons, the same format updatePhotoUrl
        // writes, so "a;b" becomes two photos.
        String photourlStr = event.getPhotoUrl();
        if (!TextUtils.isEmpty(photourlStr)) {
            String[] photoUrls = photourlStr.split(";");
            imageAdapter.addPhotos(Arrays.asList(photoUrls));
        }

        titleEdit.setText(event.getTitle());
        descptionEdit.setText(event.getDescription());


        // The hint is a spannable whose leading placeholder is drawn as a location icon; see
        // buildStartPointHint.
        startPointView.setHint(buildStartPointHint());

        if (!TextUtils.isEmpty(event.getStartAddr())) {
            startPointView.setText(event.getStartAddr());
        }

        // A route is shown only as its id with a leading #; an id of 0 or below leaves the field
        // as laid out.
        if (event.getLushuId() > 0) {
            lushuView.setText("#" + event.getLushuId());
        }

        // A distance of 0 or less empties the field so the hint shows.
        if (event.getDistance() <= 0) {
            distanceView.setText("");
        } else {
            distanceView.setText(AppUtils.formatMeters(event.getDistance()));
        }

        levelView.setText(Event.getLevelName(this, event.getLevel()));

        if (event.getStartTime() > 0) {
            startTimeView.setText(TimeFormatter.format(event.getStartTime(), 0x6));
        } else {
            startTimeView.setText("");
            startTimeView.setHint(R.string.event_create_hint_start_time);
        }

        if (event.getEndTime() > 0) {
            endTimeView.setText(TimeFormatter.format(event.getEndTime(), 0x6));
        } else {
            endTimeView.setText("");
            endTimeView.setHint(R.string.event_create_hint_emd_time);
        }

        // A negative cost, such as the -1 that saveInput stores when the field does not parse,
        // leaves the field as laid out.
        if (event.getCost() >= 0) {
            costView.setText(String.valueOf(event.getCost()));
        }

        // Focusing the cost field clears it for fresh input. costView has no text watcher, so the
        // cleared value reaches the event only on the next saveInput run.
        costView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    costView.setText("");
                    KeyboardUtils.showKeyboard(costView);
                }
            }
        });

        // Limits below 2 are displayed as 50. This matches saveInput, which stores 50 for any
        // limit of 1 or less or any value that does not parse.
        memberLimitView.setText(event.getMemberLimit() < 2 ? "50" : (event.getMemberLimit() + ""));
        // Focusing clears the field. The attached text watcher then runs saveInput with an empty
        // value, which stores 50 until a number is typed.
        memberLimitView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    memberLimitView.setText("");
                    KeyboardUtils.showKeyboard(memberLimitView);
                }
            }
        });

        // A stored phone number takes precedence. Otherwise the current user's phone is prefilled,
        // and the hint appears only when that is empty too.
        if (!TextUtils.isEmpty(event.getPhoneNumber())) {
            phoneView.setText(event.getPhoneNumber());
        } else {
            String defaultPhone = App.getInstance().getCurrentUser().getPhone();
            if (TextUtils.isEmpty(defaultPhone)) {
                phoneView.setText("");
                phoneView.setHint(R.string.event_create_hint_phone);
            } else {
                phoneView.setText(defaultPhone);
            }
        }

        // Clearing on focus runs the text watcher, so the event's phone number becomes empty until
        // a new one is typed.
        phoneView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneView.setText("");
                    KeyboardUtils.showKeyboard(phoneView);
                }
            }
        });

        String photoUrl = event.getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            String[] photoUrls = photoUrl.split(";");
            imageAdapter.addPhotos(Arrays.asList(photoUrls));
        }
        createBtn.setText(isUpdate ? R.string.event_update_event : R.string.event_create_event);

        addTextWatchers();
    }

    /**
     * One shared watcher is attached to every input except costView. Any change copies the whole
     * form into the event through saveInput, which also stores it while the event is flagged
     * temporary.
     */
    private void addTextWatchers(){
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveInput();
            }
        };

        titleEdit.addTextChangedListener(textWatcher);
        descptionEdit.addTextChangedListener(textWatcher);
        startPointView.addTextChangedListener(textWatcher);
        lushuView.addTextChangedListener(textWatcher);
        distanceView.addTextChangedListener(textWatcher);
        levelView.addTextChangedListener(textWatcher);
        startTimeView.addTextChangedListener(textWatcher);
        endTimeView.addTextChangedListener(textWatcher);
        memberLimitView.addTextChangedListener(textWatcher);
        phoneView.addTextChangedListener(textWatcher);
    }

    /**
     * Builds the start point hint from a string resource and replaces its first five characters,
     * the length of "[loc]", with the location drawable. The resource text is expected to start
     * with that placeholder.
     */
    private CharSequence buildStartPointHint() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.event_create_hint_address));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_event_list_item_loc);
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        // ImageSpan draws the drawable at its bounds, so they are set to the intrinsic size; unset
        // bounds would give the icon no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        builder.setSpan(imageSpan, 0, "[loc]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Opens the start point picker. When an address exists, it passes the current name and stored
     * coordinates so the picker can start from them. The choice returns under REQUEST_START_POINT.
     */
    @OnClick(R.id.startPointContainer)
    void onStartPointClick() {
        Intent intent = new Intent(this, EventStartPointSelectActivity.class);
        if (event.getStartAddr() != null) {
            BiciLatlng biciLatlng = new BiciLatlng();
            biciLatlng.setName(event.getStartAddr());
            biciLatlng.setLatitude(event.getStartLat());
            biciLatlng.setLongitude(event.getStartLng());
            intent.putExtra("bici_latlng", biciLatlng);
        }
        startActivityForResult(intent, REQUEST_START_POINT);
    }

    /**
     * The chosen list index becomes the level value itself, so the order of the event_level array
     * must match the level numbers. Setting levelView's text also triggers saveInput.
     */
    @OnClick(R.id.levelContainer)
    void onLevelClick() {
        final String[] names = getResources().getStringArray(R.array.event_level);
        new StyledAlertDialogBuilder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        event.setLevel(which);
                        levelView.setText(names[which]);
                    }
                })
                .show();
    }

    /**
     * The picker opens at the stored start time, or at the current time if none is set. Dates
     * before now are disabled.
     */
    @OnClick(R.id.startTimeContainer)
    void onStartTimeClick() {
        long startTime = event.getStartTime();
        long minTime = new Date().getTime();
        Calendar calendar = Calendar.getInstance();

        if (startTime > 0) {
            calendar.setTimeInMillis(startTime);
        }

        showDateTimePicker(calendar, minTime, true);
    }

    @OnClick(R.id.endTimeContainer)
    void onEndTimeClick() {
        long endTime = event.getEndTime();
        long startTime = event.getStartTime();
        long minTime = new Date().getTime();
        Calendar calendar = Calendar.getInstance();

        // With a start time set, the earliest allowed date is midnight of the start day, so an
        // event can end on the day it starts. For a start at 14:30, hours, minutes and seconds are
        // zeroed while milliseconds keep the start time's value. The calendar is then reset to the
        // start time so the picker opens there, unless an end time already exists.
        if (startTime > 0) {
            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            minTime = calendar.getTimeInMillis();
            calendar.setTimeInMillis(startTime);
        }

        if (endTime > 0) {
            calendar.setTimeInMillis(endTime);
        }

        showDateTimePicker(calendar, minTime, false);
    }

    @OnClick(R.id.lushuContainer)
    void onLushuClick() {

        // Sends the current route id so the chooser has it. The selected route comes back under
        // REQUEST_LUSHU_CHOOSE.
        Intent intent = new Intent(this, LushuChooseActivity.class);
        intent.putExtra("lushu_id", event.getLushuId());
        intent.putExtra("is_need_choose", true);
        startActivityForResult(intent, REQUEST_LUSHU_CHOOSE);
    }

    /**
     * Shows a delete menu for an image view whose tag must hold its list position as an Integer.
     * Choosing the item removes that path from imagePaths and its entry from imageUploads.
     */
    void showImageMenu(final View v) {
        PopupMenuHelper menuHelper = new PopupMenuHelper(EventCreateActivity.this, v);
        menuHelper.inflate(R.menu.menu_image_delete);

        menuHelper.show();
        menuHelper.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int position = (int) v.getTag();

                String deletedPath = imagePaths.remove(position);
                imageUploads.remove(deletedPath);
                return true;
            }
        });
    }

    @OnClick(R.id.tv_create_event)
    void onCommitClick() {
        // saveInput runs first so that validation and the presenter see the current field values.
        // This matters for costView, which has no watcher.
        saveInput();
        if (canCommit()) {
            submitEvent();
        }
    }

    @Override
    public void onBackPressed() {
        // Copies the form into the event before leaving, so the latest edits are kept in it.
        saveInput();
        super.onBackPressed();
    }

    /**
     * Copies the fields into the event, with defaults for numbers that do not parse: distance
     * "abc" gives 0, an empty cost gives -1 and an empty member limit gives 50. A limit of 1 or
     * less, such as "1" or "0", is also raised to 50. Start point, times, route and level are not
     * read here, because their handlers write them into the event directly.
     */
    private void saveInput() {
        event.setTitle(titleEdit.getText().toString());
        event.setDescription(descptionEdit.getText().toString());

        try {
            event.setDistance(Double.parseDouble(distanceView.getText().toString()));
        } catch (Exception e) {
            event.setDistance(0);
            e.printStackTrace();
        }

        try {
            event.setCost(Integer.parseInt(costView.getText().toString()));
        } catch (Exception e) {
            event.setCost(-1);
            e.printStackTrace();
        }

        try {
            event.setMemberLimit(Integer.parseInt(memberLimitView.getText().toString()));
        } catch (Exception e) {
            event.setMemberLimit(50);
            e.printStackTrace();
        }

        if (event.getMemberLimit() <= MIN_MEMBER_LIMIT) {
            event.setMemberLimit(50);
        }

        event.setPhoneNumber(phoneView.getText().toString());

        // Photos are joined into photoUrl before the save, so a stored draft includes the current
        // images.
        updatePhotoUrl();

        // Only events flagged temporary are written here. New drafts from onCreate carry that
        // flag; an event loaded for update is saved only if its own flag is set.
        if (event.isTemp()) {
            event.save();
        }
    }

    private boolean canCommit() {
        return validateInput(true);
    }

    /**
     * Checks the rules in a fixed order and stops at the first failure, showing that rule's toast
     * only when check is true. The order is: title present and at most 30 characters, description
     * present and at most 500, start address set, start and end time set, and a phone number
     * accepted by PhoneUtil. Distance, cost, route and photos are not checked here.
     */
    private boolean validateInput(boolean check) {
        if (TextUtils.isEmpty(event.getTitle())) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_title_null);
            return false;
        }

        if (event.getTitle().length() > MAX_TITLE_LENGTH) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_title_too_long);
            return false;
        }

        if (TextUtils.isEmpty(event.getDescription())) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_desc_null);
            return false;
        }

        if (event.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_desc_too_long);
            return false;
        }

        if (TextUtils.isEmpty(event.getStartAddr())) {
            if (check) {
                App.getInstance().showToastRes(R.string.event_create_verify_address_null);
            }
            return false;
        }

        // Only exactly 0 counts as unset here, whereas setupViews treats any value of 0 or below
        // as unset.
        if (event.getStartTime() == 0) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_input_start_time);
            return false;
        }

        if (event.getEndTime() == 0) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_input_stop_time);
            return false;
        }

        if (!PhoneUtil.isValidPhone(event.getPhoneNumber())) {
            if (check)
                App.getInstance().showToastRes(R.string.event_create_verify_input_valid_phone);
            return false;
        }

        return true;
    }

    /**
     * Shows a combined date and time picker in one dialog, starting at the given calendar's
     * values, with dates before minTime disabled. On OK the calendar takes the chosen date, hour
     * and minute, while its seconds and milliseconds keep their earlier values. A start time not
     * after the current moment is rejected with a toast and nothing is stored; an end time is
     * stored as picked.
     */
    private void showDateTimePicker(final Calendar calendar, long minTime, final boolean isStart) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        View dateTimePickerView = LayoutInflater.from(this).inflate(R.layout.date_time_picker_view, null);

        final DatePicker datePicker = (DatePicker) dateTimePickerView.findViewById(R.id.datePicker);
        datePicker.setMinDate(minTime);
        datePicker.updateDate(year, month, day);

        final TimePicker timePicker = (TimePicker) dateTimePickerView.findViewById(R.id.timePicker);
        // 24-hour mode avoids an AM/PM choice, matching the HOUR_OF_DAY value passed in.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);


        new StyledAlertDialogBuilder(EventCreateActivity.this)
                .setView(dateTimePickerView)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()
                                , timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        if (isStart) {
                            // Comparing with the current time at confirmation rather than when the
                            // dialog opened also rejects a picker left open until its chosen time
                            // has passed.
                            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                                App.getInstance().showToastRes(R.string.event_create_verify_start_too_early);
                                return;
                            } else {
                                event.setStartTime(calendar.getTimeInMillis());
                                startTimeView.setText(TimeFormatter.format(calendar.getTimeInMillis(), 6));
                            }
                        } else {
                            event.setEndTime(calendar.getTimeInMillis());
                            endTimeView.setText(TimeFormatter.format(calendar.getTimeInMillis(), 6));
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Two-step picker: a date dialog whose choice opens showTimePicker with the same calendar, so
     * date and time end up in one Calendar before the event is updated.
     */
    private void showDatePicker(final Calendar calendar, long minTime, final boolean isStart) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                showTimePicker(calendar, isStart);
            }
        }, year, month, day);
        dialog.getDatePicker().setMinDate(minTime - 1000);
        dialog.show();
    }

    /**
     * Sets hour and minute on the calendar from the dialog and stores the result as the start or
     * end time, without comparing it with the current moment.
     */
    private void showTimePicker(final Calendar calendar, final boolean isStart) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                if (isStart) {
                    event.setStartTime(calendar.getTimeInMillis());
                    startTimeView.setText(TimeFormatter.format(calendar.getTimeInMillis(), 0x6));
                } else {
                    event.setEndTime(calendar.getTimeInMillis());
                    endTimeView.setText(TimeFormatter.format(calendar.getTimeInMillis(), 0x6));
                }
            }
        }, hour, minute, true);
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The start point result is handled whenever data is present, without checking resultCode.
        // The picker's coordinates are converted with bd09ToWgs84 before being stored. The city id
        // comes from the result's city name or, when that is empty, from the city in AppSettings.
        if (REQUEST_START_POINT == requestCode && data != null) {
            BiciLatlng biciLatlng = data.getParcelableExtra("bici_latlng");
            if (biciLatlng!=null) {
                event.setStartAddr(biciLatlng.getName());
                LatLng wgs84LatLng = CoordinateTransform.bd09ToWgs84(new LatLng(biciLatlng.getLatitude(), biciLatlng.getLongitude()));
                event.setStartLat(wgs84LatLng.latitude);
                event.setStartLng(wgs84LatLng.longitude);
                if (TextUtils.isEmpty(biciLatlng.getCity())){
                    event.setCityId(City.getCityIdByName(AppSettings.getInstance().getCurCity()));
                }else {
                    event.setCityId(City.getCityIdByName(biciLatlng.getCity()));
                }
                BikeLogger.logBike("get biciLatlng event = "+ event.getStartAddr() +" , "+ biciLatlng.string()+" , "+event.getCityId());
                startPointView.setText(biciLatlng.getName());

            }
        }
        // A route result with a server id above 0 stores that id; distance, uuid and title are
        // copied only if the route exists locally. The field shows the distance divided by 1000
        // with two decimals, so 12345 becomes "12.35". That text change runs saveInput, and the
        // later setDistance then replaces the parsed value with the raw one.
        if (REQUEST_LUSHU_CHOOSE == requestCode && resultCode == RESULT_OK) {
            long lushuId = data.getLongExtra("lushu_server_id", 0);
            if (lushuId > 0) {
                Lushu lushu = Lushu.getByServerId(lushuId);
                if (lushu != null){
                    distanceView.setText(String.format("%.2f", lushu.getDistance() / 1000d));
                }
                lushuView.setText("#" + lushuId);
                event.setLushuId(lushuId);
                if (lushu != null) {
                    event.setLushuUuid(lushu.getUuid());
                    event.setLushuTitle(lushu.getTitle());
                    event.setDistance(lushu.getDistance());
                }
            }
        }

        // The start point and route branches have already run; from here on, only the image
        // requests are handled, and they need RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        if (REQUEST_CAMERA == requestCode || REQUEST_GALLERY == requestCode) {
            switch (requestCode) {
                case REQUEST_GALLERY:
                    if (data != null) {
                        List<String> selectedPhotos = ImageChooserIntents.getSelectedPaths(data);
                        // A selection equal to the adapter's current list counts as no change and
                        // returns early, leaving imagePaths as it was.
                        if (selectedPhotos != null && !(imageAdapter.getPhotos() != null && selectedPhotos.equals(imageAdapter.getPhotos()))) {
                            imageAdapter.addPhotos(selectedPhotos);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            return;
                        }
                    }
                    break;
                case REQUEST_CAMERA:

                    // cameraFile is null if no capture was started by onContextItemSelected in
                    // this instance, so there is no file to add.
                    if (cameraFile == null) {
                        showToastRes(R.string.toast_request_image_failed);
                        return;
                    }

                    String imagePath = cameraFile.getAbsolutePath();
                    if (cameraFile.getAbsolutePath().contains("file://")) {
                        imagePath = cameraFile.getAbsolutePath().replace("file://", "");
                    }

                    imageAdapter.addPhoto(imagePath);
                    imageAdapter.notifyDataSetChanged();
                    // Cleared so that a repeated result cannot add the same file twice.
                    cameraFile = null;
                    break;
            }

            // Keeps imagePaths in step with the adapter after each new photo, since showImageMenu
            // deletes from imagePaths.
            imagePaths = imageAdapter.getPhotos();
        }
    }

    /**
     * Passes the adapter's photo list alongside the event; isUpdate picks between the presenter's
     * update and create calls.
     */
    private void submitEvent() {
        if (isUpdate) {
            presenter.updateEvent(event,imageAdapter.getPhotos());
        } else {
            presenter.createEvent(event,imageAdapter.getPhotos());
        }
    }

    /**
     * Joins non-empty photo paths with semicolons into photoUrl: ["a", "", "b"] becomes "a;b;" and
     * then "a;b". An empty or null list, or one holding only empty entries, leaves photoUrl
     * unchanged.
     */
    private void updatePhotoUrl() {
        List<String> photoUrls = imageAdapter.getPhotos();
        if (photoUrls == null || photoUrls.isEmpty()) {
            return;
        }

        StringBuilder buffer = new StringBuilder();
        for (String url : photoUrls) {
            if (!TextUtils.isEmpty(url)) {
                buffer.append(url);
                buffer.append(";");
            }
        }

        String urls = buffer.toString();
        if (urls.endsWith(";")) {
            event.setPhotoUrl(urls.substring(0, urls.length() - 1));
        }

        BikeLogger.logBike("event photo url = " + event.getPhotoUrl());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles the image source menu. Taking a picture needs mounted external storage and the
        // camera permission. Once granted, a file named after the current milliseconds is created
        // under photo/ and its Uri is passed to the camera as the output target, so the photo is
        // read back from cameraFile in onActivityResult.
        switch (item.getItemId()) {
            case R.id.take_picture:
                if (FileUtils.isExternalStorageMounted()) {
                    PermissionManager.getInstance().setPermissions(Manifest.permission.CAMERA)
                            .requestPermissionsWithCallback(this, new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    String path = FileUtils.buildExternalDirectoryPath("photo/");
                                    cameraFile = new File(path, System.currentTimeMillis() + ".jpg");
                                    cameraUri = UriUtils.fromFile(EventCreateActivity.this, cameraFile);
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                }

                                @Override
                                public void onDenied() {
                                }
                            });


                } else {
                    showToastRes(R.string.sdcard_null);
                    return true;
                }
                break;
            case R.id.preview:

                break;
            case R.id.gallery:
                // The chooser is given a copy of the current photos, so it works on its own list
                // rather than the adapter's, together with spanCount and REQUEST_GALLERY.
                ArrayList<String> selectList = null;
                if (imageAdapter != null && imageAdapter.getPhotos() != null) {
                    selectList = new ArrayList<>(imageAdapter.getPhotos());
                }
                ImageChooserIntents.startChooser(this, spanCount, selectList, REQUEST_GALLERY);
                break;
        }

        // Every case reaches the superclass result except the no-storage case, which returns true
        // after its toast.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateSuccess(Long id) {
        // Sends the new event's id to the module tracker, then closes with result code 4096 for
        // the caller.
        ModuleTracker.forLushu().createEvent().label(String.valueOf(id)).send();
        App.getInstance().showToastRes(R.string.event_create_toast_create_successful);
        setResult(4096);
        finish();
    }

    @Override
    public void onCreateFailure(String message) {
        // A message from the presenter is shown as is; an empty or null message falls back to the
        // generic failure text.
        showMessage(TextUtils.isEmpty(message) ? getString(R.string.event_create_toast_create_failure) : message);
    }

    @Override
    public void onUpdateSuccess() {
        App.getInstance().showToastRes(R.string.event_create_toast_update_successful);
        // Update success returns RESULT_OK instead of the code used after creation, so the two
        // outcomes carry different result codes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUpdateFailure(String message) {
        showMessage(TextUtils.isEmpty(message) ? getString(R.string.event_create_toast_update_failure) : message);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // 布局底部变化超过200时视为软键盘弹出或收起，随之隐藏或显示提交按钮
        if (bottom == 0 && oldBottom == 0)
            return;
        // Both bottoms being 0 means there is no height to compare yet. A positive change means
        // the bottom moved up: going from 1800 to 1000 gives 800, which is above 200, so the
        // button is hidden, and the reverse gives -800 and shows it again. requestLayout lets the
        // scroll view refit the changed space.
        int change = oldBottom - bottom;
        if (Math.abs(change) > 200) {
            if (change > 0) {
                createBtn.setVisibility(View.GONE);
            } else {
                createBtn.setVisibility(View.VISIBLE);
            }
            scrollView.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so it stops calling back into the finished activity. presenter is
        // null when onCreate ended early in update mode, which is why the check is needed.
        if (presenter != null) {
            presenter.detachView();
        }
        presenter = null;
    }
}
