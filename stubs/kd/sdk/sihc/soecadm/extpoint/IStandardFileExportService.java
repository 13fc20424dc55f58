// Stand-in for the SDK's extension point of the standard-document export: extra template variables.
package kd.sdk.sihc.soecadm.extpoint;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;

public interface IStandardFileExportService {

    /** Extra variables for one bill's document. */
    List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keys, DynamicObject wordTpl);

    /** Extra variables for one card entry of a pre-stage bill's document. */
    List<WordDownParam> writeWordDownParamForPre(String standardFormId, Long preMainDataId, DynamicObject cardData,
            List<String> keys, DynamicObject wordTpl, List<Object> entryPkIds, String entryFieldName);
}
