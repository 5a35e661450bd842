/*
 * Stand-in for the stream pusher (camera preview and pushing to an RTMP server: a device and a
 * media server, which can't be had here). It keeps the state a pusher has (camera, flash,
 * beauty level, background, push address and token, paused, link mic) and reports errors,
 * warnings and state codes to its listener on the main thread. The report*
 * methods are how the device and the network speak to it.
 */
package stubs.pusher;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class StreamPusher {
    public static final int STATE_PUSHING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private static StreamPusher active;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean video = true, frontCamera = true, flashOn, pushing, paused;
    private int beautyLevel;
    private String background, pushUrl, linkMicUser;

    public interface Listener {
        void onError(String msg);

        void onWarning(String msg);

        void onStateCode(int code);
    }

    /** The size and bitrate range are the push's quality, which a stand-in has no use for. */
    public StreamPusher(int highPx, int bitrateMin, int bitrateMax) {
        active = this;
    }

    /** The pusher most recently made: the one holding the camera. */
    public static StreamPusher active() {
        return active;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startPreview(boolean video) {
        this.video = video;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        if (frontCamera && flashOn) {
            flashOn = false;
        }
    }

    public boolean setFlash(boolean on) {
        if (on && frontCamera) {
            reportWarning("前置摄像头不支持闪光灯");
            return false;
        }
        flashOn = on;
        return true;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = Math.max(0, Math.min(100, level));
    }

    public void setBackground(String url) {
        background = url;
    }

    /** Pushes to an rtmp:// address; the room token authorises the push. */
    public void startPush(String url, String token) {
        if (url == null || !url.startsWith("rtmp://")) {
            reportError("推流地址无效");
            return;
        }
        if (token == null || token.isEmpty()) {
            reportError("推流鉴权失败");
            return;
        }
        pushUrl = url + "?token=" + token;
        pushing = true;
        paused = false;
        reportState(STATE_PUSHING);
    }

    public void pause() {
        if (pushing && !paused) {
            paused = true;
            reportState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (pushing && paused) {
            paused = false;
            reportState(STATE_PUSHING);
        }
    }

    public void stop() {
        if (pushing) {
            pushing = false;
            paused = false;
            linkMicUser = null;
            reportState(STATE_STOPPED);
        }
    }

    public void release() {
        stop();
        if (active == this) {
            active = null;
        }
    }

    public void startLinkMic(String user, String url) {
        linkMicUser = user;
    }

    public void stopLinkMic() {
        linkMicUser = null;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public String getBackground() {
        return background;
    }

    public boolean isPushing() {
        return pushing;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getLinkMicUser() {
        return linkMicUser;
    }

    public void reportError(String msg) {
        deliver(l -> l.onError(msg));
    }

    public void reportWarning(String msg) {
        deliver(l -> l.onWarning(msg));
    }

    public void reportState(int code) {
        deliver(l -> l.onStateCode(code));
    }

    private void deliver(Consumer<Listener> report) {
        main.post(() -> {
            if (listener != null) {
                report.accept(listener);
            }
        });
    }
}
