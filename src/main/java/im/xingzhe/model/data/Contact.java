/*
 * Models one phone-book contact with an id, display name, sort key, two photo URI strings and
 * lists of CompMessage entries for phones, emails and addresses. Each constructor fills a
 * different subset of these fields and leaves the rest null. Photo loading goes through the static
 * getContactPhotoBmp, which opens the photo stream from Android's contacts provider by contact id
 * and decodes it into a Bitmap. The two instance wrappers differ only in which URI field must be
 * non-empty.
 */
package im.xingzhe.model.data;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Contact {
    private Long id;
    private String name;
    private String sortKey;
    private String photoThumb;
    private String photo;

    private List<CompMessage> phones;
    private List<CompMessage> email ;
    private List<CompMessage> address ;

    public Contact() {
    }

    public Contact(Long id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public Contact(Long id, String name, String photoThumb, String photo) {
        this.id = id;
        this.name = name;
        this.photoThumb = photoThumb;
        this.photo = photo;
    }

    /**
     * Wraps the single entry in a one-element list, so getPhone returns it; email and address stay
     * null.
     */
    public Contact(Long id, String name, String photoThumb, String photo, CompMessage compMessage) {
        this.id = id;
        this.name = name;
        this.photoThumb = photoThumb;
        this.photo = photo;
        phones = new ArrayList<>(1);
        phones.add(compMessage) ;
    }

    /**
     * Leaves photoThumb null, so getContactPhotoThumbBmp returns null for contacts built here; the
     * three lists are kept as passed, not copied.
     */
    public Contact(Long id, String name, String sortKey, String photo, List<CompMessage> phones, List<CompMessage> email, List<CompMessage> address) {
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
        this.photo = photo;
        this.phones = phones;
        this.email = email;
        this.address = address;
    }

    /**
     * Needs a non-null id, because id is unboxed to long before the URI field is checked.
     */
    public Bitmap getContactPhotoThumbBmp(Context context){
        return getContactPhotoBmp(context, id, photoThumb);
    }

    public Bitmap getContactPhotoBmp(Context context){
        return getContactPhotoBmp(context, id, photo);
    }

    static Bitmap getContactPhotoBmp(Context context, long contactId, String photoUri){
        Bitmap thumbBmp = null;
        // The URI string only gates loading: the stream is opened by contact id with the
        // high-resolution flag set, and null is returned when the string is null or empty.
        if(!TextUtils.isEmpty(photoUri)){
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(),uri,true) ;
            thumbBmp = BitmapFactory.decodeStream(in) ;
            try {
                // Closing is guarded against a null stream, and a close failure is only printed;
                // the decoded bitmap is still returned.
                if (in != null) in.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return  thumbBmp;
    }

    /**
     * Returns the first phone entry, or null when the list is absent or empty.
     */
    public CompMessage getPhone(){
        if(phones!=null && !phones.isEmpty()){
            return phones.get(0) ;
        }
        return null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(String photoThumb) {
        this.photoThumb = photoThumb;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<CompMessage> getPhones() {
        return phones;
    }

    public void setPhones(List<CompMessage> phones) {
        this.phones = phones;
    }

    public List<CompMessage> getEmail() {
        return email;
    }

    public void setEmail(List<CompMessage> email) {
        this.email = email;
    }

    public List<CompMessage> getAddress() {
        return address;
    }

    public void setAddress(List<CompMessage> address) {
        this.address = address;
    }
}
