/*
 * Fills three vote-count variables for Word output: agree, disagree and abstain. The counts come
 * from the entry row with the latest meeting time. Any other key, and any count that is null or
 * zero, produces no parameter.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.sihc.soebs.common.WordDownParam;

/**
 * <p>表单模板的变量映射{@link StdTplDoVarMapping} 实现类</p>
 *
 */

public class DisCdeciMapping extends StdTplDoVarMapping {

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            Integer num;
            if ("统计项.同意".equals(key)) {
                num = getStatisticItemNum(mainData,"agreenum");
            } else if ("统计项.不同意".equals(key)) {
                num = getStatisticItemNum(mainData,"disagreenum");
            } else if ("统计项.弃权".equals(key)) {
                num = getStatisticItemNum(mainData,"deferrednum");
            } else {
                // Any other key is skipped, so the result can be shorter than keySets.
                continue;
            }
            // A zero count yields no parameter for that key, and this includes the default 0
            // returned when no dated row exists.
            if (Objects.nonNull(num) && num!=0) {
                wordDownParam.setValue(num);
                wordDownParam.setKey(key);
                wordDownParam.setType("1");
                wordDownParams.add(wordDownParam);
            }
        }
        return wordDownParams;
    }

    private Integer getStatisticItemNum(DynamicObject mainData,String field){
        DynamicObjectCollection entryEntity = mainData.getDynamicObjectCollection("entryentity");
        // AtomicInteger serves as a mutable holder that the lambda can set. It stays 0 when the
        // entry is empty, when no row has a meeting time, or when the latest row's field is null.
        AtomicInteger num = new AtomicInteger(0);
        entryEntity.stream()
                // 过滤无会议时间的表格数据行
                .filter(dy -> Objects.nonNull(dy.getDate("meettime")))
                // 找到会议时间最大的表格数据行
                .max(Comparator.comparing(dy -> dy.getDate("meettime")))
                .ifPresent(dy ->{
                    Object meetNumber = dy.get(field);
                    if (Objects.nonNull(meetNumber)) {
                        // The field must hold an Integer; any other numeric type makes this cast
                        // throw.
                        num.set((Integer) meetNumber);
                    }
                });
        return num.get();
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject cardData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        return null;
    }
}
