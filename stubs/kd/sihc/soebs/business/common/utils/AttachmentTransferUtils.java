// Stand-in for the sibling module's attachment transfer: binds already stored attachments to another bill's panel.
package kd.sihc.soebs.business.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentTransferUtils {

    /**
     * Each attachment (as listed for its own bill: url or relativeUrl, name, size, ...) is added
     * to the panel of the target bill, pointing at the same stored file.
     */
    public static void attachmentTransfer(String formId, Long pkId, String attachmentPanel,
                                          List<Map<String, Object>> attachments) {
        List<Map<String, Object>> copies = new ArrayList<>(attachments.size());
        for (Map<String, Object> attachment : attachments) {
            Map<String, Object> copy = new HashMap<>(attachment);
            Object relativeUrl = attachment.get("relativeUrl");
            if (relativeUrl != null) {
                copy.put("url", relativeUrl);
            }
            copy.put("uid", UUID.randomUUID().toString());
            copies.add(copy);
        }
        AttachmentServiceHelper.upload(formId, pkId, attachmentPanel, copies);
    }
}
