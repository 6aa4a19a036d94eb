package im.xingzhe.lib.devices.sprint.entity;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters a Sprint can show in a bike name: ASCII letters, digits, space, '-'
 * and '_'.
 */
public class BikeNameCharacterFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '-' || c == '_') {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
