/*
 * Maps print-template variables to values of any entity for Word output. Each writeWordDownParam
 * call reads the template whose id was given to the constructor. From it, the call collects
 * variables declared as =$name in Text controls, together with their bound fields. Each requested
 * key is resolved first through that binding and, failing that, by finding a field whose Chinese
 * display name equals the key.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.commons.lang3.StringUtils;

public class CommonMapping extends StdTplDoVarMapping {

    private String printTplId;

    public CommonMapping(String printTplId) {
        this.printTplId = printTplId;
    }

    /**
     * 主辅字段映射
     *
     * @param mainData 应用数据
     * @param keySets  变量集合
     */
    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        // One parameter is emitted per key, in keySets order, even when no value is found, so a
        // parameter's value can be null.
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        DataEntityPropertyCollection properties = mainData.getDataEntityType().getProperties();
        Map<String, String> varByPrintTemplate = getVarByPrintTemplate(String.valueOf(printTplId));
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            Object value = null;
            if (varByPrintTemplate.containsKey(key)) {
                String bindField = varByPrintTemplate.get(key);
                // A bound field name that the entity lacks makes get throw. The exception is
                // swallowed, so the key falls back to the display-name match below.
                try {
                    value = mainData.get(bindField);
                } catch (Exception ignored) {
                }
            }
            // 支持表头使用变量
            if (value == null) {
                // 按字段中文名称匹配变量
                List<IDataEntityProperty> props = properties.stream()
                        .filter(prop -> prop.getDisplayName() != null)
                        .filter(prop -> key.equals(prop.getDisplayName().getLocaleValue_zh_CN()))
                        .collect(Collectors.toList());

                // Properties without a display name are filtered out beforehand. When several
                // properties share the Chinese name, the first in property order is used.
                if (!props.isEmpty()) {
                    // 字段名唯一
                    String propName = props.get(0).getName();
                    value = mainData.get(propName);
                }
            }
            wordDownParam.setValue(value);
            wordDownParam.setKey(key);
            wordDownParam.setType("1");
            wordDownParams.add(wordDownParam);
        }
        return wordDownParams;
    }

    /**
     * 分录映射，不支持
     *
     * @param mainData       应用动态实体
     * @param keySets        变量集合
     * @param entryPkIds     分录ID集合，可用于过滤一部分分录行
     * @param entryFieldName 分录字段名，用于取哪一个分录做变量匹配
     */
    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        return null;
    }

    /**
     * Builds a map from variable name to bound field, covering every Text control on every page.
     * When the template metadata cannot be found, the map is empty and every key falls back to
     * display-name matching.
     */
    private Map<String, String> getVarByPrintTemplate(Object id) {
        Map<String, String> result = Maps.newHashMapWithExpectedSize(16);

        if (id instanceof Long && (Long) id == 0) {
            return result;
        }
        PrintMetadata metadata = MetadataUtil.getMetadata((String) id);
        if (null == metadata) {
            return result;
        }
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (control instanceof Text) {
                    Text text = (Text) control;
                    String viewText = text.getViewText();
                    // The view text is checked first, and the localized bind text is tried only
                    // when the view text lacks the =$ prefix. Example: view text =$total bound to
                    // field amount gives the entry total -> amount. A later control declaring the
                    // same variable overwrites the earlier entry.
                    if (StringUtils.isNotEmpty(viewText) && viewText.startsWith("=$")) {
                        String bindField = text.getBindField();
                        result.put(viewText.substring(2), bindField);
                    } else {
                        String bindText = text.getBindText().getLocaleValue();
                        if (StringUtils.isNotEmpty(bindText) && bindText.startsWith("=$")) {
                            String bindField = text.getBindField();
                            result.put(bindText.substring(2), bindField);
                        }
                    }
                }
            }
        }
        return result;
    }
}
