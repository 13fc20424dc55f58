// Stand-in for the sibling module's licence-certificate check: persons are checked against the certificate rows of the store.
package kd.sihc.soebs.business.application.impl.cert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * The check stays in force: a person passes only with a certificate row in {@code sihc_hrcert}
 * (a plain entity name of this stand-in; fields pid, app, startdate, enddate) for the app whose
 * period holds today. A missing or ended certificate fails the check.
 */
public class SIHCCertApplicationServiceImpl {

    private static final String CERT_ENTITY = "sihc_hrcert";
    private static final int WARN_DAYS = 30;

    public CertResDTO<String> verifyCertByPid(String bizAppId, String bizObjId, List<Long> pids, String optName) {
        Date now = new Date();
        Calendar warn = Calendar.getInstance();
        warn.add(Calendar.DAY_OF_MONTH, WARN_DAYS);
        List<Long> missing = new ArrayList<>();
        List<Long> nearEnd = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(CERT_ENTITY);
        for (Long pid : pids) {
            DynamicObject[] certs = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("pid", "=", pid)});
            Date bestEnd = null;
            boolean valid = false;
            for (DynamicObject cert : certs == null ? new DynamicObject[0] : certs) {
                String app = cert.getString("app");
                Date start = cert.getDate("startdate");
                Date end = cert.getDate("enddate");
                boolean appOk = app == null || app.isEmpty() || app.equals(bizAppId);
                if (appOk && (start == null || !start.after(now)) && end != null && end.after(now)) {
                    valid = true;
                    bestEnd = bestEnd == null || end.after(bestEnd) ? end : bestEnd;
                }
            }
            if (!valid) {
                missing.add(pid);
            } else if (bestEnd.before(warn.getTime())) {
                nearEnd.add(pid);
            }
        }
        if (!missing.isEmpty()) {
            return new CertResDTO<>(Boolean.FALSE, String.format("%s: no valid licence certificate for person(s) %s.",
                    optName, missing), HRCertPromptInfoTypeEnum.NO_CERT.getName());
        }
        if (!nearEnd.isEmpty()) {
            return new CertResDTO<>(Boolean.TRUE, String.format("The licence certificate of person(s) %s ends within %d days.",
                    nearEnd, WARN_DAYS), HRCertPromptInfoTypeEnum.NEAR_EXPIRY.getName());
        }
        return new CertResDTO<>(Boolean.TRUE, "", HRCertPromptInfoTypeEnum.NORMAL.getName());
    }
}
