/*
 * Replaces a bill's attachments with one PDF built from text content. Existing attachments for the
 * form and id are removed, the content is converted to PDF and saved to the file service, and the
 * returned URL is recorded as attachment info on the given panel. Each step is logged with the
 * content, form id, pk id and file name.
 */
package kd.sihc.soecadm.business.application.service.disp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sihc.soebs.business.application.service.attachment.BosAttachmentService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.DownLoadUtils;

import org.apache.commons.lang3.StringUtils;

public class AttachmentApplicationService {

    /**
     * Instance field fetched through the soebs ServiceFactory, whose result is cast to the service
     * type.
     */
    BosAttachmentService bosAttachmentService = (BosAttachmentService) ServiceFactory.getService(BosAttachmentService.class);

    private static final Log LOG = LogFactory.getLog(AttachmentApplicationService.class);

    /**
     * 上传pdf附件，替换单据上已有的附件
     *
     * @param content         pdf内容
     * @param fileName        fileName
     * @param formId          表单标识
     * @param pkId            单据id
     * @param attachmentpanel 附件面板
     */
    public void uploadFile(final String content, final String fileName, final String formId,
                           final String pkId, final String attachmentpanel) {
        // Null or empty content becomes an empty string, so the PDF conversion, the byte count and
        // the log lines never receive null.
        String con = content;
        if(StringUtils.isEmpty(content)){
            con = "";
        }
        LOG.info("disp upload file content{},formId,pkId{},fileName{}",
                con, formId, pkId, fileName);
        // Removal runs before the save, so the new file replaces the existing attachments rather
        // than adding to them; pkId is passed as both the second and third argument.
        AttachmentServiceHelper.remove(formId, pkId, pkId);
        LOG.info("disp delete file content{},formId,pkId{},fileName{}",
                con, formId, pkId, fileName);
        final String url = AttachmentServiceHelper.saveTempToFileService(DownLoadUtils.toPdf(con), "soecadm",
                formId, pkId, fileName);
        LOG.info("disp save file url{} content{},formId,pkId{},fileName{}",
                url, con, formId, pkId, fileName);
        // The size argument is the result of getDownLoadFileByte converted to a string, and the
        // description is a localized string loaded under key DispBatchEdit_0.
        bosAttachmentService.saveAttachmentInfo(url, formId, pkId, fileName,
                String.valueOf(DownLoadUtils.getDownLoadFileByte(con)),attachmentpanel,
                ResManager.loadKDString("拟稿发文文件","DispBatchEdit_0", "sihc-soecadm-formplugin"));
        LOG.info("disp save file end url{} content{},formId,pkId{},fileName{}",
                url, con, formId, pkId, fileName);
    }

}
