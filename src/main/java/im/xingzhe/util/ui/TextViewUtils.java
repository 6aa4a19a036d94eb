/*
 * Reads a TextView's text as an int, a float or a non-empty string, each with a fallback for empty
 * or unparsable text, and checks whether text is present before handing it to TextSpanUtils.
 */
package im.xingzhe.util.ui;

import android.text.TextUtils;
import android.widget.TextView;

import im.xingzhe.util.text.TextSpanUtils;

public final class TextViewUtils {

    /**
     * isDigitsOnly rejects signs, spaces and decimal points, so "-5" or "1.5" return defaultValue.
     * A digit string too long for an int passes that check, but parseInt throws, and the catch
     * returns defaultValue.
     */
    public static int getTextAsInt(TextView textView, int defaultValue) {
        CharSequence seq = textView.getText();
        if (!TextUtils.isEmpty(seq)) {
            String text = seq.toString();
            if (!TextUtils.isEmpty(text)) {
                try {
                    if (TextUtils.isDigitsOnly(text)) {
                        return Integer.parseInt(text);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defaultValue;
    }

    public static float getTextAsFloat(TextView textView, float defaultValue) {
        CharSequence seq = textView.getText();
        if (!TextUtils.isEmpty(seq)) {
            String text = seq.toString();
            if (!TextUtils.isEmpty(text)) {
                try {
                    // Decimals and signs parse, so "1.5" and "-2" are read as such; text that is
                    // no number throws and returns defaultValue.
                    return Float.parseFloat(text);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for both null and empty text, so callers only need a null check.
     */
    public static String getNonEmptyText(TextView textView) {
        CharSequence seq = textView.getText();
        if (!TextUtils.isEmpty(seq)) {
            return seq.toString();
        }
        return null;
    }

    /**
     * A null view or empty text answers false without copying. Otherwise the result is whatever
     * TextSpanUtils.copyToClipboard returns after copying the text.
     */
    public static boolean isTextRenderable(TextView textView) {
        if (textView == null) {
            return false;
        }

        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)){
            return false;
        }
        return TextSpanUtils.copyToClipboard(textView.getContext(), text);
    }
}
