package unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** Reads back the messages that the Unity stand-in logged for one game object. */
public final class UnityMessages {
    private final String objectName;

    public UnityMessages(String objectName) {
        this.objectName = objectName;
    }

    /** Runs what is waiting on the main looper, where the stores answer. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to a method of the object, oldest first. */
    public List<String> to(String method) {
        String prefix = objectName + "." + method + "(";
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length(), item.msg.length() - 1))
                .collect(Collectors.toList());
    }

    /** The last message sent to a method, read as JSON. */
    public JSONObject lastJson(String method) throws JSONException {
        List<String> sent = to(method);
        return new JSONObject(sent.get(sent.size() - 1));
    }
}
