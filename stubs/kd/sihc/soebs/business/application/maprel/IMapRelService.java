// Stand-in for the sibling module's mapping-relation service interface: builds target bills from a source bill.
package kd.sihc.soebs.business.application.maprel;

import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public interface IMapRelService {

    /** Builds (does not store) the targets of the mapping for the source bill with this bill number. */
    ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, String billNo);

    /** Builds (does not store) the targets of the mapping for the source bill with this id. */
    ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long billId);
}
