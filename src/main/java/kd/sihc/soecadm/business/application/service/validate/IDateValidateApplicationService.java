package kd.sihc.soecadm.business.application.service.validate;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

/**
 * dateValidate handles only DTOs whose validate flag is true, and secondFormHandle only those
 * where it is false. Calling both on one list sends each DTO through exactly one of them.
 */
public interface IDateValidateApplicationService {
    /**
     * 时间线校验
     *
     * @param dateValidateDTOList 时间校验入参DTO集合
     * @return 校验结果
     */
    List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList);

    /**
     * 对无需校验的数据进行二次表单处理
     *
     * @param dateValidateDTOList 时间校验入参DTO集合
     * @return 处理结果
     */
    List<ResponseDTO<?>> secondFormHandle(List<DateValidateDTO> dateValidateDTOList);
}
