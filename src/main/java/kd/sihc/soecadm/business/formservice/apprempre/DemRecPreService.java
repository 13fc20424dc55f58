/*
 * Keeps the democratic recommendation part of a form consistent across its pop-up card views:
 * meeting cards, talk cards and recommendation-result cards. Each kind is tracked in a page-cache
 * entry holding a JSON map from child pageId to flex card key. Removing a person or unchecking a
 * recommendation type prunes the result cards so they keep only people still listed in a meeting
 * or talk card. addPer loads people from the saved card data into the child views and into the
 * matching result card. Before saving, initEntryDataBeforeSave rebuilds the three card entries of
 * the main data entity from the live child views. Each row change made in a child model is
 * followed by updateView and sendFormAction so the client shows it.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.demrecpre.DemRecPreConstants;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.MapUtils;

/**
 * Unchecked warnings are suppressed because the JSON caches are deserialized to a raw Map and then
 * used as Map<String, String>.
 */
@SuppressWarnings("unchecked")
public class DemRecPreService implements DemRecPreConstants {

    /**
     * Obtained from this module's ServiceFactory; the delete and lookup paths use it for popup
     * lookup, fold buttons and column visibility.
     */
    private static final MotionPreService MOTIONPRE_SERVICE = ServiceFactory.getService(MotionPreService.class);
    /**
     * Same service type, but obtained from the soebs ServiceFactory; only addSubEntry uses this
     * instance.
     */
    private static final MotionPreService MotionPre_Service = kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(MotionPreService.class);

    /**
     * Encodes the two checkboxes as a type code that the delete methods branch on: both checked
     * gives "3", talk only "2", meeting only "1", neither "0". Both fields must hold Boolean
     * values, because the casts unbox them.
     */
    public String getDemRecType(IFormView view) {
        boolean demrecTypeMeet = (boolean) view.getModel().getValue("demrectypemeet");
        boolean demrecTypeTalk = (boolean) view.getModel().getValue("demrectypetalk");
        if (demrecTypeMeet && demrecTypeTalk) {
            return "3";
        } else if (!demrecTypeMeet && demrecTypeTalk) {
            return "2";
        } else if (demrecTypeMeet) {
            return "1";
        }
        return "0";
    }

    @ExcludeGeneratedReport
    public void deleteDemRecPerson(final IFormView view, final Long appRemPersonId, final String demRecType, final String currentCacheFlag) {
        // The map is read from the parent's page cache because this view is a child popup, and its
        // own pageId is a key in the parent's map.
        final IPageCache pageCache = view.getParentView().getPageCache();
        String cache = pageCache.get(currentCacheFlag);
        if (HRStringUtils.isEmpty(cache)) {
            return;
        }
        final Map<String, String> cacheMap = SerializationUtils.fromJsonString(cache, Map.class);
        // 根据弹窗pageId获取结构化的追溯FieldKey
        final String flexKey = cacheMap.get(view.getPageId());
        boolean isExistSamePerson = false;
        // With both types active, a person can appear in both a meeting card and a talk card.
        // Their result row is then kept while the other card still lists them. For example,
        // deleting from a meeting card (cache_decrecm_child_view) checks the talk card with prefix
        // "t".
        if ("3".equals(demRecType)) {
            // 1.有谈话有召开民主生活会，判断必须都为空才能删除
            String needCheckCacheFlag;
            String prefixStr;
            if ("cache_decrecm_child_view".equals(currentCacheFlag)) {
                needCheckCacheFlag = "cache_decrect_child_view";
                prefixStr = "t";
            } else {
                prefixStr = "m";
                needCheckCacheFlag = "cache_decrecm_child_view";
            }
            // 检查另一弹窗中是否存在相同人员
            isExistSamePerson = checkDemRecPersonIsExist(view, appRemPersonId, needCheckCacheFlag, flexKey, prefixStr);
        }
        // 删除准备阶段民主推荐结果行
        if (!isExistSamePerson) {
            // For any type code other than "3", the result row is removed without checking the
            // other card.
            deleteDemRecPersonWithDemRecResult(view, appRemPersonId, "cache_decrecr_child_view", flexKey, "r");
        }
    }

