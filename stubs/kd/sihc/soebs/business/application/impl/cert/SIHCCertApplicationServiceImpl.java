// Stand-in for the sibling module's licence-certificate check, which asks a licence server: it always refuses.
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * The check stays in force: no licence server is reachable here, so no person ever passes.
 */
public class SIHCCertApplicationServiceImpl {

    public CertResDTO<String> verifyCertByPid(String bizAppId, String bizObjId, List<Long> pids, String optName) {
        return new CertResDTO<>(Boolean.FALSE, String.format("%s: no valid licence certificate for person(s) %s.",
                optName, pids), HRCertPromptInfoTypeEnum.NO_CERT.getName());
    }
}
