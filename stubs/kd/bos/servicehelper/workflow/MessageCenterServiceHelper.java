// Stand-in for the platform's message center (not rebuilt): keeps every message sent, readable.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {

    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageCenterServiceHelper() {
    }

    /** Keeps the message and returns its sequence number. */
    public static Long sendMessage(MessageInfo messageInfo) {
        synchronized (SENT) {
            SENT.add(messageInfo);
            return (long) SENT.size();
        }
    }

    public static List<MessageInfo> getSent() {
        return new ArrayList<>(SENT);
    }
}
