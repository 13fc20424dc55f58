/*
 * Holds the tab layout of the filing page. A static block fills one shared list with seventeen
 * built-in tab definitions on two levels: six top-level tabs and eleven second-level tabs. Each
 * second-level tab points to its parent through the parent's number ("tabone_inv" or
 * "tabone_office"). An extension plugin may then change that list in place, once, when the class
 * loads. getReportTabs reads the top-level tabs sorted by index and may hide two of them based on
 * a parameter setting. For each tab it returns a map with the tab name and its child list, or a
 * list holding just the tab itself.
 */
package kd.sihc.soecadm.business.domain.appremrec.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.extplugin.PluginProxy;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.sihc.soecadm.dto.TabEntity;
import kd.sdk.sihc.soecadm.extpoint.IAppRemRecTabService;

/**
 * 任免建档页签信息service实现
 *
 */
public class AppRemRecTabService {
    /**
     * 存放页签的集合
     */
    private static final List<TabEntity> tabEntities = new ArrayList<>(30);

    static {
        //拟任推荐中动议
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("动议", "AppRemRecTabService_0", "sihc-soecadm-business"), "tabone_motion",
                "soecadm_rec_motion", false, "", 1741944580095394816L, 1));
        //拟任推荐中民主推荐
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("民主推荐", "AppRemRecTabService_1", "sihc-soecadm-business"), "tabone_demrec",
                "soecadm_rec_demrec", false, "", 1741945249590199296L, 2));
        //拟任推荐中考察，偏父分类，可选
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("考察", "AppRemRecTabService_2", "sihc-soecadm-business"), "tabone_inv", "", true, "", 0L, 3));
        //拟任推荐中讨论决定
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("讨论决定", "AppRemRecTabService_3", "sihc-soecadm-business"), "tabone_discdeci",
                "soecadm_rec_discdeci", false, "", 1741945965859881984L, 4));
        //拟任推荐中任职，偏父分类，可选
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("任职", "AppRemRecTabService_4", "sihc-soecadm-business"), "tabone_office", "", true, "", 0L, 5));
        //拟任推荐中其他纪实信息，非偏父，可选
        tabEntities.add(new TabEntity(1, "tabap",
                ResManager.loadKDString("其他纪实信息", "AppRemRecTabService_5", "sihc-soecadm-business"), "tabone_other", "", false, "", 0L, 6));
        //考察中纪实，父页签为考察，第2级
        tabEntities.add(new TabEntity(2, "tabap_kc",
                ResManager.loadKDString("考察纪实", "AppRemRecTabService_6", "sihc-soecadm-business"), "tabtwo_invrec",
                "soecadm_rec_invrec", false, "tabone_inv", 1741945642168664064L, 1));
        //考察中干部人事档案审核，父页签为考察，第2级
        tabEntities.add(new TabEntity(2, "tabap_kc",
                ResManager.loadKDString("干部人事档案审核", "AppRemRecTabService_7", "sihc-soecadm-business"), "tabtwo_review",
                "soecadm_rec_revfile", false, "tabone_inv", 1762224349021997056L, 2));
        //考察中个人有关事项报告核查，父页签为考察，第2级
        tabEntities.add(new TabEntity(2, "tabap_kc",
                ResManager.loadKDString("个人有关事项报告核查", "AppRemRecTabService_8", "sihc-soecadm-business"), "tabtwo_personirep",
                "soecadm_rec_psalr", false, "tabone_inv", 1762224788585055232L, 3));
        //考察中征求纪检监察意见，父页签为考察，第2级
        tabEntities.add(new TabEntity(2, "tabap_kc",
                ResManager.loadKDString("征求纪检监察意见", "AppRemRecTabService_9", "sihc-soecadm-business"), "tabtwo_solicit",
                "soecadm_rec_solicit", false, "tabone_inv", 1762224684834751488L, 4));
        //考察中信访举报核查，父页签为考察，第2级
        tabEntities.add(new TabEntity(2, "tabap_kc",
                ResManager.loadKDString("信访举报核查", "AppRemRecTabService_10", "sihc-soecadm-business"), "tabtwo_complain",
                "soecadm_rec_complain", false, "tabone_inv", 1762224550029821952L, 5));
        //任职中任前公示，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("任前公示", "AppRemRecTabService_11", "sihc-soecadm-business"), "tabtwo_publist",
                "soecadm_rec_pub", false, "tabone_office", 1741946347356996608L, 1));
        //任职中离任审计，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("离任审计", "AppRemRecTabService_12", "sihc-soecadm-business"), "tabtwo_outaudit",
                "soecadm_rec_outaudit", false, "tabone_office", 1762460827899752448L, 2));
        //任职中廉洁谈话，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("廉洁谈话", "AppRemRecTabService_13", "sihc-soecadm-business"), "tabtwo_intconvo",
                "soecadm_rec_intconvo", false, "tabone_office", 1741946731152589824L, 3));
        //任职中任职谈话，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("任职谈话", "AppRemRecTabService_14", "sihc-soecadm-business"), "tabtwo_convo",
                "soecadm_rec_convo", false, "tabone_office", 1741946922882613248L, 4));
        //任职中发文，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("发文", "AppRemRecTabService_15", "sihc-soecadm-business"), "tabtwo_displist",
                "soecadm_rec_dispbatch", false, "tabone_office", 1742051029324710912L, 5));
        //任职中宣布，父页签为任职，第2级
        tabEntities.add(new TabEntity(2, "tabap_rz",
                ResManager.loadKDString("宣布", "AppRemRecTabService_16", "sihc-soecadm-business"), "tabtwo_announce",
                "soecadm_rec_announce", false, "tabone_office", 1742051226280837120L, 6));
        // 拓展sdk接口
        PluginProxy<IAppRemRecTabService> pluginProxy = PluginProxy.create(IAppRemRecTabService.class, "kd.sdk.sihc.soecadm.extpoint.IAppRemRecTabService#getTabEntitys");
        // The lambda runs only if a plugin is registered for this extension point, and the plugin
        // receives the shared list itself, so anything it adds or removes affects every later
        // getReportTabs call. The null result is ignored.
        pluginProxy.callReplaceIfPresent((sdk) -> {
            IAppRemRecTabService extplugin = (IAppRemRecTabService) sdk;
            // The null check guards the cast plugin instance before it is used.
            if (extplugin != null) {
                extplugin.getTabEntitys(tabEntities);
            }
            return null;
        });
    }

    /**
     *  返回页签信息
     */
    public static List<Map<String, Object>> getReportTabs() {
        // One map is produced per visible top-level tab, so the built-in set gives at most six
        // entries.
        List<Map<String, Object>> entitys = new ArrayList<>(16);
        //先获取第一级页签
        List<TabEntity> oneLevelTabs = tabEntities.stream().filter(tab -> 1 == tab.getLevel()).sorted(Comparator.comparing(TabEntity::getIndex)).collect(Collectors.toList());
        //动议管理配置为1时，不显示动议和民主推荐
        String motionManageType = (String) DispatchServiceHelper.invokeBizService("sihc", "soebs", "IParamConfigService", "getMotionManageConfig", new Object[0]);
        // The setting comes from the soebs IParamConfigService. Only the exact string "1" hides
        // tabs, and any other value, including null, keeps them all.
        if ("1".equals(motionManageType)) {
            // Removal works on the freshly collected list, so the shared list keeps the motion and
            // recommendation tabs for other calls.
            oneLevelTabs.removeIf(oneLevelTab -> "tabone_motion".equals(oneLevelTab.getNumber())
                    || "tabone_demrec".equals(oneLevelTab.getNumber()));
        }
        // Built-in top-level indexes are motion 1, recommendation 2, investigation 3, discussion
        // 4, office 5 and other 6, so with the setting "1" the output starts at investigation.
        for (TabEntity entity:oneLevelTabs) {
            Map<String, Object> mapInfo = new HashMap<>(3);
            mapInfo.put("trackname", entity.getTabName());
            //判断这级页签是否有子页签，如果没有，只有自身，有根据真实排序返回
            if (entity.isHasChild()) {
                // Children are the tabs whose parent number equals this tab's number, sorted by
                // their own index. For example, office gives six children indexed 1 to 6, and a
                // parent with no matching children gets an empty list.
                mapInfo.put("activityentry", tabEntities.stream()
                        .filter(tab -> entity.getNumber().equals(tab.getUpTabNumber()))
                        .sorted(Comparator.comparing(TabEntity::getIndex))
                        .collect(Collectors.toList()));
            } else {
                // This local list hides the static field of the same name and holds only the
                // current tab. Every map therefore carries a list under "activityentry", whether
                // the tab has children or not.
                List<TabEntity> tabEntities = new ArrayList<>(8);
                tabEntities.add(entity);
                mapInfo.put("activityentry", tabEntities);
            }
            entitys.add(mapInfo);
        }
        // The result follows the top-level index order chosen above.
        return entitys;
    }
}
