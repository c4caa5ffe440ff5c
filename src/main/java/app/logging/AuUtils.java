package app.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.auworldservice.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's shared helpers for text, views, streams and its page addresses.
 */
public final class AuUtils {

    /** No colour: a link given it keeps the text's own colour. */
    public static final int noColorRes = 0;

    private AuUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.verboseWithException("close", e);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * The where clause of the country search rows of one area.
     */
    public static String buildAreaFilter(long areaId) {
        return "area_id = " + areaId;
    }

    /**
     * The mobile country code: the first three characters of an MCC+MNC.
     */
    public static String getFirstThreeChars(String text) {
        return text == null || text.length() <= 3 ? text : text.substring(0, 3);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Null when the app's package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warningWithThrowable("getVersionName", e);
            return null;
        }
    }

    /**
     * The terms page; the setting auworldservice.terms.url points it at another server.
     */
    public static String getTermsOfServiceUrl(Context context) {
        return System.getProperty("auworldservice.terms.url", "https://www.carrier.example/worlddata/terms.html");
    }

    /**
     * The privacy policy page; the setting auworldservice.privacy.url points it at another server.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        return System.getProperty("auworldservice.privacy.url", "https://www.carrier.example/worlddata/privacy.html");
    }

    /**
     * Null when the theme does not resolve the attribute.
     */
    public static TypedValue resolveThemeAttr(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value : null;
    }

    /**
     * Shows the text with its link part clickable, in the colour resource.
     */
    public static void setLinkTextFromRes(Context context, TextView view, int textRes, int linkRes, int colorRes, ClickableSpan span) {
        setLinkText(view, context.getString(textRes), context.getString(linkRes), context.getColor(colorRes), span);
    }

    /**
     * As setLinkTextFromRes, with the colour itself (noColorRes keeps the text's colour).
     */
    public static void setLinkTextFromResColor(Context context, TextView view, int textRes, int linkRes, int color, ClickableSpan span) {
        setLinkText(view, context.getString(textRes), context.getString(linkRes), color, span);
    }

    /**
     * The link is the first place the link text stands in the text; when it stands nowhere, the
     * whole text is the link.
     */
    static void setLinkText(TextView view, String text, String link, int color, ClickableSpan span) {
        int start = text.indexOf(link);
        int end = start + link.length();
        if (start < 0) {
            start = 0;
            end = text.length();
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != noColorRes) {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void underlineText(TextView view) {
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Shows the title, with its styling, in a header bound by the base classes.
     */
    public static void setStyledText(Context context, View header, int titleRes) {
        TextView title = (TextView) header.findViewById(R.id.tv_toolbar_title);
        title.setText(context.getText(titleRes));
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon as the header's left button.
     */
    public static void setImageButton(View header, int drawableRes, View.OnClickListener listener) {
        ImageView button = (ImageView) header.findViewById(R.id.iv_toolbar_back_icon);
        button.setImageResource(drawableRes);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
