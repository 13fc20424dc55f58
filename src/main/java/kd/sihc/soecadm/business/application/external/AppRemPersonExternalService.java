/*
 * Instance wrappers that pass each call to AppRemPersonMService in the "soecs" application through
 * HRMServiceHelper.invokeHRMPService and cast the untyped result. The class keeps no state besides
 * its logger, so instances can be created freely.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

public class AppRemPersonExternalService {


    private static final Log LOG = LogFactory.getLog(AppRemPersonExternalService.class);


    /**
     * Returns the id the remote service reports for the saved or updated person record.
     */
    public Long saveOrUpdate(DynamicObject appRemPersonDO){
        Long appRemId = (Long) HRMServiceHelper.invokeHRMPService("soecs",
                "AppRemPersonMService", "saveOrUpdate", new Object[]{appRemPersonDO});
        return appRemId;
    }


    public Long saveOrUpdateByEmployee(DynamicObject employee){
        Long appRemId = (Long) HRMServiceHelper.invokeHRMPService("soecs",
                "AppRemPersonMService", "saveOrUpdateByEmployee", new Object[]{employee});
        return appRemId;
    }


    /**
     * Batch form taking employee ids; the returned list is cast from the remote result without
     * checking its elements.
     */
    public List<Long> saveOrUpdateByEmployees(List<Long> employeeIds){
        return (List<Long>) HRMServiceHelper.invokeHRMPService("soecs",
                "AppRemPersonMService", "saveOrUpdateByEmployees", new Object[]{employeeIds});
    }


    /**
     * Both queryOne overloads call the same remote method name, one with name and phone, the other
     * with a single id.
     */
    public DynamicObject queryOne(String name,String phone){
        DynamicObject appRemDynObj = (DynamicObject)HRMServiceHelper.invokeHRMPService("soecs",
                "AppRemPersonMService", "queryOne", new Object[]{name, phone});
        return appRemDynObj;
    }

    public DynamicObject queryOne(Object id){
        LOG.info("request.soecs.saveOrUpdate.id:{}",id);
        DynamicObject appRemDynObj = (DynamicObject)HRMServiceHelper.invokeHRMPService("soecs",
                "AppRemPersonMService", "queryOne", new Object[]{id});
        return appRemDynObj;
    }

    /**
     * Returns the remote Pair unchanged: a Boolean on the left and the found record on the right.
     */
    public Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone) {
        Pair<Boolean, DynamicObject> appRem = (Pair<Boolean, DynamicObject>)HRMServiceHelper.invokeHRMPService(
                "soecs", "AppRemPersonMService", "queryWithIsExistInnerPerson", new Object[]{name, phone});
        return appRem;
    }

}
