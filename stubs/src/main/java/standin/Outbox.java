package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in only: what left the application through a message queue, mail or SMS, in order.
 * The start prints and clears it after each step; tests read it.
 */
public final class Outbox {

    private static final List<String> SENT = new ArrayList<>();

    private Outbox() {
    }

    public static void send(String channel, Object content) {
        SENT.add(channel + " " + Screen.json(content));
    }

    /** What was sent since the last call. */
    public static List<String> take() {
        List<String> sent = new ArrayList<>(SENT);
        SENT.clear();
        return sent;
    }
}
