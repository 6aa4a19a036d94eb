/*
 * Shows and edits the current user's identity card form, fills it from a locally stored UserCard
 * and then from the server, and submits it back. onCreate loads the stored card or creates a new
 * one, creates the area presenter, fills the widgets, then starts a server fetch whose result
 * replaces mCard and repaints the form. Gender and birthday pass between dialogs, the card-number
 * parser and save through the views' tags: gender as 1 or 2, and birthday as milliseconds.
 * UserCard itself stores birthday in seconds. Saving validates the widgets, copies non-empty
 * values into mCard, saves it locally and then posts it; the activity finishes only when the post
 * succeeds.
 */
package im.xingzhe.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.LevelDataItem;
import im.xingzhe.model.database.User;
import im.xingzhe.model.database.UserCard;
import im.xingzhe.mvp.presetner.LevelListPresenter;
import im.xingzhe.mvp.presetner.compare.RefreshPresenter;
import im.xingzhe.mvp.view.compare.LevelDataView;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.IdCardUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.PhoneUtil;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.view.AreaSelectorDialog;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LevelDataView so the presenter can hand the province, city and area list back through
 * showLevels.
 */
public class UserCardActivity extends BaseActivity implements LevelDataView {

    @InjectView(R.id.nameView)
    EditText nameView;
    @InjectView(R.id.cardView)
    EditText cardView;
    @InjectView(R.id.genderView)
    TextView genderView;
    @InjectView(R.id.birthdayView)
    TextView birthdayView;
    @InjectView(R.id.phoneView)
    EditText phoneView;
    @InjectView(R.id.emailView)
    EditText emailView;
    @InjectView(R.id.addressView)
    EditText addressView;
    @InjectView(R.id.contactNameView)
    EditText contactNameView;
    @InjectView(R.id.contactPhoneView)
    EditText contactPhoneView;
    @InjectView(R.id.cityView)
    TextView cityView;

