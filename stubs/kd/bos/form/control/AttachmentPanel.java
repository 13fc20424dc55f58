// Stand-in for the platform's attachment panel: the attachments (maps of name, url, ...) put on it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    /** Puts one attachment on the panel, as an upload by the user would. */
    public void addAttachmentData(Map<String, Object> attachment) {
        attachments.add(attachment);
    }
}
