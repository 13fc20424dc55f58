/*
 * Checks that uploadFile keeps one attachment per bill and panel: a second upload for the same
 * batch replaces the first, and an upload with null content for another batch still stores its
 * file.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * The drafted dispatch text is stored as the batch's PDF attachment, replacing the one before.
 */
class AttachmentApplicationServiceTest {

    /**
     * Obtained from ServiceFactory by interface, the way callers get it.
     */
    private final AttachmentApplicationService service = ServiceFactory.getService(AttachmentApplicationService.class);

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    @Test
    void uploadReplacesTheBatchAttachment() {
        String pk = String.valueOf(TestData.row("soecadm_dispbatch", "billno", "DB-1").getLong("id"));
        String other = String.valueOf(TestData.row("soecadm_dispbatch", "billno", "DB-2").getLong("id"));

        // Two uploads to the same pk leave only draft2.pdf in the panel.
        service.uploadFile("<p>first</p>", "draft.pdf", "soecadm_dispbatch", pk, "attachmentpanel");
        service.uploadFile("<p>second</p>", "draft2.pdf", "soecadm_dispbatch", pk, "attachmentpanel");
        // Null content still produces one attachment on the second batch, and the first batch's
        // uploads do not touch it.
        service.uploadFile(null, "empty.pdf", "soecadm_dispbatch", other, "attachmentpanel");

        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("soecadm_dispbatch", pk,
                "attachmentpanel");
        assertEquals(1, attachments.size());
        assertEquals("draft2.pdf", attachments.get(0).get("name"));
        assertEquals(1, AttachmentServiceHelper.getAttachments("soecadm_dispbatch", other, "attachmentpanel").size());
    }
}
