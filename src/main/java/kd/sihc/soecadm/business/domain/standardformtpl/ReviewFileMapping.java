/*
 * Supplies the header value for a review filing template. Only the key 现任职拼接字符串 is filled, using
 * the current position name that AppRemRegService returns for the record's appremregid. Other keys
 * and previews yield nothing.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 *审核备案
 **/
public class ReviewFileMapping extends StdTplDoVarMapping {

    private final AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        // The id is read once, before the loop, and shared by every key.
        long appRemRegId = mainData.getLong("appremregid");
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            if ("现任职拼接字符串".equals(key)) {
                try {
                    String curPosName = appRemRegService.getCurrentPositionName(appRemRegId, true);
                    wordDownParam.setValue(curPosName);
                    wordDownParam.setKey(key);
                    wordDownParam.setType("1");
                    wordDownParams.add(wordDownParam);
                } catch (RuntimeException ignore) {
                }
            }

        }
        return wordDownParams;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        // Preview is not handled for this form, and null is returned.
        return null;
    }
}
