package com.cynevia.darioandroid.utils;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers: reversal of right-to-left text on old platforms, underline spans, a split
 * at the first newline, an HTML link, null-safe equality and a digit check.
 */
public final class StringUtils {

    private StringUtils() {
        throw new AssertionError("non-instantiable class");
    }

    /**
     * Reverses only when Bidi finds the whole text right-to-left and the SDK is 11 or lower. Mixed
     * or left-to-right text comes back unchanged.
     */
    public static String reverseString(String input) {
        Bidi bidi = new Bidi(input, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (bidi.isRightToLeft() && Build.VERSION.SDK_INT <= 11)
            return new StringBuilder(input).reverse().toString();
        else
            return input;
    }
    public static CharSequence getUnderlignedString(CharSequence text) {
        final SpannableString spannableString = new SpannableString(text);

        // The span covers the whole text with no flags.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        return spannableString;
    }

    /**
     * The method splits the string at its first line break.
     * @param fullString full string to split.
     * @return array of the part up to and including the first line break and the rest, or null if there is no line break.
     */
    public static String[] splitStringOnFirstSlashnOccurance(@NonNull String fullString) {
        // DOTALL lets the lazy first group stop at the first newline while the second takes the
        // rest, newlines included. "ab\ncd\nef" gives "ab\n" and "cd\nef", "ab\n" gives "ab\n" and
        // "", and text with no newline gives null.
        final Pattern commas = Pattern.compile("(.*?\\n)(.*)", Pattern.DOTALL);
        final Matcher matcher = commas.matcher(fullString);

        boolean hasEntry = matcher.matches();
        if(hasEntry &&  matcher.groupCount() == 2){
            return (new String[]{matcher.group(1), matcher.group(2)});
        }

        return null;
    }

    public static void setUnderlinedText(TextView view, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        view.setText(content);
    }

    public static Spanned getHtmlUrlFromString(String title, String link) {
        // The link text is followed by a trailing space.
        return Html.fromHtml(String.format("<a href=%s >%s</a> ", link, title));
    }

    public static boolean equals(String one, String two){
        // Two nulls are equal, and a null and a non-null are not.
        return one== two || (one != null && two != null && one.equals(two));
    }

    public static boolean isNumeric(String str) {
        // TextUtils checks each character with Character.isDigit, so an empty string counts as
        // numeric, non-ASCII digits pass, and signs or decimal points fail.
        return TextUtils.isDigitsOnly(str);
    }
}
