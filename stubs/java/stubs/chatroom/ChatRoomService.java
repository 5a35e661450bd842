/*
 * Stand-in for the IM service's chat rooms, which can't be had here: an in-process room list.
 * A client enters a room by its id; a message sent to a room reaches every client in it, on the
 * main thread, as a map whose "type" says what it is.
 */
package stubs.chatroom;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoomService {
    private static final Map<String, List<Listener>> rooms = new HashMap<>();

    public interface Listener {
        void onMessage(Map<String, Object> message);
    }

    public static synchronized void enter(String roomId, Listener listener) {
        rooms.computeIfAbsent(roomId, id -> new ArrayList<>()).add(listener);
    }

    public static synchronized void leave(String roomId, Listener listener) {
        List<Listener> members = rooms.get(roomId);
        if (members != null) {
            members.remove(listener);
        }
    }

    public static synchronized int memberCount(String roomId) {
        List<Listener> members = rooms.get(roomId);
        return members == null ? 0 : members.size();
    }

    public static void send(String roomId, Map<String, Object> message) {
        List<Listener> members;
        synchronized (ChatRoomService.class) {
            members = new ArrayList<>(rooms.getOrDefault(roomId, new ArrayList<>()));
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Listener listener : members) {
            main.post(() -> listener.onMessage(message));
        }
    }
}
