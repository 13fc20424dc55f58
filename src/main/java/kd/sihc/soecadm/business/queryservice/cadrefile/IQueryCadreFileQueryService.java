package kd.sihc.soecadm.business.queryservice.cadrefile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 干部档案
 */
public interface IQueryCadreFileQueryService {


    /**
     * 干部档案分级分类扩展
     * @param personId 人员信息ID
     * @return List<DynamicObject>
     */
    List<DynamicObject> getCadFileNonTsPropByPersonId(Long personId);

    /**
     * 干部档案
     * @param personId 人员信息ID
     * @return  List<DynamicObject>
     */
    List<DynamicObject> getCadreFileListByPersonId(Long personId);

    /**
     * 是否干部
     * @param personId 人员信息ID
     * @return Boolean
     */
    Boolean isCadre(Long personId);
}
