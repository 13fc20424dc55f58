/*
 * Implements the convo operations by passing every read and write for the soecadm_convo entity to
 * CommonRepository. It also plugs into AbstractActivityBillCommonService by supplying the entity
 * number, merge enabled and a generateBill hook that does nothing. Form-side code uses
 * setValueHandle to append records to the convo_entity rows, and addProperty to make sure the
 * fields it needs are loaded. stop sets activitystatus to "2" on all convo records of the given
 * appointment registrations and saves them in one batch.
 */
package kd.sihc.soecadm.business.domain.convo.impl;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.convo.IConvoDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.util.InterlocutorHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 谈话记录领域服务
 */
public class ConvoDomainService extends AbstractActivityBillCommonService implements IConvoDomainService {

    @Override
    public void insertConvo(DynamicObject convo) {
        CommonRepository.insert(convo, "soecadm_convo");
    }

    @Override
    public List<DynamicObject> selectConvoListByIdList(List<Long> convoIdList) {
        return CommonRepository.selectByIdList(convoIdList, "soecadm_convo");
    }

    @Override
    public DynamicObject updateConvo(DynamicObject convo) {
        return (DynamicObject)CommonRepository.update(convo, "soecadm_convo");
    }

    @Override
    public void setValueHandle(IFormView view, List<DynamicObject> convoList) {
        // The row count before the batch insert is where the new rows begin, so the records are
        // appended rather than written over existing rows: with 3 existing rows and 2 records,
        // rows 3 and 4 are filled.
        DynamicObjectCollection existsConvoList = view.getModel().getDataEntity(true).getDynamicObjectCollection("convo_entity");
        AtomicInteger index = new AtomicInteger(existsConvoList.size());
        view.getModel().batchCreateNewEntryRow("convo_entity", convoList.size());
        // AtomicInteger serves as a mutable counter the lambda can capture, and it moves forward
        // only after all three fields of a record are set on the same row.
        convoList.forEach(convo -> {
            view.getModel().setValue("convoid", convo.get("id"), index.get());
            view.getModel().setValue("name", convo.get("fullname"), index.get());
            view.getModel().setValue("number", convo.get("fullnumber"), index.get());
            index.getAndIncrement();
        });
    }

    @Override
    public void updateConvo(List<DynamicObject> convoList) {
        CommonRepository.update(convoList.toArray(new DynamicObject[0]), "soecadm_convo");
    }

    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        // Each key added here is loaded with the data entity, including the nested entry field
        // perpositionentity.instanceid and the convopersonentry entry.
        args.getFieldKeys().add("activitystatus");
        args.getFieldKeys().add("convoperson");
        args.getFieldKeys().add("convodate");
        args.getFieldKeys().add("convoaddr");
        args.getFieldKeys().add("convosm");
        args.getFieldKeys().add("appremregid");
        args.getFieldKeys().add("perpositionentity.instanceid");

        args.getFieldKeys().add("convopersonentry");

        args.getFieldKeys().add("jconvoperson");

        args.getFieldKeys().add("inconvoperson");

        args.getFieldKeys().add("percategory");

    }

    @Override
    public void setValueHandle(DynamicObject convo, DynamicObject inpConvo) {
        // Copies the four editable fields from the input record, stamps the current user and the
        // current time as modifier and modifytime, and leaves the interlocutor fields to
        // InterlocutorHelper.
        convo.set("convoperson", inpConvo.get("convoperson"));
        convo.set("convodate", inpConvo.getDate("convodate"));
        convo.set("convoaddr", inpConvo.getString("convoaddr"));
        convo.set("convosm", inpConvo.getString("convosm"));
        convo.set("modifier", UserServiceHelper.getCurrentUserId());
        convo.set("modifytime", new Date());
        InterlocutorHelper.setInterlocutorValue(convo, inpConvo);
    }

    @Override
    public DynamicObject selectConvoById(Long convoId) {
        return CommonRepository.selectById(convoId, "soecadm_convo");
    }


    /**
     * 终止谈话记录
     * @param appremregIds 任免登记ID
     */
    public void stop(List<Long> appremregIds) {
        // Selects every convo record whose appremregid is in the list, and returns without saving
        // when none match.
        QFilter qFilter = new QFilter("appremregid", QCP.in, appremregIds);
        List<DynamicObject> convoList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_convo");
        if (CollectionUtils.isEmpty(convoList)) {
            return;
        }
        convoList.forEach(convo -> {
            convo.set("activitystatus", "2");
        });
        // The list overload saves all changed records in a single CommonRepository.update call.
        updateConvo(convoList);
    }

    protected void generateBill(DynamicObject activityBillDyn) {

    }

    /**
     * Reports merging as enabled to the base class.
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        // The same entity number is used by every CommonRepository call in this class.
        return "soecadm_convo";
    }
}
