/*
 * Holds one notification's event, flags, category, text fields and an ordered list of key/value
 * extras, set through chained setters that each return this. BncsManager turns the extras into
 * packets, one per pair in insertion order, and uses getCategoryId for the category code. Equality
 * and hashing look only at the event code and the title, text and bigText strings.
 */
package im.xingzhe.lib.devices.bryton.ncs;

import android.text.TextUtils;
import android.util.Pair;

import im.xingzhe.lib.devices.bryton.ncs.constant.CategoryID;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventFlags;
import im.xingzhe.lib.devices.bryton.ncs.constant.EventID;

import java.util.ArrayList;
import java.util.List;

public class Notification2 {

    public static final int MAX_TITLE_LENGTH_UNUSED = 32;
    public static final int MAX_TEXT_LENGTH = 100;
    public static final int MAX_BIG_TEXT_LENGTH = 1000;
    public static final int MAX_SUBTEXT_LENGTH = 1164;

    private int notificationId;

    /**
     * A new object starts as an added, silent notification in category OTHER, with no text and no
     * extras.
     */
    private EventID eventId = EventID.NOTIFICATION_ADDED;
    private EventFlags eventFlags = EventFlags.SILENT;
    private CategoryID categoryId = CategoryID.OTHER;

    private String title = null;
    private String text = null;
    private String bigText = null;
    private String subText = null;

    /**
     * Kept in insertion order; duplicate keys stay as separate pairs, and each one becomes its own
     * packet.
     */
    private List<Pair<String, String>> extras = new ArrayList<>();

    /**
     * Cuts title to 100 characters, text to 1000 and bigText to 1164 when they are longer; null or
     * empty fields are left alone and subText is not changed. For example, a 150-character title
     * keeps its first 100 characters.
     */
    public void truncateFields() {

        if (!TextUtils.isEmpty(title) && title.length() > MAX_TEXT_LENGTH) {
            title = title.substring(0, MAX_TEXT_LENGTH);
        }

        if (!TextUtils.isEmpty(text) && text.length() > MAX_BIG_TEXT_LENGTH) {
            text = text.substring(0, MAX_BIG_TEXT_LENGTH);
        }

        if (!TextUtils.isEmpty(bigText) && bigText.length() > MAX_SUBTEXT_LENGTH) {
            bigText = bigText.substring(0, MAX_SUBTEXT_LENGTH);
        }
    }

    /**
     * Two notifications are equal when their event codes match and title, text and bigText match,
     * with two nulls counting as equal. An object of another class gives false through the caught
     * ClassCastException. notificationId, flags, category, subText and extras are not compared.
     */
    @Override
    public boolean equals(Object o) {

        boolean ret;

        if (o == null) {
            return false;
        }

        try {

            ret = true;

            Notification2 other = (Notification2)o;

            ret = ret && eventId.getEventCode() == other.eventId.getEventCode();
            ret = ret && TextUtils.equals(other.title, this.title);
            ret = ret && TextUtils.equals(other.text, this.text);
            ret = ret && TextUtils.equals(other.bigText, this.bigText);

        } catch (ClassCastException ex) {
            return false;
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Built from the same strings that equals compares, so equal notifications get equal
        // hashes; a null field counts as 0, and all three null give 0.
        int h = title != null ? title.hashCode() : 0;
        h = 31 * h + (text != null ? text.hashCode() : 0);
        h = 31 * h + (bigText != null ? bigText.hashCode() : 0);
        return h;
    }

    private static boolean safeEquals(Object a, Object b) {

        if (a == null || b == null)
            return a == b;
        else
            return a.equals(b);
    }

    /**
     * Null-tolerant equality: two nulls are equal, a single null is not, and otherwise equals
     * decides.
     */
    public static boolean safeEquals(Notification2 a, Notification2 b) {

        if (a == null || b == null)
            return a == b;
        else
            return a.equals(b);
    }

    public EventID getEventId() {
        return eventId;
    }

    public Notification2 setEventId(EventID eventId) {
        this.eventId = eventId;
        return this;
    }

    public EventFlags getEventFlags() {
        return eventFlags;
    }

    public Notification2 setEventFlags(EventFlags eventFlags) {
        this.eventFlags = eventFlags;
        return this;
    }

    public Notification2 setCategoryId(CategoryID categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public CategoryID getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public Notification2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public Notification2 setText(String text) {
        this.text = text;
        return this;
    }

    public String getBigText() {
        return bigText;
    }

    public Notification2 setBigText(String bigText) {
        this.bigText = bigText;
        return this;
    }

    public String getSubText() {
        return subText;
    }

    public Notification2 setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public Notification2 setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    /**
     * getExtras returns this same list, so pairs added later are still seen by anyone holding the
     * list.
     */
    public Notification2 addExtra(String key, String value) {
        extras.add(new Pair<String, String>(key, value));
        return this;
    }

    public List<Pair<String, String>> getExtras() {
        return extras;
    }
}
