/*
 * Validates the input date of a cross-organization appointment that is not full-time. handleSolver
 * turns the DTO's post pattern into a (pattern, id) pair through POST_MAP and asks the validate
 * service for a matching relation and its date. When a relation exists, the input is compared with
 * that date. Otherwise it is compared with the earliest start date among the employee's relations.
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
import org.jetbrains.annotations.NotNull;

/**
 * 调任-跨组织-非全时兼职调配日期校验方法
 *
 */
public class CrossNonFullAppStrategyService extends ValidateStrategyService {

    @Override
    public Boolean matchStrategyHandle(DateValidateDTO dateValidateDTO) {
        // Main status is not checked, so main and non-main appointments both match; getValidate
        // must be true.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType() && !dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getFullTimeApp() && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(DateValidateDTO dateValidateDTO) {
        log.info("CrossNonFullAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        String postPattern = dateValidateDTO.getPostPattern();
        // The pattern must be "0", "1" or "2", the keys the base constructor registers, which
        // select the standard position, position or job id. Any other pattern finds no function in
        // the map.
        Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
        log.info("CrossNonFullAppStrategyService.handleSolver.postPair -> {}", JSON.toJSONString(postPair));
        Pair<Boolean, Date> expirePair = validateService.getAllSameListEmpposorgrels(dateValidateDTO.getEmployeeId(),
                dateValidateDTO.getCompanyId(), dateValidateDTO.getAdminOrgId(), postPair, "2");
        // A null result fails with the generic null-date message rather than being treated as an
        // absent relation.
        if (Objects.isNull(expirePair)) {
            log.error("compare date is null, CrossNonFullAppStrategyService.handleSolver.pair is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        log.info("CrossNonFullAppStrategyService.handleSolver.pair -> {}", JSON.toJSONString(expirePair));
        // A true left value means a matching relation exists and carries its date on the right.
        if (expirePair.getLeft()) {
            return getResponseDTO(dateValidateDTO, expirePair);
        }
        log.info("CrossMainFullAppStrategyService.handleSolver.pair is not exists");
        Date startDate = validateService.getAllListEmpPosOrgRelStartDate(dateValidateDTO.getEmployeeId());
        // The comparison is strict: a start of day 10 with an input of day 5 fails, while equal
        // dates pass.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            log.info("CrossMainFullAppStrategyService.handleSolver.pair.earliestDate is after than inputDate");
            String msg = ValidateErrorMsgUtils.getFullAppNotBeforeMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("CrossMainFullAppStrategyService.handleSolver.pair.earliestDate is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> getResponseDTO(DateValidateDTO dateValidateDTO, Pair<Boolean, Date> expirePair) {
        log.info("CrossMainFullAppStrategyService.handleSolver.pair is exists");
        // before is strict, so the input must fall after the relation's date. Example: date day 5
        // with input day 6 passes, while equal days fail with the after message.
        if (expirePair.getRight().before(dateValidateDTO.getInputDate())) {
            log.info("CrossMainFullAppStrategyService.handleSolver.pair.latestDate is before than inputDate");
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        }
        log.info("CrossMainFullAppStrategyService.handleSolver.pair.latestDate is not before than inputDate");
        String msg = ValidateErrorMsgUtils.getFullAppAfterMsg(I18nServiceHelper.dateFormat(expirePair.getRight()));
        return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
    }
}
