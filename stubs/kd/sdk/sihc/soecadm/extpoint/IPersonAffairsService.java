// Stand-in for the SDK's extension point of the personnel-affairs bills (after effect, collection field sync).
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPersonAffairsService {

    /** Runs after a person change took effect, with the change result sent back by the change service. */
    void handleDataAfterAffairsEffect(JSONObject chgResult);

    /** Copies extension fields of the collection bills onto their affairs bills (in place). */
    void syncCollToAffairFields(List<DynamicObject> colls, List<DynamicObject> appRemAffairs);
}
