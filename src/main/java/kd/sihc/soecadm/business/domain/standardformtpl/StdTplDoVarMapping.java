package kd.sihc.soecadm.business.domain.standardformtpl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;

/**
 * 标准公文模板归档  动态变量
 **/
public abstract class StdTplDoVarMapping {

    /**
     * 处理 word 文档 表头"${}" 中变量用.分隔的自定义属性
     *
     * @param mainData 需要处理数据
     * @param keySets  每个${}中变量用.的自定义属性列表
     * @return word属性集合
     */
    public abstract List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets);

    /**
     * 处理 word 文档 表头"${}" 中变量用.分隔的自定义属性
     *
     * @param mainData      需要处理数据
     * @param keySets       每个${}中变量用.的自定义属性列表
     * @param entryPkIds    预览分录行id
     * @param entryFieldName 下载分录字段名
     * @return word属性集合
     */
    public abstract List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets,
                                                                 List<Object> entryPkIds, String entryFieldName);

}