    public void deletePersonsWhenUnselectDemRecType(final IFormView view, final String demRecType) {
        // Type "3" has no branch, so nothing is removed while both types remain checked.
        if ("0".equals(demRecType)) {
            // 1.删除上方三个弹窗中的人员
            deleteChildViewPersonEntryWithCache(view, "cache_decrecm_child_view", "mrecsubentry");
            deleteChildViewPersonEntryWithCache(view, "cache_decrect_child_view", "trecsubentry");
            deleteChildViewPersonEntryWithCache(view, "cache_decrecr_child_view", "rrecsubentry");
        } else if ("1".equals(demRecType)) {
            // 3.仅召开民主生活会
            // 3.1删除谈话弹窗中的人员
            deleteChildViewPersonEntryWithCache(view, "cache_decrect_child_view", "trecsubentry");
            // 3.2删除准备阶段民主推荐录入界面中不在召开民主生活会弹窗的人员行
            deleteRecResultPersonEntryWithDemRecType(view, "cache_decrecm_child_view", "mrecsubentry", "mappremperson");
        } else if ("2".equals(demRecType)) {
            // 4.仅谈话
            // 4.1删除召开民主生活会弹窗中的人员
            deleteChildViewPersonEntryWithCache(view, "cache_decrecm_child_view", "mrecsubentry");
            // 4.2删除准备阶段民主推荐录入界面中不在谈话弹窗的人员行
            deleteRecResultPersonEntryWithDemRecType(view, "cache_decrect_child_view", "trecsubentry", "tappremperson");
        }
    }

    /**
     * Does nothing when the cache is empty; otherwise it clears the named entry in every child
     * popup listed in the map.
     */
    public void deleteChildViewPersonEntryWithCache(final IFormView view, final String cacheKey, final String childEntryName) {
        final String cacheStr = view.getPageCache().get(cacheKey);
        if (!HRStringUtils.isEmpty(cacheStr)) {
            final Map<String, String> cacheMap = SerializationUtils.fromJsonString(cacheStr, Map.class);
            cacheMap.keySet().forEach(pageId -> {
                final IFormView childView = view.getView(pageId);
                this.deleteChildViewPersonEntry(childView, childEntryName);
            });
        }
    }

    /**
     * Does nothing if the view has no such entry. Otherwise it removes all rows, resets the fold
     * button with mode "1" and pushes the child view through its parent.
     */
    public void deleteChildViewPersonEntry(final IFormView view, final String entryName) {
        if (view.getModel().getEntryEntity(entryName) != null) {
            view.getModel().deleteEntryData(entryName);
            // 6.折叠展开按钮置灰
            MOTIONPRE_SERVICE.initEntryFold("1", entryName, view);
            view.updateView(entryName);
            view.getParentView().sendFormAction(view);
        }
    }

    @ExcludeGeneratedReport
    public void deleteRecResultPersonEntryWithDemRecType(final IFormView view, final String cacheKey, final String childEntryName, final String childAppremPersonName) {
        // 0.查询准备阶段民主推荐结果弹窗页面Id缓存信息
        // key:平铺弹窗pageId value:平铺卡片标识
        final String pageCache = view.getPageCache().get("cache_decrecr_child_view");
        // 0.查询前三个弹窗页面Id缓存信息
        // key:平铺弹窗pageId value:平铺卡片标识
        final String cacheKeyStr = view.getPageCache().get(cacheKey);
        // Both caches are needed; if either is empty, no result rows are pruned.
        if (!HRStringUtils.isEmpty(pageCache) && !HRStringUtils.isEmpty(cacheKeyStr)) {
            final Map<String, String> cacheRecResMap = SerializationUtils.fromJsonString(pageCache, Map.class);
            final Map<String, String> cacheMap = SerializationUtils.fromJsonString(cacheKeyStr, Map.class);
            // 1.循环准备阶段民主推荐结果弹窗
            cacheRecResMap.forEach((key, value) -> delHandle(view, childEntryName, childAppremPersonName, cacheMap, key, value));
        }
    }

