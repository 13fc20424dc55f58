// Stand-in for the platform's message acker: records which message ids were acked or denied.
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageAcker {

    private final List<String> acked = Collections.synchronizedList(new ArrayList<>());
    private final List<String> denied = Collections.synchronizedList(new ArrayList<>());

    public void ack(String messageId) {
        acked.add(messageId);
    }

    public void deny(String messageId) {
        denied.add(messageId);
    }

    public List<String> getAcked() {
        return new ArrayList<>(acked);
    }

    public List<String> getDenied() {
        return new ArrayList<>(denied);
    }
}
