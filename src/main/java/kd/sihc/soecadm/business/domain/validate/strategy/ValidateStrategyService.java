/*
 * Base for date-validation strategies. Subclasses decide whether they apply to a DateValidateDTO
 * and build the ResponseDTO. This class holds, in static fields, the application services and a
 * post-pattern lookup that all of them share.
 */
package kd.sihc.soecadm.business.domain.validate.strategy;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.function.Function;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.datevalidate.AppremDateApplicationService;
import kd.sihc.soecadm.business.application.service.datevalidate.DateValidateApplicationService;
import kd.sihc.soecadm.business.application.service.datevalidate.DispDateApplicationService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * 调配日期校验策略抽象类
 *
 */
public abstract class ValidateStrategyService {

    /**
     * 注册岗位模式对应的取值方法
     */
    public ValidateStrategyService() {
        // Every subclass instance puts these three keys again, replacing the previous instance's
        // references. Each handler only reads one getter off the DTO, so a lookup gives the same
        // id whichever instance registered last. "0" maps to the standard position id, "1" to the
        // position id and "2" to the job id.
        POST_MAP.put("0", this::stdPositionHandle);
        POST_MAP.put("1", this::positionHandle);
        POST_MAP.put("2", this::jobHandle);
    }

    /**
     * 策略匹配方法
     *
     * @param dateValidateDTO 基础数据
     * @return 能否匹配校验
     */
    public abstract Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO);

    /**
     * 策略校验方法
     *
     * @param dateValidateDTO 基础数据
     * @return 校验结果
     */
    public abstract ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO);

    protected static final Log log = LogFactory.getLog(ValidateStrategyService.class);

    protected static DateValidateApplicationService validateService = new DateValidateApplicationService();

    protected static DispDateApplicationService dispService = new DispDateApplicationService();

    protected static AppremDateApplicationService appRemService = new AppremDateApplicationService();

    /**
     * Filled only by the constructor, so the map stays empty until some strategy has been
     * constructed.
     */
    protected static final Map<String, Function<DateValidateDTO, Long>> POST_MAP = Maps.newHashMapWithExpectedSize(16);

    /**
     * Default rank the executor uses to choose among several matching strategies; the higher value
     * wins.
     */
    public Integer priorityHandle() {
        return 0;
    }

    private Long stdPositionHandle(DateValidateDTO dateValidateDTO) {
        return dateValidateDTO.getStdPositionId();
    }

    private Long positionHandle(DateValidateDTO dateValidateDTO) {
        return dateValidateDTO.getPositionId();
    }

    private Long jobHandle(DateValidateDTO dateValidateDTO) {
        return dateValidateDTO.getJobId();
    }
}
