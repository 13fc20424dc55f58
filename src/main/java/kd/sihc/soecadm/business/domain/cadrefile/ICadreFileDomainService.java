/*
 * Declares lookups of a person's cadre file records and a check of whether that person is
 * currently a cadre.
 */
package kd.sihc.soecadm.business.domain.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ICadreFileDomainService {
    List<DynamicObject> selectCadFileNonTsPropByPersonId(Long personId);
    List<DynamicObject> selectCadreFileByPersonId(Long personId);
    Boolean isCadre(Long personId);
}