    @ExcludeGeneratedReport
    private void delHandle(IFormView view, String childEntryName, String childAppremPersonName, Map<String, String> cacheMap, String key, String value) {
        // key is the result popup's pageId and value is its card key.
        final IFormView resView = view.getView(key);
        final AbstractFormDataModel resModel = (AbstractFormDataModel) resView.getModel();
        final DynamicObjectCollection entityEntity = resModel.getEntityEntity("rrecsubentry");
        // 1.1无民主推荐结果录入弹窗人员行数据不删除
        if (CollectionUtils.isEmpty(entityEntity)) {
            return;
        }
        // 2.找到民主推荐结果录入弹窗对应的前三个弹窗，校验人员
        final String flexKey = StringUtils.substring(value, 1);
        final String sameValueKey = cacheMap.entrySet().stream().filter(
                e -> HRStringUtils.equals(flexKey, StringUtils.substring(e.getValue(), 1)))
                .map(Map.Entry::getKey).findFirst().orElse(null);
        final IFormView childView = view.getView(sameValueKey);
        final AbstractFormDataModel childModel = (AbstractFormDataModel) childView.getModel();
        final DynamicObjectCollection childEntity = childModel.getEntityEntity(childEntryName);
        // If the paired meeting or talk card has no people, the whole result entry is cleared
        // instead of being pruned row by row.
        if (CollectionUtils.isEmpty(childEntity)) {
            resModel.deleteEntryData("rrecsubentry");
            // 3.更新折叠展开按钮
            MOTIONPRE_SERVICE.initEntryFold("1", "rrecsubentry", resView);
            resView.updateView("rrecsubentry");
            view.sendFormAction(resView);
            return;
        }
        // Collects the indexes of result rows whose rappremperson id is absent from the paired
        // card's person column. For example, result ids [5, 7, 9] against card ids [7] give
        // indexes [0, 2].
        final List<Integer> result = new ArrayList<>();
        for (int index = 0; index < entityEntity.size(); index++) {
            // 2.1民主推荐结果录入弹窗所有人员
            final Long appremPersonId = entityEntity.get(index).getLong("rappremperson.id");
            // 2.1民主推荐结果录入弹窗所有人员和召开推荐人员不存在
            if (childEntity.stream().noneMatch(entity -> appremPersonId.equals(entity.getLong(childAppremPersonName + ".id")))) {
                result.add(index);
            }
        }
        if (result.size() > 0) {
            // 2.2遍历删除
            int[] deleteRows = result.stream().filter(Objects::nonNull).mapToInt(i -> i).toArray();
            resModel.deleteEntryRows("rrecsubentry", deleteRows);
            // 5.折叠展开按钮置灰和呈报说明置灰
            MOTIONPRE_SERVICE.initEntryFold("1", "rrecsubentry", resView);
            resView.updateView("rrecsubentry");
            view.sendFormAction(resView);
        }
    }

