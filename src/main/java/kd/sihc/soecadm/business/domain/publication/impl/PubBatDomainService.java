/*
 * Gives the publication domain a thin data-access layer over CommonRepository for the
 * soecadm_pubbat and soecadm_per entities, plus one form helper. Reads go by id, by id list or by
 * filter. Lookups that return a single object take the first match, or null when there is none.
 * setValueHandle writes into the form model instead of the database, appending one person-entry
 * row for each change-person record.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

import org.apache.commons.collections4.CollectionUtils;

public class PubBatDomainService implements IPubBatDomainService {
    /**
     * 根据发文单Ids获取发文单
     */
    @Override
    public List<DynamicObject> selectPubBatListById(List<Long> pubBatIdList) {
        return CommonRepository.selectByIdList(pubBatIdList,"soecadm_pubbat");
    }

    /**
     * 更新发文单
     */
    @Override
    public void updatePubBat(DynamicObject pubBat) {
        CommonRepository.update(pubBat,"soecadm_pubbat");
    }

    /**
     * 更新发文单
     */
    @Override
    public void updatePubBat(List<DynamicObject> pubBatList) {
        CommonRepository.update(pubBatList.toArray(new DynamicObject[0]),"soecadm_pubbat");
    }

    /**
     * 根据过滤条件获取发文单
     */
    @Override
    public List<DynamicObject> selectPubBatList(QFilter qFilter) {
        // toArray turns the single filter into the array form that selectByFilter takes.
        return CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_pubbat");
    }

    /**
     * 通过变动人员id集合获取人员信息列表
     */
    @Override
    public List<DynamicObject> selectPerEntryByPubPerIdList(List<Long> pubPerIdList) {
        // Matches soecadm_per records whose pubperid is any of the given change-person ids.
        QFilter qFilter = new QFilter("pubperid","in",pubPerIdList);
        return CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_per");
    }

    /**
     * 通过变动人员id获取人员信息
     */
    @Override
    public DynamicObject selectPerByPerId(Long pubPerId) {
        QFilter qFilter = new QFilter("pubperid","=",pubPerId);
        List<DynamicObject> perList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_per");
        // When several person records share the pubperid, only the first one returned is used;
        // when none match, null is returned.
        return CollectionUtils.isEmpty(perList) ? null : perList.get(0);
    }

    /**
     * 通过变动人员id获取变动人员
     */
    @Override
    public DynamicObject selectPubPerByPerId(Long pubPerId) {
        return CommonRepository.selectById(pubPerId, "soecadm_pubper");
    }

    /**
     * 更新人员对象
     */
    @Override
    public void updatePer(List<DynamicObject> perList) {
        CommonRepository.update(perList.toArray(new DynamicObject[0]), "soecadm_per");

    }

    /**
     * 获取人员信息
     */
    @Override
    public DynamicObject selectPerByPerEntryId(Long perEntryId) {
        return CommonRepository.selectById(perEntryId,"soecadm_per");
    }

    /**
     * 获取人员信息集合
     */
    @Override
    public List<DynamicObject> selectPerEntryByPerEntryIdList(List<Long> perEntryIdList) {
        return CommonRepository.selectByIdList(perEntryIdList,"soecadm_per");
    }

    /**
     * 将变动人员追加到单据的人员分录
     *
     * @param view       表单视图
     * @param pubPerList 变动人员集合
     */
    @Override
    public void setValueHandle(IFormView view, List<DynamicObject> pubPerList) {
        // 获取单据已存在的变动人员分录
        DynamicObjectCollection existsPerList = view.getModel().getDataEntity(true).getDynamicObjectCollection("per_entity");
        // The counter starts at the existing row count because the new rows follow the existing
        // ones. For example, with 2 existing rows and 3 people, the values go to rows 2, 3 and 4.
        AtomicInteger index = new AtomicInteger(existsPerList.size());
        view.getModel().batchCreateNewEntryRow("per_entity",pubPerList.size());
        pubPerList.forEach(pubPer->{
            // Copies id, fullname, fullnumber and apositionname into the entry columns pubperid,
            // pubpername, pubperno and aposname.
            view.getModel().setValue("pubperid",pubPer.get("id"),index.get());
            view.getModel().setValue("pubpername",pubPer.get("fullname"),index.get());
            view.getModel().setValue("pubperno",pubPer.get("fullnumber"),index.get());
            view.getModel().setValue("aposname",pubPer.get("apositionname"),index.get());
            // Advances only after all four fields are set, so each record fills exactly one row.
            index.getAndIncrement();
        });

    }

    /**
     * 根据发文单id获取发文单
     */
    @Override
    public DynamicObject selectPubBatById(Long pubBatId) {
        return CommonRepository.selectById(pubBatId,"soecadm_pubbat");
    }

    /**
     * 添加插件需加载的字段
     */
    @Override
    public void addProperty(PreparePropertysEventArgs args) {
        // Adds pushstatus to the fields the operation loads, so plugins can read it.
        args.getFieldKeys().add("pushstatus");
    }

    @Override
    public void insert(DynamicObject pubBat) {
        CommonRepository.insert(pubBat,"soecadm_pubbat");

    }

    /**
     * 根据perEntryId查询发文单
     */
    @Override
    public List<DynamicObject> selectPubBatByPerEntryIdList(List<Long> perEntryIdList) {
        // Filters on the id of a row in the batch's per_entity entry, returning each batch that
        // contains one of the given rows.
        QFilter qFilter = new QFilter("per_entity.id","in",perEntryIdList);
        return  CommonRepository.selectByFilter(qFilter.toArray(),"soecadm_pubbat");
    }

    @Override
    public DynamicObject selectPubBatByPerEntryId(Long pubPerEntryId) {
        QFilter qFilter = new QFilter("per_entity.id","=",pubPerEntryId);
        List<DynamicObject> pubBatList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_pubbat");
        // Returns the first batch whose entry holds that row, or null when no batch does.
        return CollectionUtils.isEmpty(pubBatList) ? null : pubBatList.get(0);
    }
}
