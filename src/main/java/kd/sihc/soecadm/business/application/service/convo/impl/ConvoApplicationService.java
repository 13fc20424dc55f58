/*
 * Application-layer entry point for pre-appointment conversation records. Insert, update, view
 * filling and property preparation all delegate to a single ConvoDomainService created once for
 * the class. completeConvo instead hands the entities to
 * ActivityBillApplicationService.batchThroughTask, so completion goes through the shared
 * activity-bill task flow rather than the conversation domain service. The view overload first
 * loads the records by id and then passes them, with the view, to the domain service.
 */
package kd.sihc.soecadm.business.application.service.convo.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.convo.IConvoApplicationService;
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class ConvoApplicationService implements IConvoApplicationService {

    private static final IConvoDomainService convoDomainService = new ConvoDomainService();

    /**
     * Resolved once through ServiceFactory, whereas the domain service above is constructed
     * directly.
     */
    private static final ActivityBillApplicationService  activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    @Override
    public void insertConvo(DynamicObject convo) {
        convoDomainService.insertConvo(convo);
    }

    @Override
    public DynamicObject updateConvo(DynamicObject convo) {
        return convoDomainService.updateConvo(convo);
    }

    @Override
    public void updateConvo(List<DynamicObject> convoList) {
        convoDomainService.updateConvo(convoList);
    }

    @Override
    public void setValueHandle(IFormView view, List<Long> convoIdList) {
        // 根据id查询任前谈话对象
        List<DynamicObject> convoList = convoDomainService.selectConvoListByIdList(convoIdList);
        // 为界面赋值
        convoDomainService.setValueHandle(view, convoList);
    }

    @Override
    public void setValueHandle(DynamicObject convo, DynamicObject inpConvo) {
        convoDomainService.setValueHandle(convo, inpConvo);
    }

    @Override
    public void completeConvo(DynamicObject[] dataEntities) {
        // The whole array is passed in one batch call, so completion is not done record by record
        // here.
        activityBillCommonService.batchThroughTask(dataEntities);
    }

    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        convoDomainService.addProperty(args);
    }
}
