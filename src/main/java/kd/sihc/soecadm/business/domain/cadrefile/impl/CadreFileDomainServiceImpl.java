/*
 * Queries person-linked records through CommonRepository, each filtered to the current version.
 * isCadre turns the end date on the first employee cadre record into a yes or no answer.
 */
package kd.sihc.soecadm.business.domain.cadrefile.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sihc.soecadm.business.domain.cadrefile.ICadreFileDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

public class CadreFileDomainServiceImpl implements ICadreFileDomainService {

    @Override
    public List<DynamicObject> selectCadFileNonTsPropByPersonId(Long personId){
        final QFilter qFilter = new QFilter("person", "=", personId)
                .and("iscurrentversion", "=", '1');
        return CommonRepository.selectByFilter(qFilter.toArray(), "soecs_cafilenontsprop");
    }

    @Override
    public List<DynamicObject> selectCadreFileByPersonId(Long personId) {
        // Adds data status and business status filters on top of the current-version one, so this
        // can return fewer rows per person than a current-version filter alone.
        final QFilter qFilter = new QFilter("person", "=", personId)
                .and("iscurrentversion", "=", '1')
                .and("datastatus", "=", "1")
                .and("businessstatus", "=", '1');
        return CommonRepository.selectByFilter(qFilter.toArray(), "soebs_cadrefile");
    }

    @Override
    public Boolean isCadre(Long personId){
        final QFilter qFilter = new QFilter("person", "=", personId)
                .and("iscurrentversion", "=", '1');
        List<DynamicObject> cadreList = CommonRepository.selectByFilter(qFilter.toArray(), "hrpi_empcadre");
        // No current-version record means the person is not a cadre.
        if (CollectionUtils.isEmpty(cadreList)) {
            return Boolean.FALSE;
        }
        // Only the first row is checked. An end date later than this moment gives true; any
        // earlier date or time gives false.
        Date endDate = (Date) cadreList.get(0).get("enddate");
        return endDate.after(new Date());
    }
}