    @ExcludeGeneratedReport
    public boolean checkDemRecPersonIsExist(final IFormView view, final Long appRemPersonId, final String cacheFlag, final String flexKey, final String prefix) {
        final IPageCache pageCache = view.getParentView().getPageCache();
        // An empty pageId returned here is treated as meaning there is no matching popup.
        final String pageIdR = MOTIONPRE_SERVICE.getDemRecPageId(pageCache, cacheFlag, flexKey, prefix);
        // 1.存在对应弹窗
        if (!"".equals(pageIdR)) {
            final IFormView resView = view.getParentView().getView(pageIdR);
            final AbstractFormDataModel meetModel = (AbstractFormDataModel) resView.getModel();
            // Entry and field names are built from the prefix; "t" gives trecsubentry and
            // tappremperson.id.
            final String entryName = prefix + "recsubentry";
            final DynamicObjectCollection entityEntity = meetModel.getEntityEntity(entryName);
            // 2.民推弹窗有人员
            if (!CollectionUtils.isEmpty(entityEntity)) {
                // 3.当前弹窗存在相同人员
                final int indexPerson = IntStream.range(0, entityEntity.size())
                        .filter(index -> appRemPersonId.equals(entityEntity.get(index).getLong(prefix + "appremperson.id")))
                        .findFirst().orElse(-1);
                // Returns true only when the popup exists, has rows and one of those rows holds
                // the person.
                return indexPerson >= 0;
            }
        }
        return false;
    }

    @ExcludeGeneratedReport
    public void deleteDemRecPersonWithDemRecResult(final IFormView view, final Long appRemPersonId, final String cacheFlag, final String flexKey, final String prefix) {
        final IPageCache pageCache = view.getParentView().getPageCache();
        // The caller passes the result cache and prefix "r", so in that call entryName is
        // rrecsubentry. Only the first row holding the person is deleted.
        final String pageIdR = MOTIONPRE_SERVICE.getDemRecPageId(pageCache, cacheFlag, flexKey, prefix);
        if (!"".equals(pageIdR)) {
            final IFormView resView = view.getParentView().getView(pageIdR);
            final AbstractFormDataModel meetModel = (AbstractFormDataModel) resView.getModel();
            final String entryName = prefix + "recsubentry";
            final DynamicObjectCollection entityEntity = meetModel.getEntityEntity(entryName);
            if (!CollectionUtils.isEmpty(entityEntity)) {
                // 2.当前弹窗存在相同人员
                final int indexPerson = IntStream.range(0, entityEntity.size())
                        .filter(index -> appRemPersonId.equals(entityEntity.get(index).getLong(prefix + "appremperson.id")))
                        .findFirst().orElse(-1);
                if (indexPerson >= 0) {
                    // 3.删除当前行并更新视图
                    meetModel.deleteEntryRow(entryName, indexPerson);
                    // 4.若清空人员，呈报说明列置为可见
                    MOTIONPRE_SERVICE.checkAndSetVisibleWithProcess(resView, "rrecsubentry", "risprocess", false);
                    // 5.折叠展开按钮置灰和呈报说明置灰
                    MOTIONPRE_SERVICE.initEntryFold("1", "rrecsubentry", resView);
                    resView.updateView(entryName);
                    view.sendFormAction(resView);
                }
            }
        }
    }

