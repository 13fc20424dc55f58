/*
 * Validates the effective date of a non-main appointment: type APPOINT, samePerAuth and validate
 * true, mainApp false. handleSolver resolves a value from POST_MAP using the DTO's post pattern.
 * It then asks validateService for a flag-and-date pair for the employee, company, admin org and
 * that post key. The flag picks the path. When it is set, existsExpireHandle requires the input
 * date to fall strictly after the pair's date. Otherwise, notExistsExpireHandle requires the input
 * date not to precede the date from getAllListEmpPosOrgRelStartDate. Each path returns a
 * ResponseDTO with a pass/fail flag and the entity id.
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

public class SameNotMainAppStrategyService extends ValidateStrategyService {
    @Override
    public Boolean matchStrategyHandle(final DateValidateDTO dateValidateDTO) {
        // Unlike the main-appointment strategies, fullTimeApp and appRem are not examined, so this
        // strategy matches any non-main appointment that has samePerAuth and validate set.
        return AppRemTypeEnum.APPOINT == dateValidateDTO.getAppRemType()
                && dateValidateDTO.getSamePerAuth()
                && !dateValidateDTO.getMainApp()
                && dateValidateDTO.getValidate();
    }

    @Override
    public ResponseDTO<?> handleSolver(final DateValidateDTO dateValidateDTO) {
        log.info("SameMainAppStrategyService.handleSolver.dto -> {}", JSON.toJSONString(dateValidateDTO));
        final String postPattern = dateValidateDTO.getPostPattern();
        // POST_MAP maps the post pattern to a function that derives a Long from the DTO. The
        // pattern and that value travel together as the post key for the lookup below.
        final Pair<String, Long> postPair = Pair.of(postPattern, POST_MAP.get(postPattern).apply(dateValidateDTO));
        log.info("SameMainAppStrategyService.handleSolver.postPair -> {}", JSON.toJSONString(postPair));

        final Pair<Boolean, Date> expirePair = validateService.getAllSameListEmpposorgrels(dateValidateDTO.getEmployeeId(),
                dateValidateDTO.getCompanyId(), dateValidateDTO.getAdminOrgId(), postPair, "2");
        if (Objects.isNull(expirePair)) {
            log.error("compare date is null, SameMainAppStrategyService.handleSolver.pair is null");
            return new ResponseDTO<>(Boolean.FALSE, ValidateErrorMsgUtils.getNullErrorMsg(), dateValidateDTO.getEntityId());
        }
        log.info("SameMainAppStrategyService.handleSolver.pair -> {}", JSON.toJSONString(expirePair));


        // The left value chooses between comparing against the pair's date and falling back to the
        // employee-wide start date.
        if (expirePair.getLeft()) {
            return existsExpireHandle(dateValidateDTO, expirePair);
        } else {
            return notExistsExpireHandle(dateValidateDTO);
        }
    }

    @NotNull
    private ResponseDTO<Long> notExistsExpireHandle(DateValidateDTO dateValidateDTO) {
        log.info("SameMainAppStrategyService.notExistsExpireHandle.pair is not exists");
        final Date startDate = validateService.getAllListEmpPosOrgRelStartDate(dateValidateDTO.getEmployeeId());
        // after() is strict, so an input equal to the start date is accepted.
        if (startDate.after(dateValidateDTO.getInputDate())) {
            log.info("SameMainAppStrategyService.handleSolver.pair.earliest is after than inputDate");
            final String msg = ValidateErrorMsgUtils.getFullAppNotBeforeMsg(I18nServiceHelper.dateFormat(startDate));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
        log.info("SameMainAppStrategyService.handleSolver.pair.earliest is not after than inputDate");
        return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
    }

    @NotNull
    private ResponseDTO<Long> existsExpireHandle(DateValidateDTO dateValidateDTO, Pair<Boolean, Date> expirePair) {
        log.info("SameMainAppStrategyService.sameExpireHandle.pair is exists");
        // Here the comparison is strict the other way: before() is false when the pair's date
        // equals the input date. An equal date is therefore rejected, unlike the start-date check
        // in notExistsExpireHandle.
        if (expirePair.getRight().before(dateValidateDTO.getInputDate())) {
            log.info("SameMainAppStrategyService.handleSolver.pair.latestDate is before than inputDate");
            return new ResponseDTO<>(Boolean.TRUE, dateValidateDTO.getEntityId());
        } else {
            log.info("SameMainAppStrategyService.handleSolver.pair.latestDate is not before than inputDate");
            final String msg = ValidateErrorMsgUtils.getFullAppAfterMsg(I18nServiceHelper.dateFormat(expirePair.getRight()));
            return new ResponseDTO<>(Boolean.FALSE, msg, dateValidateDTO.getEntityId());
        }
    }
}
