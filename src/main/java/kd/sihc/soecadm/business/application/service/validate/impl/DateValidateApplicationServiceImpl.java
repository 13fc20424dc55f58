/*
 * Runs the timeline check for a batch of appointment and removal DTOs, changing them in place
 * before handing each to the shared execution service. dateValidate first copies, per person, the
 * main appointment's input date onto that person's other appointment DTOs. It then enriches and
 * executes only the DTOs flagged for validation. secondFormHandle skips the copy step and sends
 * the unflagged DTOs through the same enrichment to the second-form execution path. Enrichment
 * reads the registration record for each DTO and pairs a main appointment with the same person's
 * main removal; null responses are dropped from both result lists.
 */
package kd.sihc.soecadm.business.application.service.validate.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.application.service.validate.IDateValidateApplicationService;
import kd.sihc.soecadm.business.domain.validate.exec.IValidateExecutionService;
import kd.sihc.soecadm.business.domain.validate.exec.impl.ValidateExecutionServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

public class DateValidateApplicationServiceImpl implements IDateValidateApplicationService {
    private static final Log log = LogFactory.getLog(DateValidateApplicationServiceImpl.class);
    /**
     * One instance built at class load and shared by every call of both public methods.
     */
    private static final IValidateExecutionService validateExecutionService = new ValidateExecutionServiceImpl();

    /**
     * 时间线校验
     *
     * @param dateValidateDTOList 时间校验入参DTO集合
     * @return 校验结果
     */
    @Override
    public List<ResponseDTO<?>> dateValidate(List<DateValidateDTO> dateValidateDTOList) {
        log.info("DateValidateApplicationServiceImpl.dateValidate.dateValidateDTOList -> {}", JSONArray.toJSONString(dateValidateDTOList));
        // Runs before the per-DTO pass so every flagged DTO already carries mainAppInpDate when it
        // reaches the execution service.
        mainDataHandle(dateValidateDTOList);
        // Each flagged DTO gets a fresh list holding the same DTO objects, so fields set on
        // earlier DTOs during this pass are visible to later pairing lookups.
        return dateValidateDTOList.stream()
                .filter(DateValidateDTO::getValidate)
                .map(dto -> executionHandle(dto, new ArrayList<>(dateValidateDTOList)))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 对无需校验的数据进行二次表单处理
     *
     * @param dateValidateDTOList 时间校验入参DTO集合
     * @return 处理结果
     */
    @Override
    public List<ResponseDTO<?>> secondFormHandle(List<DateValidateDTO> dateValidateDTOList) {
        log.info("DateValidateApplicationServiceImpl.secondFormHandle.dateValidateDTOList -> {}", JSONArray.toJSONString(dateValidateDTOList));
        // Only DTOs whose validate flag is false are processed, and mainDataHandle is not run, so
        // mainAppInpDate is whatever the caller supplied.
        return dateValidateDTOList.stream()
                .filter(dto -> !dto.getValidate())
                .map(dto ->secondFormExecutionHandle(dto, new ArrayList<>(dateValidateDTOList)))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private ResponseDTO<?> executionHandle(DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        setDtoValueHandle(dateValidateDTO,dateValidateDTOList);
        ResponseDTO<?> responseDTO = validateExecutionService.handleExecution(dateValidateDTO);
        log.info("DateValidateApplicationServiceImpl.executionHandle.responseDTO -> {}", JSON.toJSONString(responseDTO));
        return responseDTO;
    }

    private ResponseDTO<?> secondFormExecutionHandle (DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        setDtoValueHandle(dateValidateDTO,dateValidateDTOList);
        ResponseDTO<?> responseDTO = validateExecutionService.secondFormHandleExecution(dateValidateDTO);
        log.info("DateValidateApplicationServiceImpl.secondFormExecutionHandle.responseDTO -> {}", JSON.toJSONString(responseDTO));
        return responseDTO;
    }

    private void setDtoValueHandle(DateValidateDTO dateValidateDTO, List<DateValidateDTO> dateValidateDTOList) {
        log.info("DateValidateApplicationServiceImpl.setDtoValueHandle.dateValidateDTO begin -> {}", JSON.toJSONString(dateValidateDTO));
        // One registration lookup per DTO, even when several DTOs share an appRemRegId.
        DynamicObject appRemRegInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(dateValidateDTO.getAppRemRegId());
        log.info("DateValidateApplicationServiceImpl.setDtoValueHandle.appRemType -> {}",appRemRegInfo.getString("appremtype"));
        // An appremtype of "0" sets appRem true; any other value, null included, sets it false.
        if ("0".equals(appRemRegInfo.getString("appremtype"))) {
            dateValidateDTO.setAppRem(Boolean.TRUE);
        } else {
            dateValidateDTO.setAppRem(Boolean.FALSE);
        }
        // Only a main appointment is paired with a removal, and its compare date comes from the
        // same person's main removal DTO.
        if (AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && dateValidateDTO.getMainApp()) {
            DateValidateDTO remValidateDTO = dateValidateDTOList.stream()
                    .filter(dto -> dto.getAppRemPerId().equals(dateValidateDTO.getAppRemPerId())
                            && AppRemTypeEnum.REMOVE == dto.getAppRemType()
                            && dto.getMainApp())
                    .findAny().orElse(null);
            // Example: person P has a main appointment and a main removal with input date D, so
            // the appointment gets tgtInp true and compareDate D. Without a match both fields stay
            // as they were. With several matches, findAny does not fix which one is used.
            if (Objects.nonNull(remValidateDTO)){
                log.info("DateValidateApplicationServiceImpl.setDtoValueHandle.isRemExists -> {}",JSON.toJSONString(remValidateDTO));
                dateValidateDTO.setTgtInp(Boolean.TRUE);
                dateValidateDTO.setCompareDate(remValidateDTO.getInputDate());
            }
        }
        log.info("DateValidateApplicationServiceImpl.setDtoValueHandle.dateValidateDTO end -> {}", JSON.toJSONString(dateValidateDTO));
    }

    /**
     * 按任免人员分组，将主任职单的输入日期写入同一人员的非主任职单
     *
     * @param dateValidateDTOList 时间校验入参DTO集合
     */
    private void mainDataHandle(List<DateValidateDTO> dateValidateDTOList) {
        // Only appointment DTOs whose samePerAuth is false take part, grouped by appRemPerId.
        dateValidateDTOList.stream()
                .filter(dateValidateDTO -> !dateValidateDTO.getSamePerAuth() && AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType())
                .collect(Collectors.groupingBy(DateValidateDTO::getAppRemPerId))
                .forEach((appRemPerId, dtoList) -> {
                    // The first main DTO in list order supplies the date, and a person with no
                    // main appointment is skipped. Example: [A non-main, B main, C non-main] gives
                    // A and C the input date of B, and B is unchanged.
                    DateValidateDTO mainAppDTO = dtoList.stream()
                            .filter(DateValidateDTO::getMainApp)
                            .findFirst().orElse(null);
                    if (Objects.isNull(mainAppDTO)) {
                        return;
                    }
                    dtoList.stream()
                            .filter(dto -> !dto.getMainApp())
                            .forEach(dto -> dto.setMainAppInpDate(mainAppDTO.getInputDate()));
                });
    }
}
