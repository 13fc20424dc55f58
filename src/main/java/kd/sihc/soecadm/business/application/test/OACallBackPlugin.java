/*
 * Form plugin that acts as a test OA callback. After the donothing operation runs, it reads the
 * dispatch batch number, title, org and effective date from the form header. It then calls
 * updateDispBatchByOAApi once for each entry row, passing that row's dataid as the record id and a
 * new empty map and two new empty lists for the remaining arguments.
 */
package kd.sihc.soecadm.business.application.test;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soecadm.business.application.service.disp.DispBatchApplicationService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 * @Description: 仅供测试OA回调服务
 */
public class OACallBackPlugin extends AbstractFormPlugin {

    /**
     * Looked up once when the class loads and shared by every instance of the plugin.
     */
    private static final DispBatchApplicationService service = ServiceFactory.getService(DispBatchApplicationService.class);


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // Any other operation key leaves the form and the dispatch batches untouched.
        if(operateKey.equals("donothing")){
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");

            for (DynamicObject entry : entryentity) {
                // The id is read as a Long and passed on as its decimal string, so row 42 calls
                // the service with "42".
                Long dataid = entry.getLong("dataid");
                service.updateDispBatchByOAApi(String.valueOf(dataid),dataEntity.getString("dispbatchnumber"),
                        dataEntity.getString("dispbatchtitle"),dataEntity.getString("dispbatchorg"),
                        dataEntity.getDate("effectivedate"), Maps.newHashMap(),Lists.newArrayList(),
                        Lists.newArrayList());
            }

        }

    }

}
