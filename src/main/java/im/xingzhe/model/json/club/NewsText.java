/*
 * Lets plain text stand as NewsContent by wrapping any CharSequence and forwarding CharSequence
 * calls to it, with null content treated as empty.
 */
package im.xingzhe.model.json.club;

public class NewsText implements NewsContent, CharSequence{

    private CharSequence content;

    public NewsText(CharSequence content) {
        this.content = content;
    }

    @Override
    public int length() {
        return content != null ? content.length() : 0;
    }

    @Override
    public char charAt(int index) {
        // With null content length() is 0, yet this still returns char 0 for any index instead of
        // throwing.
        return content != null ? content.charAt(index) : 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Returns null, not an empty sequence, when content is null.
        return content != null ? content.subSequence(start, end) : null;
    }

    public CharSequence getContent() {
        return content;
    }

    @Override
    public String toString() {
        // With null content this returns an empty string.
        return content != null ? content.toString() : "";
    }
}
