package jp.minodex.core.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small static helpers shared by the screens.
 */
public class AppUtil {

    /** The calling class and method, as a log tag. */
    public static String getTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ":" + caller.getLineNumber();
    }

    /**
     * Records a screen view. Analytics is an outside service that can't be had here, so the screen
     * name is only logged.
     */
    public static void gaiSend(Context context, String screenName) {
        Log.i("Analytics", "screen: " + screenName);
    }

    /** Enables or disables the button; a disabled one shows its image half transparent. */
    public static void setImageButtonEnabled(Context context, boolean enabled, ImageButton button, int drawableResId) {
        button.setEnabled(enabled);
        Drawable drawable = context.getResources().getDrawable(drawableResId).mutate();
        drawable.setAlpha(enabled ? 255 : 96);
        button.setImageDrawable(drawable);
    }

    /** Reads an asset file as UTF-8 text. */
    public static String loadTextAsset(String assetFileName, Context context) throws IOException {
        return new String(readAll(context.getAssets().open(assetFileName)), "UTF-8");
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * Turns a Person Finder entry date (UTC, e.g. "2016-04-14T12:30:00Z") into local
     * "yyyy/MM/dd HH:mm". An unreadable date is returned as it is.
     */
    public static String parseEntryDate(String entryDate) {
        if (entryDate == null) {
            return null;
        }
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = input.parse(entryDate);
            return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(date);
        } catch (ParseException e) {
            return entryDate;
        }
    }
}
