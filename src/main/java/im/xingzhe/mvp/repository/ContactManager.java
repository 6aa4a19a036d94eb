/*
 * Reads the device's phone-number rows, sorted by the primary sort key, and turns each row into a
 * Contact. A person with two numbers yields two Contacts that share one contact id.
 */
package im.xingzhe.mvp.repository;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import im.xingzhe.model.data.CompMessage;
import im.xingzhe.model.data.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone numbers of the device's address book, one Contact per number.
 */
public class ContactManager {

    private static final String[] PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.TYPE, Phone.PHOTO_THUMBNAIL_URI, Phone.PHOTO_URI};

    private final Context context;

    public ContactManager(Context context) {
        // Keeps the application context so the manager does not hold on to the caller's Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the address book (needs the contacts permission).
     */
    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
                    Phone.SORT_KEY_PRIMARY);
            // The query can return null, which yields an empty list; the column indexes follow
            // PROJECTION's order.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }
                int type = cursor.getInt(3);
                CompMessage phone = new CompMessage(number,
                        context.getString(Phone.getTypeLabelResource(type)), type);
                contacts.add(new Contact(cursor.getLong(0), cursor.getString(1), cursor.getString(4),
                        cursor.getString(5), phone));
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }
}
