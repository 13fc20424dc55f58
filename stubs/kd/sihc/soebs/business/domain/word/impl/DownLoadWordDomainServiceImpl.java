// Stand-in for the sibling module's Word-download service: no Word renderer; the file holds the given values as text.
package kd.sihc.soebs.business.domain.word.impl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;
import kd.sihc.soebs.common.util.StandInText;

public class DownLoadWordDomainServiceImpl implements DownLoadWordDomainService {

    /**
     * Template rows live in {@code soebs_temmanage} (field usescene); their field keys are the
     * "fieldname"s of the use scene's variables. A publicity template without a use scene uses
     * the publicity scene.
     */
    @Override
    public Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, Long templateId) {
        DynamicObject template = new HRBaseServiceHelper("soebs_temmanage")
                .loadDynamicObject(new QFilter[]{new QFilter("id", "=", templateId)});
        if (template == null) {
            return null;
        }
        long scene = template.getLong("usescene");
        if (scene == 0L && bizScenario == BizScenarioEnum.PUBLIC_NOTICE) {
            scene = TempManageConstants.PUBLICITY_KEY;
        }
        List<String> fields = new ArrayList<>();
        for (DynamicObject variable : new TempManageQueryService().getTempVariables(scene)) {
            fields.add(variable.getString("fieldname"));
        }
        return Pair.of(template.getLong("id"), fields);
    }

    /** Writes each request's values as text, stores the file in the file service and answers with its path and size. */
    @Override
    public List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> requests) {
        List<Map<String, Object>> results = new ArrayList<>(requests.size());
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        for (DownLoadWordBO request : requests) {
            Map<String, Object> result = new HashMap<>(4);
            try {
                byte[] bytes = text(request).getBytes(StandardCharsets.UTF_8);
                String tempUrl = cache.saveAsUrl(request.getFileName(), new ByteArrayInputStream(bytes), 180);
                String scenario = request.getBizScenario() == null ? "word" : request.getBizScenario().name().toLowerCase();
                String filePath = AttachmentServiceHelper.saveTempToFileService(tempUrl, "soebs", "soebs_" + scenario,
                        request.getPkId(), request.getFileName());
                result.put("code", DownLoadResultEnum.SUCCESS.getCode());
                result.put("message", "");
                result.put("data", new DownLoadResultBO(filePath, bytes.length));
            } catch (RuntimeException e) {
                result.put("code", DownLoadResultEnum.FAIL.getCode());
                result.put("message", e.getMessage());
            }
            results.add(result);
        }
        return results;
    }

    private String text(DownLoadWordBO request) {
        String nl = System.lineSeparator();
        StringBuilder text = new StringBuilder();
        text.append("file: ").append(request.getFileName()).append(nl)
                .append("template: ").append(request.getTplId()).append(nl)
                .append("scenario: ").append(request.getBizScenario()).append(nl)
                .append("bill: ").append(request.getPkId()).append(' ').append(request.getBillNo()).append(nl);
        if (request.getParams() != null) {
            for (WordDownParam param : request.getParams()) {
                text.append(StandInText.describe(param)).append(nl);
            }
        }
        return text.toString();
    }
}
