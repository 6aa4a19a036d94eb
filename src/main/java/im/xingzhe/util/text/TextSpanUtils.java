package im.xingzhe.util.text;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * CharSequence处理工具类.
 */

public class TextSpanUtils {

    /**
     * 把整个字符串生成为一个内嵌链接.
     * @param text 字符串
     * @param url 字符串所关联的url地址
     * @param start  未使用
     * @param end 未使用
     * @return 生成的链接文本.
     */
    public static Spanned toHtmlLink(String text, String url, int start, int end) {
        String head = "<a"; // 链接头
        String hrefPrefix = " href='";
        String hrefSuffix = "'";
        String styleDcl = "style='text-decoration: none;'";
        String styleSuffix = ">";
        String tail = ""; // 链接尾

        String string = head + hrefPrefix + url + hrefSuffix + styleDcl + styleSuffix + text + tail;

        return Html.fromHtml(string);



    }

    public static boolean isEmptyOrNull(CharSequence text) {
        return TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text.toString());
    }


    /**
     * 设置字号的方法.
     *
     * @param charSequence 原始字串
     * @param sizeDp       字号(px)
     * @param start        要设置的字串第一个字母index.
     * @param length       要设置的字串长度.
     * @return 设置后的字串
     */
    public static CharSequence setSizeSpan(CharSequence charSequence, int sizeDp, int start, int length) {
        SpannableStringBuilder spannableStringBuilder;

        if (charSequence instanceof SpannableStringBuilder)
            spannableStringBuilder = (SpannableStringBuilder) charSequence;
        else
            spannableStringBuilder = new SpannableStringBuilder(charSequence);

        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(sizeDp), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }

    /**
     * 设置字串颜色的方法.
     *
     * @param charSequence 原始字串
     * @param colorRes     颜色值
     * @param start        要设置的字串第一个字母index.
     * @param length       要设置的字串长度.
     * @return 设置后的字串
     */
    public static CharSequence setColorSpan(CharSequence charSequence, int colorRes, int start, int length) {
        SpannableStringBuilder spannableStringBuilder;
        if (charSequence instanceof SpannableStringBuilder) {
            spannableStringBuilder = (SpannableStringBuilder) charSequence;
        }
        else
            spannableStringBuilder = new SpannableStringBuilder(charSequence);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(colorRes), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }


    /**
     * 设置字串颜色和大小的方法.
     *
     * @param charSequence 原始字串
     * @param colorRes     颜色值
     * @param sizeDp       字号(px)
     * @param start        要设置的字串第一个字母index.
     * @param length       要设置的字串长度.
     * @return 设置后的字串
     */
    public static CharSequence setSizeAndColorSpan(CharSequence charSequence, int colorRes, int sizeDp, int start, int length) {
        CharSequence spannableString = setColorSpan(charSequence, colorRes, start, length);

        spannableString = setSizeSpan(spannableString, sizeDp, start, length);

        return spannableString;
    }

    /**
     * 截取字符串某一部分，长度不小于length时截取前length个字符
     * @param source 原始字符串
     * @param length 截取长度
     * @return 截取后的字符串
     */
    public static String truncate(String source, int length) {
        String target = source;
        if (source != null && source.length() >= length) {
            target = source.substring(0, length) + "" + "";
        }
        return target;
    }

    /**
     * 把文字复制到剪切板
     * @param context 上下文
     * @param text 要复制的文字
     * @return 文字为空时返回false
     */
    public static boolean copyToClipboard(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }
}
