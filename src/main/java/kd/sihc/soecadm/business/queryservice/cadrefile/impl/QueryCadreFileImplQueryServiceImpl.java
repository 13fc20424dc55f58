/*
 * Answers cadre-file questions about one person by passing the person ID straight to a single
 * shared CadreFileDomainServiceImpl. No filtering or conversion happens here, so results, nulls
 * and errors are exactly those of the domain service.
 */
package kd.sihc.soecadm.business.queryservice.cadrefile.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.cadrefile.ICadreFileDomainService;
import kd.sihc.soecadm.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;

/**
 *干部档案
 */
public class QueryCadreFileImplQueryServiceImpl implements IQueryCadreFileQueryService {

    /**
     * Built once when the class loads and shared by all instances.
     */
    private static final ICadreFileDomainService service = new CadreFileDomainServiceImpl() ;

    @Override
    public List<DynamicObject> getCadFileNonTsPropByPersonId(Long personId) {
        return service.selectCadFileNonTsPropByPersonId(personId) ;
    }

    @Override
    public List<DynamicObject> getCadreFileListByPersonId(Long personId) {
        return service.selectCadreFileByPersonId(personId);
    }

    @Override
    public Boolean isCadre(Long personId) {
        return service.isCadre(personId);
    }
}
