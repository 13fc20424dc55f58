/*
 * Resolves activity-bill hook handlers for entity numbers. It checks the SDK extension factory
 * first and falls back to the built-in map in ServiceFactory. It also gathers handlers from both
 * sources into one list.
 */
package kd.sihc.soecadm.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.sihc.soecadm.extpoint.AbstractActivityBillCommonService;
import kd.sdk.sihc.soecadm.extpoint.ActivityBillExtensionServiceFactory;

/**
 * <p>类名 {@code  ActivityBillCommonServiceFactory}</p>
 * <p>描述：工厂类，根据实体类型创建对应的钩子处理类
 */
public class ActivityBillCommonServiceFactory {

    /**
     * 根据实体类型获取对应的钩子处理类
     * 从扩展点获取到的优先级更高，如果没有扩展点，再从单据的默认实现获取
     *
     * @param entityNumber 实体类型
     * @return 对应的钩子处理类
     */
    public static AbstractActivityBillCommonService getService(String entityNumber) {
        AbstractActivityBillCommonService abstractActivityBillCommonService = ActivityBillExtensionServiceFactory.getService(entityNumber);
        // A non-null extension always wins. Otherwise ServiceFactory throws for an unmapped entity
        // number, and a mapped class that is not an AbstractActivityBillCommonService fails with
        // ClassCastException here.
        return abstractActivityBillCommonService != null ? abstractActivityBillCommonService : ServiceFactory.getService(entityNumber);
    }

    /**
     * 获取所有钩子处理类
     *
     * @return 所有钩子处理类
     */
    public static List<AbstractActivityBillCommonService> getAllService() {
        List<Object> services = ServiceFactory.getService();
        // Only built-in services extending AbstractActivityBillCommonService are kept, and
        // extensions are appended after them, so an entity with both appears twice.
        List<AbstractActivityBillCommonService> result = services.stream().filter(service -> service instanceof AbstractActivityBillCommonService)
                .map(service -> (AbstractActivityBillCommonService) service).collect(Collectors.toList());
        List<AbstractActivityBillCommonService> allExtnesionService = ActivityBillExtensionServiceFactory.getAllExtnesionService();
        if (allExtnesionService != null) {
            result.addAll(allExtnesionService);
        }
        return result;
    }

}
