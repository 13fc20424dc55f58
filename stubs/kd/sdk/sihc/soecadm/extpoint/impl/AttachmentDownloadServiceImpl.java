// Stand-in for the SDK's default attachment-download extension: no extra entry-field activities; checks descriptor keys.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.List;
import java.util.Map;

import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;

public class AttachmentDownloadServiceImpl implements IAttachmentDownloadService {

    /** Keys every extra attachment descriptor needs. */
    private static final String[] REQUIRED_KEYS = {"appremregid", "attPkId", "attachmentSource", "activityCode"};

    @Override
    public List<String> getSingleExtraAttachments() {
        return null;
    }

    /**
     * True when every descriptor holds the required keys, and a "bd_attachment" one also its
     * "activityId".
     */
    public boolean containsKey(List<Map<String, Object>> extraAttachments) {
        if (extraAttachments == null) {
            return false;
        }
        for (Map<String, Object> attachment : extraAttachments) {
            if (attachment == null) {
                return false;
            }
            for (String key : REQUIRED_KEYS) {
                if (!attachment.containsKey(key)) {
                    return false;
                }
            }
            if ("bd_attachment".equals(attachment.get("attachmentSource")) && !attachment.containsKey("activityId")) {
                return false;
            }
        }
        return true;
    }
}
