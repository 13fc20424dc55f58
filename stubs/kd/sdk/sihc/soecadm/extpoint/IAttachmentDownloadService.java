// Stand-in for the SDK's extension point of the attachment download: activity codes whose attachments sit in entry fields.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;

public interface IAttachmentDownloadService {

    /** Activity codes whose attachments are read from the bill's entry attachment fields; null when none. */
    List<String> getSingleExtraAttachments();
}
