// Stand-in for the SDK's extension point replacing the generated position names of a registration.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IGeneratePersonNameService {

    /** Position-name text of the registration's entry ("aentryentity" or "rentryentity"); null keeps the built one. */
    String generateAppRemPositionName(DynamicObject dataEntity, String entityKey);

    /** Names per registration id (keys apositionname, rpositionname, cpositionname, ...); null keeps the built ones. */
    Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds, boolean allPos);
}
