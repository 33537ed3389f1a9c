package com.ixriza.sdk.component.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** An absolute http or https URL. */
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Fills a document sentence (a string resource with %1$s, %2$s, ...) with the given document names;
     * the sentence is given back as it is when it does not take them.
     */
    public static String documentReplace(String template, String... documents) {
        if (TextUtils.isEmpty(template)) {
            return "";
        }
        try {
            return String.format(template, (Object[]) documents);
        } catch (java.util.IllegalFormatException e) {
            return template;
        }
    }
}
