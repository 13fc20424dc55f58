// Stand-in for the sibling module's mapping result: target entity names paired with the target bills built.
package kd.sihc.soebs.common.constants.dto.response;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;

public class MapRelHandleResVal implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<Pair<String, List<DynamicObject>>> tgtFormObjPairList;

    public MapRelHandleResVal(List<Pair<String, List<DynamicObject>>> tgtFormObjPairList) {
        this.tgtFormObjPairList = tgtFormObjPairList;
    }

    public List<Pair<String, List<DynamicObject>>> getTgtFormObjPairList() {
        return tgtFormObjPairList;
    }
}