    /**
     * The signed-in user from App; its uid selects the stored card.
     */
    private User mUser;
    /**
     * The card being edited. Area picks write into it at once, other fields are copied in only on
     * save, and a successful server fetch replaces it.
     */
    private UserCard mCard;
    /**
     * Supplies the area list for the city selector; it is destroyed in onDestroy.
     */
    private RefreshPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_card);
        // Injection must come before loadUserCard and bindListeners, because both touch the
        // widgets.
        ButterKnife.inject(this);

        initToolbar(true);
        loadUserCard();
        bindListeners();
        // The fetch starts after the local fill, so a card returned by the server overwrites what
        // was shown.
        loadCardFromServer();
    }

    private void loadUserCard() {
        // getCurrentUser is dereferenced at once, so this screen expects a signed-in user.
        mUser = App.getInstance().getCurrentUser();

        mCard = UserCard.getUserCard(mUser.getUid());
        // With no stored card, an empty one tied to the user is created, so mCard is non-null when
        // this method returns.
        if (mCard == null) {
            mCard = new UserCard();
            mCard.setUserId(mUser.getUid());
        }

        mPresenter = new LevelListPresenter(this);
    }

    private void bindListeners() {
        // When the ID number field loses focus, a valid number fills in gender and birthday,
        // overwriting any earlier choice.
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    fillFromCardNo(cardView.getText().toString());
                }
            }
        });

        updateViews();
    }

    /**
     * 获取到省市区列表
     *
     * @param levels 省市区列表
     */
    @Override
    public void showLevels(List<LevelDataItem> levels) {
        // With an empty or null list there is nothing to pick from, so no dialog opens.
        if (levels == null || levels.isEmpty()) {
            return;
        }

        // The card's current province, city and area preselect the dialog.
        AreaSelectorDialog.showSelector(this,
                levels,
                mCard != null ? mCard.getProvince() : null,
                mCard != null ? mCard.getCity() : null,
                mCard != null ? mCard.getArea() : null)
                .setOnAreaSelectedListener(new AreaSelectorDialog.OnAreaSelectedListener() {
                    @Override
                    public void onAreaSelected(String province, String city, String area) {
                        if (mCard != null) {
                            mCard.setProvince(province);
                            mCard.setCity(city);
                            mCard.setArea(area);
                        }
                        // The parts are joined without separators, the same way updateViews builds
                        // this label.
                        String address = province + city + area;
                        cityView.setText(address);
                    }
                });
    }

    /**
     * 更新表单显示内容
     */
    private void updateViews() {
        // Called from onCreate and from the network callback. runOnUiThread runs the block at once
        // when already on the UI thread, and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCard != null) {
                    // Each widget is written only when the card has a value, so an empty card
                    // field leaves that widget's current text.
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getName())) {
                        nameView.setText(mCard.getName());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getCardNo())) {
                        cardView.setText(mCard.getCardNo());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getGenderFormat())) {
                        genderView.setText(mCard.getGenderFormat());
                        genderView.setTag(mCard.getGender());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getBirthdayFormat())) {
                        birthdayView.setText(mCard.getBirthdayFormat());
                        // The card stores seconds, but the tag holds milliseconds, the unit read
                        // by onBirthdayClick and validateAndSave. For example, 1000 s becomes a
                        // tag of 1000000.
                        birthdayView.setTag(mCard.getBirthday() * 1000L);
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getPhone())) {
                        phoneView.setText(mCard.getPhone());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getEmail())) {
                        emailView.setText(mCard.getEmail());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getContactName())) {
                        contactNameView.setText(mCard.getContactName());
                    }
                    if (!TextSpanUtils.isEmptyOrNull(mCard.getContactPhone())) {
                        contactPhoneView.setText(mCard.getContactPhone());
                    }
                    // Builds the area label from whichever of province, city and area are
                    // non-empty.
                    String city = "";
                    city += !TextSpanUtils.isEmptyOrNull(mCard.getProvince()) ? mCard.getProvince() : "";
                    city += !TextSpanUtils.isEmptyOrNull(mCard.getCity()) ? mCard.getCity() : "";
                    city += !TextSpanUtils.isEmptyOrNull(mCard.getArea()) ? mCard.getArea() : "";

                    // With an area set, the address box shows only the detail part; with none, it
                    // falls back to the full address.
                    if (!TextSpanUtils.isEmptyOrNull(city)) {
                        cityView.setText(city);
                        if (!TextSpanUtils.isEmptyOrNull(mCard.getAddressDetail())) {
                            addressView.setText(mCard.getAddressDetail());
                        }
                    } else {
                        cityView.setText(null);
                        if (!TextSpanUtils.isEmptyOrNull(mCard.getAddress())) {
                            addressView.setText(mCard.getAddress());
                        }
                    }
                } else if (mUser != null) {
                    // A user gender of 0 maps to female with tag 2; any other value maps to male
                    // with tag 1.
                    genderView.setText(mUser.getGender() == 0 ?
                            getString(R.string.mine_profile_female) : getString(R.string.mine_profile_male));
                    genderView.setTag(mUser.getGender() == 0 ? 2 : 1);
                    phoneView.setText(mUser.getPhone());
                    emailView.setText(mUser.getEmail());
                }
            }
        });


    }

    /**
     * 根据身份证号码自动设置性别和生日
     *
     * @param cardNo 身份证号码
     */
    private void fillFromCardNo(String cardNo) {
        // An invalid or partial number leaves the form untouched.
        if (!PhoneUtil.isValidIdCard(cardNo)) {
            return;
        }

        // The parsed value goes into the tag that save divides by 1000. TimeFormatter style 1
        // gives the displayed text, the same style the date picker uses.
        long bd = IdCardUtils.parseBirthday(cardNo);
        String cd = TimeFormatter.format(bd, 1);
        birthdayView.setText(cd);
        birthdayView.setTag(bd);

        String g = IdCardUtils.parseGender(cardNo);
        // Any parse result other than M or F leaves the gender widget as it was.
        if ("M".equals(g)) {
            genderView.setText(R.string.mine_profile_male);
            genderView.setTag(1);
        } else if ("F".equals(g)) {
            genderView.setText(R.string.mine_profile_female);
            genderView.setTag(2);
        }
    }

    @OnClick(R.id.genderLayout)
    void onGenderClick() {
        showGenderDialog();
    }

    @OnClick(R.id.birthdayLayout)
    void onBirthdayClick() {
        // A tag of zero or no tag means no birthday yet, so the picker opens on today.
        long dt = 0;
        if (birthdayView.getTag() != null) {
            dt = (long) birthdayView.getTag();
        }
        Calendar calendar = Calendar.getInstance();
        if (dt > 0) {
            calendar.setTimeInMillis(dt);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        showBirthdayPicker(calendar);
    }

    @OnClick(R.id.saveBtn)
    void onSaveClick() {
        // Only a form that passed validation and was saved locally is counted by the analytics
        // event and sent.
        if (validateAndSave()) {
            MobclickAgent.onEventValue(this, "v20_mine_info_card_save", null, 1);
            submitCard();
        }
    }

    @OnClick(R.id.selectCity)
    void onSelectCity() {
        // The presenter answers through showLevels, which opens the area dialog.
        mPresenter.refresh();
    }

    private void showGenderDialog() {
        final String[] items = {getString(R.string.mine_profile_male), getString(R.string.mine_profile_female)};

        new StyledAlertDialogBuilder(this)
                .setTitle(R.string.mine_profile_dialog_title_choose_gender)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The codes follow the item order: index 0 is male with tag 1, and index 1
                        // is female with tag 2. These are the same codes used by fillFromCardNo
                        // and updateViews.
                        if (which == 0) {
                            genderView.setText(R.string.mine_profile_male);
                            genderView.setTag(1);
                        } else if (which == 1) {
                            genderView.setText(R.string.mine_profile_female);
                            genderView.setTag(2);
                        }
                    }
                })
                .show();
    }

    private void showBirthdayPicker(final Calendar calendar) {
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
        // is made.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Setting the date on the passed calendar keeps its time of day, so the stored
                // milliseconds carry the hour from the old tag or from now.
                calendar.set(year, month, day);
                long db = calendar.getTimeInMillis();
                String ds = TimeFormatter.format(db, 1);
                birthdayView.setText(ds);
                birthdayView.setTag(db);
            }
        }, year, month, day).show();
    }

    /**
     * 校验表单并保存资料
     */
    private boolean validateAndSave() {
        // All widgets are read first. The checks then run in form order and stop at the first
        // failure, showing a toast and focusing that field.
        String name = nameView.getText().toString();
        String cardNo = cardView.getText().toString();
        String gender = genderView.getText().toString();
        int genderNum = 0;
        // Tags are unboxed with casts: gender as int and birthday as long.
        if (genderView.getTag() != null) {
            genderNum = (int) genderView.getTag();
        }
        long dt = 0;
        if (birthdayView.getTag() != null) {
            dt = (long) birthdayView.getTag();
        }
        String phone = phoneView.getText().toString();
        String email = emailView.getText().toString();
        String address = addressView.getText().toString();
        String contactName = contactNameView.getText().toString();
        String contactPhone = contactPhoneView.getText().toString();

        // Most fields are optional; an empty value skips its format check.
        if (!TextSpanUtils.isEmptyOrNull(name)) {
            if (!PhoneUtil.isValidName(name)) {
                App.getInstance().showToastRes(R.string.mine_profile_username_not_valid);
                nameView.requestFocus();
                return false;
            }
        }

        if (!TextSpanUtils.isEmptyOrNull(cardNo)) {
            if (!PhoneUtil.isValidIdCard(cardNo)) {
                App.getInstance().showToastRes(R.string.mine_profile_idcard_format_error);
                cardView.requestFocus();
                return false;
            }
        }

        if (!TextSpanUtils.isEmptyOrNull(gender)) {
            if (TextSpanUtils.isEmptyOrNull(gender)) {
                App.getInstance().showToastRes(R.string.mine_profile_gender_not_valid);
                genderView.requestFocus();
                return false;
            }
        }

        if (!TextSpanUtils.isEmptyOrNull(phone)) {
            if (!PhoneUtil.isValidPhone(phone)) {
                App.getInstance().showToastRes(R.string.mine_profile_phone_not_valid);
                phoneView.requestFocus();
                return false;
            }
        }

        if (!TextSpanUtils.isEmptyOrNull(email)) {
            if (!PhoneUtil.isValidEmail(email)) {
                App.getInstance().showToastRes(R.string.mine_profile_email_format_error);
                emailView.requestFocus();
                return false;
            }
        }

        // Address is the one required text field, and whitespace-only input also fails.
        if (TextSpanUtils.isEmptyOrNull(address) || TextSpanUtils.isEmptyOrNull(address.trim())) {
            App.getInstance().showToastRes(R.string.mine_profile_address_not_valid);
            addressView.requestFocus();
            return false;
        }

        if (!TextSpanUtils.isEmptyOrNull(contactName)) {
            if (!PhoneUtil.isValidName(contactName)) {
                App.getInstance().showToastRes(R.string.mine_profile_username_not_valid);
                contactNameView.requestFocus();
                return false;
            }
        }

        if (!TextSpanUtils.isEmptyOrNull(contactPhone)) {
            if (!PhoneUtil.isValidPhone(contactPhone)) {
                App.getInstance().showToastRes(R.string.mine_profile_phone_not_valid);
                contactPhoneView.requestFocus();
                return false;
            }
        }

        // A province, city and area must already be on mCard, set through the area dialog.
        if ((mCard != null && TextSpanUtils.isEmptyOrNull(mCard.getProvince()))
                || TextSpanUtils.isEmptyOrNull(mCard.getCity())
                || TextSpanUtils.isEmptyOrNull(mCard.getArea())) {
            App.getInstance().showToastRes(R.string.mine_profile_address_no_area);
            return false;
        }

        // save card to the local database
        if (mCard == null) {
            mCard = new UserCard();
            mCard.setUserId(mUser.getUid());
        }
        // Empty widgets never clear existing card values; only non-empty input overwrites them.
        if (!TextSpanUtils.isEmptyOrNull(name)) {
            mCard.setName(name);
        }

        if (!TextSpanUtils.isEmptyOrNull(cardNo)) {
            mCard.setCardNo(cardNo);
        }
        // A gender of 0 means none was chosen, so the card keeps its previous gender.
        if (genderNum != 0) {
            mCard.setGender(genderNum);
        }
        if (dt > 0) {
            // Milliseconds are converted to seconds for storage; for example, 1500000 is stored as
            // 1500.
            mCard.setBirthday(dt / 1000);
        }
        if (!TextSpanUtils.isEmptyOrNull(phone)) {
            mCard.setPhone(phone);
        }
        if (!TextSpanUtils.isEmptyOrNull(email)) {
            mCard.setEmail(email);
        }

        if (!TextSpanUtils.isEmptyOrNull(address)) {
            // The same text fills both address and detail, so whichever branch updateViews takes,
            // it shows this text.
            mCard.setAddress(address);
            mCard.setAddressDetail(address);
        }

        if (!TextSpanUtils.isEmptyOrNull(contactName)) {
            mCard.setContactName(contactName);
        }
        if (!TextSpanUtils.isEmptyOrNull(contactPhone)) {
            mCard.setContactPhone(contactPhone);
        }

        // The local save comes before the server submit, so a failed submit still keeps the edits
        // on the device.
        mCard.save();

        return true;
    }

    /**
     * 从服务器加载资料
     */
    private void loadCardFromServer() {
        // The loading dialog is dismissed in both the success and the error callback.
        showLoadingDialog();
        ApiClient2.getInfoCard(new BaseCallback() {

            @Override
            public void onSuccess(String result) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = JsonUtils.getJSONArray("data", json);
                    // Only the first element of data is used. JSONArray.get throws JSONException
                    // when the array is empty, which is caught below and leaves the local card in
                    // place.
                    JSONObject data = (JSONObject) array.get(0);
                    UserCard card = new UserCard(data);
                    // A card with no positive server id is ignored, and the local card stays.
                    if (card.getCardId() > 0) {
                        if (mCard != null) {
                            // Carries over the local record's id, so the save targets the existing
                            // record instead of leaving two for the user.
                            card.setId(mCard.getId());
                        }
                        mCard = card;
                        mCard.save();
                        updateViews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showError(String error) {
                // On failure the dialog closes and the screen stays open with the current input.
                super.showError(error);
                dismissDialog();
            }

        });
    }

    /**
     * 提交资料
     */
    private void submitCard() {
        showLoadingDialog();
        ApiClient2.saveInfoCard(new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                // The screen closes only after the server accepts the card.
                finish();
            }

            @Override
            public void showError(String error) {
                super.showError(error);
                dismissDialog();
            }
        }, mCard);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            // Releases the presenter created in loadUserCard; the null check covers a create that
            // failed before it was set.
            mPresenter.destroy();
        }
    }
}
