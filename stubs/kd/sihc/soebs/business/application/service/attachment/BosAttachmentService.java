// Stand-in for the sibling module's attachment service: records a stored file as an attachment of a bill's panel.
package kd.sihc.soebs.business.application.service.attachment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class BosAttachmentService {

    /** Adds the file at {@code url} (a file-service path) to the panel of the bill. */
    public void saveAttachmentInfo(String url, String formId, String pkId, String name, String size,
                                   String attachmentPanel, String description) {
        Map<String, Object> attachment = new HashMap<>(16);
        attachment.put("url", url);
        attachment.put("name", name);
        attachment.put("size", size == null || size.isEmpty() ? 0L : Long.parseLong(size));
        attachment.put("description", description);
        attachment.put("uid", UUID.randomUUID().toString());
        attachment.put("createdate", System.currentTimeMillis());
        attachment.put("type", name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        attachment.put("status", "success");
        Object pk = pkId != null && pkId.matches("\\d+") ? (Object) Long.valueOf(pkId) : pkId;
        AttachmentServiceHelper.upload(formId, pk, attachmentPanel, Collections.singletonList(attachment));
    }
}
