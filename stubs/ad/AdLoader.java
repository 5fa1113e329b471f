package ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the ad service's client (the splash page's ad: its store and its server). The ad
 * server cannot be had here, so nothing is fetched: the splash keeps whatever ad is stored under
 * files/ad, and the store holds the same prefs the splash reads ("deadline", "timeout", "last_time").
 */
public final class AdLoader {
    public final Context context;
    public final WebView webView;
    public final SharedPreferences prefs;
    /** How long the splash shows, in ms. */
    public int timeout;

    public AdLoader(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.prefs = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    /**
     * The stored ad's deadline ("yyyy-MM-dd HH:mm:ss", or ms since the epoch) in ms; 0 when there is
     * none or it cannot be read, so the stored ad counts as expired.
     */
    public static long parseTime(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
            } catch (ParseException e2) {
                return 0;
            }
        }
    }
}
