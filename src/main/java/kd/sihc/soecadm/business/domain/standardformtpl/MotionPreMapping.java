/*
 * Fills template values for appointment and removal previews from the selected entry rows of a
 * card. For each row, StandardFormTplService names the person field, and the person's name and
 * number are emitted for the keys that match. The header variant returns null.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

/**
 *  任免审批表
 **/
public class MotionPreMapping extends StdTplDoVarMapping {

    /**
     * The service comes from ServiceFactory once, when the mapping is constructed.
     */
    private StandardFormTplService standardFormTplService = ServiceFactory.getService(StandardFormTplService.class);

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        // 任免卡暂无表头需要处理的字段，预览处理
        return null;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject cardData, List<String> keySets,
                                                        List<Object> entryPkIds, String entryFieldName) {
        DynamicObjectCollection entryEntity = cardData.getDynamicObjectCollection(entryFieldName);
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        // Rows are returned in the order of entryPkIds, not in the order of the collection.
        List<DynamicObject> selectEntry = getSelectEntry(entryEntity, entryPkIds);
        for (DynamicObject entry : selectEntry) {
            // The person field name can differ per row, so it is resolved for each entry.
            String prePersonField =  standardFormTplService.getPrePersonField(entry);
            DynamicObject appRemPerson = entry.getDynamicObject(prePersonField);
            // 针对每条预览 需要处理的 人员字段
            for (String keySet : keySets) {
                WordDownParam wordDownParam = new WordDownParam();
                if ("姓名".equals(keySet)) {
                    String name = appRemPerson.getString("name");
                    wordDownParam.setValue(name);
                } else if ("工号".equals(keySet)) {
                    String name = appRemPerson.getString("number");
                    wordDownParam.setValue(name);
                }

                // Keys other than the two handled ones leave the value null and are dropped here.
                if (Objects.nonNull(wordDownParam.getValue())) {
                    wordDownParam.setKey(keySet);
                    // 文本类型
                    wordDownParam.setType("1");
                    wordDownParams.add(wordDownParam);
                }
            }
        }
        return wordDownParams;
    }

    /**
     * Searches the rows linearly for each id. Ids with no matching row are skipped, and a repeated
     * id adds its row again.
     */
    private List<DynamicObject> getSelectEntry(DynamicObjectCollection entryEntity, List<Object> entryPkIds) {
        List<DynamicObject> selectEntries = Lists.newArrayListWithExpectedSize(entryPkIds.size());
        for (Object entryPkId : entryPkIds) {
            // The cast unboxes the object, so entryPkIds is expected to hold Long values.
            long longEntryId = (long) entryPkId;
            for (DynamicObject entry : entryEntity) {
                if (longEntryId == entry.getLong("id")) {
                    selectEntries.add(entry);
                    break;
                }
            }
        }
        return selectEntries;
    }
}
