/*
 * Maps entity numbers to service implementation class names in a static table and hands out
 * instances in three ways. You can get one by entity number through TypesContainer, one per table
 * entry all at once, or one by a Class object through plain reflection. The table is filled once
 * in the static initializer and only read afterwards. Adding a bill means adding its entity number
 * and fully qualified class name there.
 */
package kd.sihc.soecadm.business.servicehelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * <p>类名 {@code  ServiceFactory}</p>
 * <p>描述：根据实体标识获取实体对应的service实现
 */
public class ServiceFactory {

    /**
     * Keys are entity numbers and values are fully qualified class names. An unknown key makes
     * getService(String) throw, while ActivityBillCommonServiceFactory.getAllService sees every
     * value.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>(16);

    static {
        // 异动申请
        SERVICE_MAP.put("soecadm_motion", "kd.sihc.soecadm.business.domain.motion.service.MotionDomainService");
        // 行政任免通知单附件
        SERVICE_MAP.put("soecadm_announce", "kd.sihc.soecadm.business.domain.announce.service.AnnounceDomainService");
        // 讨论决定稿
        SERVICE_MAP.put("soecadm_discdeci", "kd.sihc.soecadm.business.domain.discussiondecision.service.DiscDeciDomainService");
        // 外事谈话申请单
        SERVICE_MAP.put("soecadm_intconvo", "kd.sihc.soecadm.business.domain.intconvo.service.IntConvoDomainService");
        // 调查方案
        SERVICE_MAP.put("soecadm_invsolution", "kd.sihc.soecadm.business.domain.investiprogramme.service.InvestigationSolutionDomainService");
        // 调查报告
        SERVICE_MAP.put("soecadm_invrecord", "kd.sihc.soecadm.business.domain.investireport.service.InvRecordDomainService");

        // 任前公示申请单
        SERVICE_MAP.put("soecadm_waitdisp", "kd.sihc.soecadm.business.application.service.disp.DispActivityBillApplicationService");

        //谈话记录
        SERVICE_MAP.put("soecadm_demrec", "kd.sihc.soecadm.business.domain.demrec.service.DemrecDomainService");

        //考察前谈话
        SERVICE_MAP.put("soecadm_subcheck", "kd.sihc.soecadm.business.domain.subcheck.service.SubCheckDomainService");

        //谈话申请
        SERVICE_MAP.put("soecadm_convo", "kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService");

        // 公示人员
        SERVICE_MAP.put("soecadm_pubper", "kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService");

        // 外审申请单
        SERVICE_MAP.put("soecadm_outaudit", "kd.sihc.soecadm.business.domain.outaudit.impl.OutAuditDomainService");

        // 遴选前谈话-考察情况报告审核表
        SERVICE_MAP.put("soecadm_reviewfile", "kd.sihc.soecadm.business.domain.subcheck.service.SubCheckReviewFileDomainService");

        // 遴选前谈话-考察情况报告（反映个人有关问题）
        SERVICE_MAP.put("soecadm_complaintrep", "kd.sihc.soecadm.business.domain.subcheck.service.SubCheckComplaintRepDomainService");

        // 遴选前谈话-征求纪委意见表
        SERVICE_MAP.put("soecadm_solicitsup", "kd.sihc.soecadm.business.domain.subcheck.service.SubCheckSolicitSupDomainService");

        // 遴选前谈话-个人有关事项报告查核情况表
        SERVICE_MAP.put("soecadm_personalrep", "kd.sihc.soecadm.business.domain.subcheck.service.SubCheckPersonalRepDomainService");

        //民主评议为能人员
        SERVICE_MAP.put("soecadm_demevalper", "kd.sihc.soecadm.business.application.service.demeval.impl.DemEvalPerApplicationServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        String serviceName = clazz.getName();
        try {
            // Class.forName with one argument also runs the class's static initializer.
            // clazz.newInstance then needs an accessible no-argument constructor. Any failure, an
            // abstract class or interface included, becomes a RuntimeException whose message names
            // only the class.
            Class.forName(clazz.getName());
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "sihc-soecadm-business", new Object[0]), serviceName));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(String serviceName) {
        String className = SERVICE_MAP.get(serviceName);
        // A null lookup means the number is not a key; for example "soecadm_unknown" throws with
        // that name in the localized message.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "sihc-soecadm-business", new Object[0]), serviceName));
        }
        // The cast is unchecked because of erasure, so a wrong T only fails where the caller uses
        // the result as that type.
        return (T) TypesContainer.getOrRegisterSingletonInstance(className);
    }

    public static <T> List<T> getService() {
        Collection<String> values = SERVICE_MAP.values();
        // Iterates HashMap values, so list order follows hash order rather than the order the
        // static block inserts them; one instance is obtained per entry on each call.
        return values.stream().map(className -> (T) TypesContainer.getOrRegisterSingletonInstance(className)).collect(Collectors.toList());
    }
}
