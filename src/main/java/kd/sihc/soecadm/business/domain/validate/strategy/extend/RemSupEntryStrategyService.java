/*
 * Validates the input date of a removal that has the add-record flag set. The date compared
 * against is not the employee's current post; it is the start date of the
 * employee-position-organisation relation that the app-rem record references. appRemService
 * resolves the relation id from appRemId, and validateService reads its start date. priorityHandle
 * overrides the inherited priority. Every DTO this class matches is also matched by
 * RemStrategyService.
 */
package kd.sihc.soecadm.business.domain.validate.strategy.extend;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.Objects;

import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.ValidateErrorMsgUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 纯撤销 且有补录
 */
public class RemSupEntryStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // All DTOs matched here also satisfy the match in RemStrategyService.
        return AppRemTypeEnum.REMOVE == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getValidate()
                && Objects.nonNull(dateValidateDTO.getAddRecord())
                && dateValidateDTO.getAddRecord();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("RemSupEntryStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        String postPattern = dateValidateDTO.getPostPattern();
        Pair<String, Long> postPair = Pair.of(postPattern,
                ValidateStrategyService.POST_MAP.get(postPattern).apply(dateValidateDTO));
        log.info("RemSupEntryStrategyService.handleSolver.postPair -> {}", JSON.toJSONString(postPair));

        // 撤销引用谁  申请免除引用相应的员工任职经历
        Long appRemEmpPosOrgRelId = appRemService.getAppRemEmpPosOrgRelId(dateValidateDTO.getAppRemId());
        log.info("RemSupEntryStrategyService.handleSolver.appRemEmpPosOrgRelId -> {}", appRemEmpPosOrgRelId);
        // The start date is read for the relation id just resolved, not for the employee as a
        // whole.
        Date startDate = validateService.getAppRemPosRelStartDate(appRemEmpPosOrgRelId);
        log.info("RemSupEntryStrategyService.handleSolver.startDate -> {}", startDate);
        // A null start date, for example when no relation was found for the id, fails with the
        // null-error message.
        if (Objects.isNull(startDate)) {
            log.error("compare date is null, RemSupEntryStrategyService.handleSolver.startDate is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        // For example, a relation start on day 20 against an input date on day 18 fails, and the
        // message shows day 20. A relation start on day 18 passes.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            log.info("RemSupEntryStrategyService.handleSolver.startDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getRemMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("RemSupEntryStrategyService.handleSolver.startDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @Override
    public Integer priorityHandle() {
        return 1;
    }

}
