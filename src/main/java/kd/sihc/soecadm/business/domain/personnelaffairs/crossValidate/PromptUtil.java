/*
 * Fetches a prompt template's text by id through the hrcs service's getContentAndHtml call,
 * logging the whole returned map as JSON.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description 提示使用工具类
 *
 */
public class PromptUtil {
    private static final Log LOGGER = LogFactory.getLog(PromptUtil.class);
    /**
     * 标题模板信息获取
     * @return java.lang.String
     */
    public static String getPromptById(Long promptId) {
        Map<String,Object> contentAndHtmlMap = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                "getContentAndHtml",
                new Object[]{
                        promptId
                });
        LOGGER.info ("PromptUtil, contentAndHtmlMap : [{}]", JSONObject.toJSONString(contentAndHtmlMap));
        // Returns null when the map has no content entry, which getCrossValidateMsg treats as no
        // message text; a null map from the service throws here.
        return (String)contentAndHtmlMap.get("content");
    }

}
