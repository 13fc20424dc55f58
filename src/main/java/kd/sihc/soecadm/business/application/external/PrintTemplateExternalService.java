/*
 * Wraps the platform print-template service and print engine with static methods that hold no
 * state. getEntityPrintTemplate fetches an entity's template list from
 * getUserPermPrintTemplateList, and both lookup methods search that same list:
 * defaultPrintTemplate returns the first entry flagged isDefault, and getIdByTemplateId returns
 * the id of the entry whose metaId equals the given value. getDownloadUrl runs a print job with
 * one task for the given template and primary keys, then builds a link to the produced PDF.
 */
package kd.sihc.soecadm.business.application.external;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 打印模版外部
 */

public class PrintTemplateExternalService {

    /**
     *  获取默认的模版
     * @param entityKey 单据标识
     * @return 模版
     */
    public static Map<String, Object> defaultPrintTemplate(String entityKey){
        //获取单据的模版列表
        List<Map<String, Object>> entityPrintTemplate = getEntityPrintTemplate(entityKey);
        // A null or empty template list skips the search and the method returns null, so callers
        // must handle the case where there is no default template.
        if (ObjectUtils.isNotEmpty(entityPrintTemplate)){
            // findFirst keeps the list order, so if several templates are flagged as default, the
            // first one the service returned wins.
            Optional<Map<String, Object>> isDefault = entityPrintTemplate.stream().filter(stringObjectMap -> (Boolean) stringObjectMap.get("isDefault")).findFirst();
            if (isDefault.isPresent()){
                return isDefault.get();
            }
        }
        return null;
    }



    /**
     * 获取某个单据的打印模版
     * @param entityKey 单据标识
     * @return 模版列表
     */
    public static List<Map<String, Object>> getEntityPrintTemplate(String entityKey) {
        List<Map<String, Object>> entityPrtTplList = PrintTemplateServiceFactory.getService()
                .getUserPermPrintTemplateList(entityKey);
        return entityPrtTplList;
    }

    public static  String getDownloadUrl(String tplId , List<Object> pkIds){
        //1,构建打印读取器，加载模板
        PrintTask printTask = new PrintTask();
        printTask.setTplId(tplId);
        // All primary keys go into this one task, so every record is printed with the same
        // template into one output.
        printTask.setPkIds(pkIds);

        //2.构建作业：
        PrintWork printWork = new PrintWork();
        // The work holds exactly this one task, so the result has a single task id to put in the
        // link.
        printWork.setTaskList(ImmutableList.of(printTask));
        //设置打印语言
        printWork.setPrintLang(RequestContext.get().getLang().toString());
        //下载文件格式，默认pdf
        printWork.setExpType("pdf");
        //3,执行打印
        PrtAttach prtAttach = BosPrintServiceHelper.execPrint(printWork);
        //4. 构造下载地址
        String downloadUrl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        // The format fills taskId first and then attachId, and only the first attachment detail is
        // used for the link.
        downloadUrl = String.format(downloadUrl, prtAttach.getTaskId(), prtAttach.getAttachDetail().get(0).getAttachId());
        return downloadUrl;
    }

    /**
     * 获取打印模版ID的
     */
    public static Long getIdByTemplateId(String entityKey , String templateId){
        List<Map<String, Object>> entityPrintTemplate = getEntityPrintTemplate(entityKey);
        if (ObjectUtils.isNotEmpty(entityPrintTemplate)){
            // Matching is on metaId, but the value returned is the separate id field of the
            // matched template record.
            Optional<Map<String, Object>> isDefault = entityPrintTemplate.stream().filter(stringObjectMap -> ((String)stringObjectMap.get("metaId")).equals(templateId)).findFirst();
            if (isDefault.isPresent()){
                return (Long)isDefault.get().get("id");
            }
        }
        return null;
    }
}
