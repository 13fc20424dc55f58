/*
 * Picks and runs one date-validation strategy per request. The constructor fills a static list,
 * shared by every instance, with one object of each ValidateStrategyService subclass found by
 * scanning that class's package. Both public methods filter that list with matchStrategyHandle,
 * keep the match with the highest priorityHandle and return its handleSolver result. They return
 * null when nothing matches.
 */
package kd.sihc.soecadm.business.domain.validate.exec.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soecadm.business.domain.validate.exec.IValidateExecutionService;
import kd.sihc.soecadm.business.domain.validate.strategy.ValidateStrategyService;
import kd.sihc.soecadm.common.dto.datecompare.DateValidateDTO;

import org.reflections.Reflections;
import org.reflections.scanners.Scanner;

/**
 * 调配日期校验方法
 *
 */
public class ValidateExecutionServiceImpl implements IValidateExecutionService {

    public ValidateExecutionServiceImpl(){
        // Locking on the list lets only one constructor scan at a time, and later instances see a
        // non-empty list and return at once. Strategies are built into a local list first, so if
        // any newInstance throws, the shared list stays empty and the next construction scans
        // again.
        synchronized (STRATEGY_LIST) {
            if (!STRATEGY_LIST.isEmpty()) {
                return;
            }
            Reflections reflections = new Reflections(ValidateStrategyService.class.getPackage().getName(), new Scanner[0]);
            Set<Class<? extends ValidateStrategyService>> subTypesOf = reflections.getSubTypesOf(ValidateStrategyService.class);
            List<ValidateStrategyService> strategies = new ArrayList<>(16);
            subTypesOf.forEach(subTypes -> {
                try {
                    strategies.add(subTypes.newInstance());
                } catch (InstantiationException | IllegalAccessException exc) {
                    throw new RuntimeException("ValidateExecutionServiceImpl.newInstance error", exc);
                }
            });
            STRATEGY_LIST.addAll(strategies);
        }
    }

    private static final Log log = LogFactory.getLog(ValidateExecutionServiceImpl.class);

    /**
     * Copy-on-write lets both handlers stream the list without taking the constructor's lock.
     */
    private static final List<ValidateStrategyService> STRATEGY_LIST = new CopyOnWriteArrayList<>();

    @Override
    public ResponseDTO<?> handleExecution(DateValidateDTO dateValidateDTO) {
        log.info("ValidateExecutionServiceImpl.handleExecution.dto -> {}", JSON.toJSONString(dateValidateDTO));
        // On a priority tie, Stream.max keeps the earlier match in list order, and that order
        // follows the scanner's set.
        return STRATEGY_LIST.stream().filter(strategy -> strategy.matchStrategyHandle(dateValidateDTO))
                .max(Comparator.comparing(ValidateStrategyService::priorityHandle))
                .map(strategy -> strategy.handleSolver(dateValidateDTO)).orElse(null);
    }

    @Override
    public ResponseDTO<?> secondFormHandleExecution(DateValidateDTO dateValidateDTO) {
        log.info("ValidateExecutionServiceImpl.secondFormHandleExecution.dto -> {}", JSON.toJSONString(dateValidateDTO));
        // The selection is the same as in handleExecution, so which strategy answers depends only
        // on the DTO's flags, such as getValidate, and not on which method was called.
        return STRATEGY_LIST.stream().filter(strategy -> strategy.matchStrategyHandle(dateValidateDTO))
                .max(Comparator.comparing(ValidateStrategyService::priorityHandle))
                .map(strategy -> strategy.handleSolver(dateValidateDTO)).orElse(null);
    }
}
