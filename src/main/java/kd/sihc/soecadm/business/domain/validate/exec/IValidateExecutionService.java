package kd.sihc.soecadm.business.domain.validate.exec;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * 调配日期校验解决器
 *
 */
public interface IValidateExecutionService {

    /**
     * 调配日期校验方法
     *
     * @param dateValidateDTO 基础数据
     * @return ResponseDTO
     */
    ResponseDTO<?> handleExecution(DateValidateDTO dateValidateDTO);

    /**
     * 兼职单据调配日期校验方法
     *
     * @param dateValidateDTO 基础数据
     * @return ResponseDTO
     */
    ResponseDTO<?> secondFormHandleExecution(DateValidateDTO dateValidateDTO);
}
