// Stand-in for the sibling module's Word-download domain service interface.
package kd.sihc.soebs.business.domain.word;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

public interface DownLoadWordDomainService {

    /** The template's id and the field keys it fills; null when the template does not exist. */
    Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, Long templateId);

    /** One result per request: "code" (a DownLoadResultEnum code), "message" and "data" (a DownLoadResultBO). */
    List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> requests);
}
