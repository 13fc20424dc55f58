/*
 * Reads switches that control this module. Two methods call SystemConfigMService of soecs through
 * HRMServiceHelper with no arguments, and getOpenSihcCadm reads the hbss parameter isopencadm at
 * the root organization; the methods are independent and keep no state.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Objects;

import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.util.AppParamUtil;

public class SoecsExternalService {
    /**
     * 调用 soecs的 启用 sihc
     */
    public Boolean enableSihc(){
        Boolean result = (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService", "enableSihc", new Object[0]);
        return result;

    }

    /**
     * setting -> "流程状态"
     * 设置流程状态,如设置"审批通过状态"为"完成态”，设置为true；
     * 如设置"审批通过状态"为“非完成态”，设置false
     * @return boolean
     */
    public Boolean getIfEndStatus(){
        return (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService", "getIfEndStatus", new Object[0]);
    }

    public Boolean getOpenSihcCadm(){
        Long DEFAULT_ORG_ID = OrgUnitServiceHelper.getRootOrgId();
        Object isOpenSihcCadm = AppParamUtil.getAppParam("hbss", DEFAULT_ORG_ID, "isopencadm");
        // Only a value equal to the string "2" counts as open; null and any other value give
        // false.
        if (Objects.nonNull(isOpenSihcCadm) && isOpenSihcCadm.equals("2")){
            return true;
        }else{
            return  false;
        }
    }
}
