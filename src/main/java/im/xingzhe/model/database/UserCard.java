/*
 * Stores one user's information card as a Sugar ORM row in table user_card, and builds it from a
 * server JSON object. The JSON constructor fills every field except userId, so a caller must call
 * setUserId before saving, or getUserCard will not find the row through its user_id column.
 * getBirthdayFormat and getGenderFormat turn the stored numbers into display text, and return null
 * for values they don't handle.
 */
package im.xingzhe.model.database;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Condition;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.TimeFormatter;

import org.json.JSONObject;

/**
 * The user's information card (insurance and emergency contact), kept locally and on the server
 * (same keys as ApiClient2.saveInfoCard). gender: 1 male, 2 female; birthday in seconds.
 */
@Table(name = "user_card")
public class UserCard extends SugarRecord {

    /**
     * Owner of the card, set only through setUserId and never read from JSON; getUserCard matches
     * rows on it.
     */
    private long userId;
    /**
     * cardId and cardType have no setters, so they come only from the JSON constructor or from a
     * loaded row.
     */
    private long cardId;
    private int cardType;
    private String name;
    private String cardNo;
    private int gender;
    private long birthday;
    private String phone;
    private String email;
    private String address;
    private String addressDetail;
    private String contactName;
    private String contactPhone;
    private String province;
    private String city;
    private String area;

    public UserCard() {
    }

    /**
     * Missing numeric keys leave 0 through optLong and optInt, and missing text keys leave null
     * through the null fallback. For example, a reply without "sex" gives gender 0, which
     * getGenderFormat turns into null.
     */
    public UserCard(JSONObject json) {
        cardId = json.optLong("card_id");
        cardType = json.optInt("cardtype");
        name = json.optString("username", null);
        cardNo = json.optString("id_card", null);
        gender = json.optInt("sex");
        birthday = json.optLong("birthday");
        phone = json.optString("mobile", null);
        email = json.optString("email", null);
        address = json.optString("address", null);
        addressDetail = json.optString("address_detail", null);
        contactName = json.optString("urgency_contact", null);
        contactPhone = json.optString("urgency_mobile", null);
        province = json.optString("province", null);
        city = json.optString("city", null);
        area = json.optString("area", null);
    }

    /**
     * Reads one card per user: if several rows share the same user_id, only the first returned by
     * the query is used.
     */
    public static UserCard getUserCard(long userId) {
        return Select.from(UserCard.class).where(Condition.prop("user_id").eq(userId)).first();
    }

    /** The birthday as yyyy-MM-dd; null when not set. */
    public String getBirthdayFormat() {
        // The stored value is in seconds and is multiplied by 1000 for the formatter, so 631152000
        // becomes 631152000000 ms; zero or a negative value counts as unset.
        return birthday > 0 ? TimeFormatter.format(birthday * 1000L, 1) : null;
    }

    /**
     * Needs App.getInstance() to be ready. Only 1 and 2 map to localized strings; any other value,
     * including the default 0, gives null.
     */
    public String getGenderFormat() {
        if (gender == 1) {
            return App.getInstance().getString(R.string.mine_profile_male);
        } else if (gender == 2) {
            return App.getInstance().getString(R.string.mine_profile_female);
        }
        return null;
    }

    public void setUserId(long userId) { this.userId = userId; }
    public long getCardId() { return cardId; }
    public int getCardType() { return cardType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public long getBirthday() { return birthday; }
    public void setBirthday(long birthday) { this.birthday = birthday; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getAddressDetail() { return addressDetail; }
    public void setAddressDetail(String addressDetail) { this.addressDetail = addressDetail; }
    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }
    public String getContactPhone() { return contactPhone; }
    public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
}
