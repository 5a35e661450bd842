/*
 * Stand-in for the social share apps (four channels), which can't be had here: a share is
 * recorded and reported done at once, on the main thread, as the apps do when the user comes
 * back.
 */
package stubs.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Records a share's channel, title and link, then posts onDone to the main looper.
 */
public class ShareService {
    public static final String[] CHANNELS = {"wechat", "wechat_moments", "qq", "qzone"};
    private static String lastShare;

    public static void share(Activity activity, int channel, String title, String content, String url, String image, Runnable onDone) {
        lastShare = CHANNELS[channel] + " " + title + " " + url;
        new Handler(Looper.getMainLooper()).post(onDone);
    }

    /** The last share made: channel, title and link. */
    public static String lastShare() {
        return lastShare;
    }
}