    /**
     * 主要是用于保存时封装实体内属性数据
     *
     * @param view             当前页面视图
     * @param childViewPageIdStr 子页面缓存中内容
     * @param entryKey         评鉴卡片数据包
     */
    private void initEntryData(final IFormView view, final String childViewPageIdStr, final String entryKey) {
        // The target entry is cleared first, so afterwards it holds exactly one row per cached
        // popup, or none when the cache string is empty.
        final DynamicObjectCollection entryMotionPJCard = view.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        entryMotionPJCard.clear();
        if (!HRStringUtils.isEmpty(childViewPageIdStr)) {
            final Map<String, String> mPageIdFlexMap = SerializationUtils.fromJsonString(childViewPageIdStr, Map.class);
            mPageIdFlexMap.forEach((pageIdKey, value) -> {
                final DynamicObject dataEntity = view.getView(pageIdKey).getModel().getDataEntity(true);
                final DynamicObject newRow = new DynamicObject(entryMotionPJCard.getDynamicObjectType());
                HRDynamicObjectUtils.copy(dataEntity, newRow);
                // Only a child entity with a nonzero id passes that id to newRow, together with
                // the ids of its sub-rows. A zero id leaves newRow's id as it was created.
                if (dataEntity.getLong("id") != 0) {
                    newRow.set("id", dataEntity.getLong("id"));
                    String subEntryName;
                    // The sub-entry is chosen from the card entry key. Any key other than the two
                    // named here, including soecadm_meetrecpjcard, uses mrecsubentry.
                    if ("soecadm_recrescard".equals(entryKey)) {
                        subEntryName = "rrecsubentry";
                    } else if ("soecadm_talkrecpjcard".equals(entryKey)) {
                        subEntryName = "trecsubentry";
                    } else {
                        subEntryName = "mrecsubentry";
                    }
                    final DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(subEntryName);
                    if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                        final DynamicObjectCollection newCollection = newRow.getDynamicObjectCollection(subEntryName);
                        // Sub-row ids are copied by position, so newRow's sub-entry must hold at
                        // least as many rows as the child's, in the same order.
                        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                            newCollection.get(index).set("id", dynamicObjectCollection.get(index).getLong("id"));
                        }
                    }
                }
                entryMotionPJCard.add(newRow);
            });
        }
    }

    /**
     * Rebuilds the meeting, talk and result card entries in turn, each from its own cache key.
     */
    public void initEntryDataBeforeSave(final IFormView view) {
        final String meetIdStr = view.getPageCache().get("cache_decrecm_child_view");
        initEntryData(view, meetIdStr, "soecadm_meetrecpjcard");

        final String talkIdStr = view.getPageCache().get("cache_decrect_child_view");
        initEntryData(view, talkIdStr, "soecadm_talkrecpjcard");

        final String resIdStr = view.getPageCache().get("cache_decrecr_child_view");
        initEntryData(view, resIdStr, "soecadm_recrescard");
    }

    /**
     * 主要是用于删除子页面弹窗卡片
     *
     * @param view           当前页面视图
     * @param flexName       平铺面板容器名称
     */
    public void deleteChildCard(final IFormView view, final String flexName, final String cacheStr) {
        // cacheStr is the page-cache key to read. When that entry is empty, no cards are deleted.
        final IPageCache pageCache = view.getPageCache();
        final String cacheChild = pageCache.get(cacheStr);
        if (!HRStringUtils.isEmpty(cacheChild)) {
            final Map<String, String> cacheMap = SerializationUtils.fromJsonString(cacheChild, Map.class);
            deleteAllCard(view, cacheMap, flexName);
        }
    }

    /**
     * Removes every card control whose key is a value in the map from the flex container. When the
     * map is empty, it returns before looking up the control.
     */
    public void deleteAllCard(IFormView view, Map<String, String> cacheMap, String flex) {
        if (MapUtils.isEmpty(cacheMap)) {
            return;
        }
        final Container flexPanel = (Container) view.getControl(flex);
        cacheMap.forEach((key, value) -> {
            final String[] pjKeys = {value};
            flexPanel.deleteControls(pjKeys);
        });
    }

    /**
     * For each cached child popup, the value of prefix + "motiontypemode" selects the id field:
     * position, stposition, job or cadrecategory. A mode matching none of these adds nothing.
     * pjCard names the entry of saved cards on the main data entity.
     */
    public void addPer(final IFormView view, final String pjCard, final String pageCache, final String prefix) {
        final DynamicObjectCollection pjCardEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection(pjCard);
        final String childStr = view.getPageCache().get(pageCache);
        if (StringUtils.isNotEmpty(childStr)) {
            final Map<String, String> cacheMap = SerializationUtils.fromJsonString(childStr, Map.class);
            for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
                String pageId = entry.getKey();
                final String pjCardKey = entry.getValue();
                final IFormView childView = view.getView(pageId);
                final Object motionTypeMode = childView.getModel().getValue(prefix + "motiontypemode");
                String pjId = "";
                if (MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionTypeMode)) {
                    pjId = childView.getModel().getDataEntity().getString(prefix + "position.id");
                    addSubEntry(childView, pjId, prefix + "position", pjCardEntry, prefix + "recsubentry", prefix + "appremperson", pjCardKey);
                } else if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionTypeMode)) {
                    pjId = childView.getModel().getDataEntity().getString(prefix + "stposition.id");
                    addSubEntry(childView, pjId, prefix + "stposition", pjCardEntry, prefix + "recsubentry", prefix + "appremperson", pjCardKey);
                } else if (MotionTypeEnum.MOTION_TYPE_JOB.getKey().equals(motionTypeMode)) {
                    pjId = childView.getModel().getDataEntity().getString(prefix + "job.id");
                    addSubEntry(childView, pjId, prefix + "job", pjCardEntry, prefix + "recsubentry", prefix + "appremperson", pjCardKey);
                } else if (MotionTypeEnum.MOTION_TYPE_CADRECATEGORY.getKey().equals(motionTypeMode)) {
                    pjId = childView.getModel().getDataEntity().getString(prefix + "cadrecategory.id");
                    addSubEntry(childView, pjId, prefix + "cadrecategory", pjCardEntry, prefix + "recsubentry", prefix + "appremperson", pjCardKey);
                }
            }
        }
    }

    @ExcludeGeneratedReport
    private void addSubEntry(IFormView view, String pjId, String pjName, DynamicObjectCollection pjCardEntry, String perSubEntry, String appRemPerson, String pjCardKey) {
        // Scans the saved cards for the first one whose pjName id equals pjId. The break below
        // stops after it, so only one card's people are loaded.
        for (DynamicObject object : pjCardEntry) {
            if (pjId.equals(object.getString(pjName + ".id"))) {
                final DynamicObjectCollection subEntry = object.getDynamicObjectCollection(perSubEntry);
                // Ids of the people stored on the matched card; they are the rows to recreate.
                List<Long> appIdList = subEntry.stream().map(dyn -> dyn.getLong(appRemPerson + ".id")).collect(Collectors.toList());

                final AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
                // Initialization mode is opened here and closed only after batchCreateNewEntryRow
                // has added the rows.
                model.beginInit();
                final TableValueSetter tableValueSetterM = new TableValueSetter();
                tableValueSetterM.addField(appRemPerson);
                final TableValueSetter tableValueSetterR = new TableValueSetter();
                tableValueSetterR.addField("rappremperson");

                // Finds the result popup paired with this card through pjCardKey and prefix "r",
                // along with the person ids it already holds. Those ids come back as strings,
                // which is why String.valueOf is used below.
                final String pageIdR = MotionPre_Service.getDemRecPageId(view.getParentView().getPageCache(), "cache_decrecr_child_view", pjCardKey, "r");
                final List<String> appRemPerIdList = MotionPre_Service.getAppRemPerIdList(pageIdR, "rrecsubentry", "rappremperson", view);

                // Every id goes to the child popup, but only ids the result popup lacks go to it.
                // For example, card ids [5, 7] with the result already holding "7" give the child
                // 5 and 7 and the result only 5.
                for (Long id : appIdList) {
                    tableValueSetterM.addRow(new Object[]{id});
                    if (!appRemPerIdList.contains(String.valueOf(id))) {
                        tableValueSetterR.addRow(new Object[]{id});
                    }
                }
                model.batchCreateNewEntryRow(perSubEntry, tableValueSetterM);
                model.endInit();
                view.updateView();
                view.getParentView().sendFormAction(view);

                // The result popup is filled only when a paired popup was found, again inside
                // initialization mode.
                if (HRStringUtils.isNotEmpty(pageIdR)) {
                    final IFormView resView = view.getParentView().getView(pageIdR);
                    final AbstractFormDataModel meetModel = (AbstractFormDataModel) resView.getModel();
                    meetModel.beginInit();
                    meetModel.batchCreateNewEntryRow("rrecsubentry", tableValueSetterR);
                    meetModel.endInit();
                    resView.updateView();
                    view.getParentView().sendFormAction(resView);
                }
                break;
            }
        }
    }
}
