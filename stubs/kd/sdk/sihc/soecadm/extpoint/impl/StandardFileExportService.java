// Stand-in for the SDK's default standard-document export extension: adds no variables of its own.
package kd.sdk.sihc.soecadm.extpoint.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sdk.sihc.soecadm.extpoint.IStandardFileExportService;

public class StandardFileExportService implements IStandardFileExportService {

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keys, DynamicObject wordTpl) {
        return new ArrayList<>(0);
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(String standardFormId, Long preMainDataId, DynamicObject cardData,
            List<String> keys, DynamicObject wordTpl, List<Object> entryPkIds, String entryFieldName) {
        return new ArrayList<>(0);
    }
}
