/*
 * Completes appointment collections for outside people by turning each collection item into a new
 * candidate with three linked records: basic info, contact details and highest education.
 * matchStrategy picks this strategy only when the person type is OUTER and the collection type is
 * APPOINT. finishAppRemColl handles the items one at a time, in list order. It returns null
 * instead of a list, so callers get no updated records back from this strategy.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hrmp.hcf.business.attachedtable.servicehelper.AttachedTabServiceHelper;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class OuterPersonAppCollStrategy implements AppRemCollFinishStrategy {
    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        return mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.OUTER
                && mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT;
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        appRemCollFinishBOList.forEach(this::finishAppRemCollHandle);
        return null;
    }

    private void finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appRemAffairDO = appRemCollFinishBO.getAppRemAffairDO();
        // 新增外部人事基本信息
        DynamicObject appRem = CommonRepository.selectById(appRemCollDO.getLong("appremid"), "soecadm_apprem");
        DynamicObject candidate = CommonRepository.createDynamicObject("hcf_candidate");
        // The id is generated before anything is saved, so the same value can be stored on the
        // candidate and reused as the "candidate" link on each of the three attached records.
        Long candidateId = ORM.create().genLongId("hcf_candidate");
        candidate.set("id", candidateId);
        candidate.set("name", appRem.get("appremper.name"));
        // Both the number and the entry number come from the affair's billno, so the candidate can
        // be traced back to the affair document.
        candidate.set("number", appRemAffairDO.getString("billno"));
        candidate.set("entrynumber", appRemAffairDO.getString("billno"));
        // The candidate is saved first, before the attached records that point to its id are
        // written.
        AttachedTabServiceHelper.executeHisUpdate(new DynamicObject[] { candidate });

        // The person is looked up by appremper.id on the loaded appointment-removal record, not by
        // any field of the collection itself.
        DynamicObject appRemPer =
            CommonRepository.selectById(appRem.getLong("appremper.id"), "soecs_appremperson");
        // 基本信息
        List<DynamicObject> baseInfoList = new ArrayList<>();
        DynamicObject baseInfo = CommonRepository.createDynamicObject("hcf_canbaseinfo");
        baseInfo.set("candidate", candidateId);
        baseInfo.set("name", appRemPer.get("name"));
        baseInfo.set("gender", appRemPer.get("gender"));
        baseInfo.set("folk", appRemPer.get("nation"));
        baseInfo.set("age", appRemPer.get("age"));
        // The birthday field takes the birthyear value unchanged.
        baseInfo.set("birthday", appRemPer.get("birthyear"));
        baseInfoList.add(baseInfo);
        // 联系方式
        List<DynamicObject> contactInfoList = new ArrayList<>();
        DynamicObject contactInfo = CommonRepository.createDynamicObject("hcf_cancontactinfo");
        contactInfo.set("candidate", candidateId);
        contactInfo.set("phone", appRemPer.get("telephone"));
        contactInfoList.add(contactInfo);
        // 最高学历
        List<DynamicObject> eduExpInfoList = new ArrayList<>();
        DynamicObject eduExpInfo = CommonRepository.createDynamicObject("hcf_caneduexp");
        eduExpInfo.set("candidate", candidateId);
        eduExpInfo.set("educationid", appRemPer.get("higedu"));
        // Only one education row is created, and it is always marked as the highest degree.
        eduExpInfo.set("ishighestdegree", Boolean.TRUE);
        eduExpInfoList.add(eduExpInfo);
        // 批量保存
        AttachedTabServiceHelper.updateAttachedTab(baseInfoList.toArray(new DynamicObject[baseInfoList.size()]));
        AttachedTabServiceHelper.updateAttachedTab(contactInfoList.toArray(new DynamicObject[contactInfoList.size()]));
        AttachedTabServiceHelper.updateAttachedTab(eduExpInfoList.toArray(new DynamicObject[eduExpInfoList.size()]));
    }
}
