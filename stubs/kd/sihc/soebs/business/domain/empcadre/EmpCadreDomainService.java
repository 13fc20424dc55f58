// Stand-in for the sibling module's cadre-record service over hrpi_empcadre rows.
package kd.sihc.soebs.business.domain.empcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpCadreDomainService {

    /** Marks the cadre record out of force (businessstatus "2") and stores it; nothing else changes. */
    public void disableCadreOnlyModifyBusinessstatus(DynamicObject empCadre) {
        empCadre.set("businessstatus", "2");
        new HRBaseServiceHelper("hrpi_empcadre").saveOne(empCadre);
    }
}
