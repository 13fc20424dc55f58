// Stand-in for the platform's attachment service: attachments of a bill are rows of entity
// "bos_attachment" in the store (FInterID = bill id, FBillType = form, fattachmentpanel = panel),
// their files live in the local file folder (FFileId = stored path).
package kd.bos.servicehelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.LocalFiles;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AttachmentServiceHelper {

    public static final String ENTITY = "bos_attachment";

    private static final Set<String> PREVIEW_TYPES = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "jpg", "jpeg", "png", "gif", "bmp"));

    private AttachmentServiceHelper() {
    }

    /** The attachments of one panel of a bill, as attachment-panel maps, ordered by number. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter filter = new QFilter("FInterID", "=", String.valueOf(pkId))
                .and("FBillType", "=", formId).and("fattachmentpanel", "=", attachKey);
        DynamicObject[] rows = helper().query("id,FInterID,FBillType,fattachmentpanel,FAttachmentName,FFileId,"
                + "FATTACHMENTSIZE,FNUMBER,FEXTNAME,FModifyTime,fcreatetime,fdescription,filesource",
                new QFilter[]{filter}, "FNUMBER ASC");
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : rows) {
            String path = row.getString("FFileId");
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("attPkId", row.getPkValue());
            map.put("uid", row.getString("FNUMBER"));
            map.put("name", row.getString("FAttachmentName"));
            map.put("type", row.getString("FEXTNAME"));
            String size = row.getString("FATTACHMENTSIZE");
            map.put("size", size == null || size.isEmpty() ? 0L : Long.parseLong(size));
            map.put("relativeUrl", path);
            map.put("url", UrlService.getAttachmentFullUrl(path));
            map.put("previewurl", UrlService.getAttachmentPreviewUrl(path));
            map.put("description", row.getString("fdescription"));
            map.put("fileSource", row.getString("filesource"));
            Object created = row.get("fcreatetime");
            map.put("createdate", created instanceof java.util.Date ? ((java.util.Date) created).getTime() : null);
            Object modified = row.get("FModifyTime");
            map.put("lastModified", modified instanceof java.util.Date ? ((java.util.Date) modified).getTime() : null);
            map.put("status", "success");
            list.add(map);
        }
        return list;
    }

    /** Adds the given attachment maps (name, url, size, uid, description) to a panel of a bill. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        HRBaseServiceHelper helper = helper();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (Map<String, Object> att : attachments) {
            String name = String.valueOf(att.get("name"));
            String url = String.valueOf(att.get("url"));
            String path = isTempAttachment(att)
                    ? saveTempToFileService(url, "attachment", formId, pkId, name)
                    : LocalFiles.pathOf(url);
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("FInterID", String.valueOf(pkId));
            row.set("FBillType", formId);
            row.set("fattachmentpanel", attachKey);
            row.set("FAttachmentName", name);
            row.set("FFileId", path);
            row.set("FATTACHMENTSIZE", att.get("size") == null ? "0" : String.valueOf(att.get("size")));
            Object uid = att.get("uid");
            row.set("FNUMBER", uid == null ? "rc-upload-" + UUID.randomUUID() : String.valueOf(uid));
            int dot = name.lastIndexOf('.');
            row.set("FEXTNAME", dot >= 0 ? name.substring(dot + 1) : "");
            row.set("fdescription", att.get("description"));
            row.set("filesource", att.get("fileSource"));
            row.set("fcreatetime", now);
            row.set("FModifyTime", now);
            row.set("FCREATEMEN", RequestContext.get().getCurrUserId());
            helper.saveOne(row);
        }
    }

    /**
     * Removes the attachment (by id or uid) of a bill's form; given the bill's own id, as the callers do to clear a
     * bill before storing its new file, every attachment of the bill's form is removed.
     */
    public static void remove(String formId, Object pkId, Object attachmentIdOrUid) {
        String key = String.valueOf(attachmentIdOrUid);
        QFilter bill = new QFilter("FInterID", "=", String.valueOf(pkId)).and("FBillType", "=", formId);
        QFilter byUid = new QFilter("FNUMBER", "=", key);
        QFilter filter = key.equals(String.valueOf(pkId)) ? bill
                : key.matches("-?\\d+") ? bill.and(byUid.or("id", "=", Long.parseLong(key))) : bill.and(byUid);
        helper().deleteByFilter(new QFilter[]{filter});
    }

    /** A temp attachment is one still held by the temp file cache. */
    public static boolean isTempAttachment(Map<String, Object> attachment) {
        Object url = attachment.get("url");
        return url != null && url.toString().contains(LocalFiles.TEMP_DIR + "/download.do");
    }

    /** Moves a temp-file-cache file into the file folder under app/form/bill and returns its stored path. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String name) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + UUID.randomUUID().toString().replace("-", "")
                + "/" + name.replace('/', '_').replace('\\', '_');
        LocalFiles.write(path, CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl));
        return path;
    }

    /** Drops a "v=" version parameter from a path or URL. */
    public static String removeUrlVersion(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceAll("([?&])v=[^&]*&?", "$1").replaceAll("[?&]$", "");
    }

    /** Paths are not encrypted in this stand-in, so the URL is returned as it is. */
    public static String getEncreptURL(String url) {
        return url;
    }

    public static boolean ablePreView(Map<String, Object> attachment) {
        Object type = attachment.get("type");
        return type != null && PREVIEW_TYPES.contains(type.toString().toLowerCase());
    }

    private static HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(ENTITY);
    }
}
