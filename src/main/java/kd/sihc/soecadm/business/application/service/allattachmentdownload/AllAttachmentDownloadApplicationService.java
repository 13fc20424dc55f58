/*
 * Gathers the attachments filed on the activities of apprem registrations and packs them into a
 * zip that is offered through the common temp file cache. getProcessSelectParam first maps each
 * activity bill code to the apprem ids involved. getDownloadAttachments, getMultiAttachmentNums
 * and getAppRemRegAtt then choose a reader per code: bos_attachment rows through getAttachments or
 * getAttachments4Batch, or entry attachment fields through the discussion-decision and bd readers.
 * Each reader flattens its results into maps with name, relativeUrl, typeName, personName,
 * appremtype and activityDate. The zip methods group those maps into a temp folder tree, zip it,
 * save it as a URL, delete the temp files and report progress per page id.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.attachment.AttachmentServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService;
import kd.sdk.sihc.soecadm.extpoint.impl.AttachmentDownloadServiceImpl;
import kd.sihc.soecadm.business.application.external.ActivityGroupinService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Instances hold no fields of their own; every collaborator is a static field, so all instances
 * and threads share the same services and helpers.
 */
public class AllAttachmentDownloadApplicationService {
    private static final Log log = LogFactory.getLog(AllAttachmentDownloadApplicationService.class);
    /**
     * Fixed display order for getAppRemRegAtt: attachments whose entityKey matches one of these
     * codes come out in this order, and all other attachments are appended after them.
     */
    private static final List<String> activityList = ImmutableList.of("soecadm_motion", "soecadm_demrec", "soecadm_reviewfile", "soecadm_personalrep",
            "soecadm_solicitsup", "soecadm_complaintrep", "soecadm_invrecord", "soecadm_discdeci", "soecadm_pubper", "soecadm_outaudit", "soecadm_intconvo",
            "soecadm_convo", "soecadm_dispbatchoa", "soecadm_dispbatchnooa", "soecadm_waitdisp", "soecadm_announce");
    /**
     * Maps the registration's appremtype code "0", "1" or "2" to a localized label loaded through
     * ResManager. In most builders a code outside these three leaves appremtype unset;
     * generateListMapOfExtraAttachments instead stores whatever get returns, which is null for
     * such codes.
     */
    private static final ImmutableMap<String, String> IMMUTABLE_MAP = ImmutableMap.of("0", ResManager.loadKDString("任免", "AppRemRegFormService_1", "sihc-soecadm-business", new Object[0]),
            "1", ResManager.loadKDString("任", "AppRemRegFormService_11", "sihc-soecadm-business", new Object[0]), "2", ResManager.loadKDString("免", "AppRemRegFormService_12", "sihc-soecadm-business", new Object[0]));
    /**
     * The query services are looked up once, when the class loads, and reused by every call.
     */
    private static final AppRemRegQueryService APPREM_REG_QUERY_SERVICE = (AppRemRegQueryService) ServiceFactory.getService(AppRemRegQueryService.class);
    private static final AppremQureyService APPREM_QUREY_SERVICE = (AppremQureyService) ServiceFactory.getService(AppremQureyService.class);
    /**
     * These constants are compared with each extra attachment's attachmentSource to decide which
     * table generateListMapOfExtraAttachments loads it from.
     */
    public static final String BOS_ATTACHMENT = "bos_attachment";
    public static final String OUTMSGOA = "outmsgoa";
    public static final String BD_ATTACHMENT = "bd_attachment";
    private static final ActivityGroupinService activityGroupinService = (ActivityGroupinService) ServiceFactory.getService(ActivityGroupinService.class);
    /**
     * Shared helpers for the existence checks, getAttachmentFieldInfo and the extra-attachment
     * builder. bosAttachmentHelper reads bos_attachment rows filed by FInterID and FBillType;
     * bdAttachmentHelper reads the bd_attachment rows that attachment fields point to.
     */
    private static final HRBaseServiceHelper bosAttachmentHelper = new HRBaseServiceHelper("bos_attachment");
    private static final HRBaseServiceHelper bdAttachmentHelper = new HRBaseServiceHelper("bd_attachment");

    /**
     * Returns one flat list of attachment maps for the registrations, limited to activityKeys
     * unless that list is empty. Each activity code from getProcessSelectParam is first resolved
     * to its activity record, and codes with no record, no name property or an empty name are
     * skipped. Codes are visited in the LinkedHashMap order of getProcessSelectParam. Within a
     * code, bills come out of a HashMap, so their order is not fixed.
     */
    public List<Map<String, Object>> getDownloadAttachments(List<Long> appremRegIds, List<String> activityKeys) {
        // The extension point can supply, in the first list it returns, extra activity codes whose
        // files are stored in entryentity.attachmentfield instead of bos_attachment; those codes
        // are sent to generateBdAttachments below. The proxy is built with
        // AttachmentDownloadServiceImpl as its default implementation.
        HRPluginProxy<IAttachmentDownloadService> proxy = HRPlugInProxyFactory.create(new AttachmentDownloadServiceImpl(), IAttachmentDownloadService.class, "kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getSingleExtraAttachments", null);
        List<List<String>> lists = proxy.callReplaceIfPresent((plugin) -> {
            return plugin != null ? plugin.getSingleExtraAttachments() : null;
        });
        Map<String, Set<Long>> map = this.getProcessSelectParam(appremRegIds);
        List<Map<String, Object>> downloadAttachments = Lists.newArrayListWithCapacity(10);
        log.info("AllAttachmentDownloadApplicationService getDownloadAttachments param", map);
        // With no activity codes there is nothing to read, so an empty mutable list is returned.
        if (map.isEmpty()) {
            return downloadAttachments;
        }
        for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
            String key = entry.getKey();
            // An empty activityKeys means no filter; otherwise only listed codes are read. For
            // example, keys [soecadm_motion] against map codes soecadm_motion and soecadm_pubper
            // reads only the motion files.
            if (!activityKeys.isEmpty() && !activityKeys.contains(key)) {
                continue;
            }
            DynamicObject activityOther = activityGroupinService.getActivityByActivityCode(key);
            if (!Objects.isNull(activityOther) && activityOther.containsProperty("name")) {
                String typeName = activityOther.getString("name");
                if (HRStringUtils.isEmpty(typeName)) {
                    continue;
                }
                Set<Long> longs = entry.getValue();
                Map<String, List<Map<String, Object>>> attachments = Maps.newHashMapWithExpectedSize(16);
                // Pending-dispatch files are filed on dispatch batch bills, not on a
                // soecadm_waitdisp bill. The ids of batches containing these apprem ids are looked
                // up, files of either dispatch batch bill type are read, and getAttachments4Batch
                // keeps only registrations from appremRegIds.
                if ("soecadm_waitdisp".equals(key)) {
                    HRBaseServiceHelper dispBatchServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");
                    DynamicObject[] activityIds = dispBatchServiceHelper.query("id", (new QFilter("dispbatchapprem.appremid", "in", longs)).toArray());
                    attachments = this.getAttachments4Batch(key, appremRegIds, Arrays.stream(activityIds).map((activityId) -> {
                        return activityId.getLong("id");
                    }).toArray(), typeName, (new QFilter("FBillType", "=", "soecadm_dispbatchnooa")).or("FBillType", "=", "soecadm_dispbatchoa"));
                } else if ("soecadm_pubper".equals(key)) {
                    // Publicity files are filed on soecadm_pubbat batches; getPubperListMap starts
                    // from the registration ids, not from the apprem ids in longs.
                    attachments = this.getPubperListMap(appremRegIds, typeName);
                } else if ("soecadm_discdeci".equals(key)) {
                    // Discussion-decision files come from each bill's entryentity attachment
                    // field, so they are written straight into attachments instead of being
                    // returned.
                    this.generateDiscdeciAttachments(key, longs, attachments);
                } else if (!lists.isEmpty() && lists.get(0) != null && lists.get(0).contains(key)) {
                    this.generateBdAttachments(key, typeName, longs, attachments);
                } else {
                    // Every other code is treated as a bill with a perpositionentity.appremid
                    // column whose own id is the FInterID of its bos_attachment rows.
                    attachments = this.getCommonAttachments(key, typeName, longs);
                }

                // The per-bill lists are flattened here; the bill ids used as keys are dropped,
                // and only the maps are kept.
                for (List<Map<String, Object>> maps : attachments.values()) {
                    downloadAttachments.addAll(maps);
                }
            }
        }

        return downloadAttachments;
    }

    /**
     * Downloads the attachments of many registrations as one zip and returns its cache URL, or ""
     * for empty input or when packing fails. type picks the folder layout: 1 gives one folder per
     * person key, 2 one folder per typeName, 3 person folders holding typeName subfolders, 4
     * typeName folders holding person subfolders. Any other type writes no files, and the archive
     * is empty. pageId keys the progress counter that is written while files are copied.
     */
    public String multiGroupByActivityByDownLoadAttachments(List<Map<String, Object>> downloadAttachments, int type, String pageId) throws IOException {
        if (downloadAttachments.isEmpty()) {
            return "";
        }
        // A fresh temp directory is created for each call and removed in the finally block,
        // whether or not packing succeeds.
        Path baseDir = Files.createTempDirectory("multi-file-zipper");
        Map<String, List<Map<String, Object>>> groupedMap;
        if (type == 1) {
            // The person key joins personName, appremtype and activityDate with underscores. A
            // missing value prints as null; for example, an entry without appremtype gives a
            // folder named like name_null_yyyyMMdd.
            groupedMap = downloadAttachments.stream().collect(Collectors.groupingBy((dMap) -> {
                return dMap.get("personName") + "_" + dMap.get("appremtype") + "_" + dMap.get("activityDate");
            }));
            // The counter starts at 1 and is shared by every file of this call, so the progress
            // value keeps rising across all folders.
            AtomicInteger num = new AtomicInteger(1);
            this.putFileIntoFloder(baseDir, groupedMap, num, pageId);
        } else if (type == 2) {
            // Collectors.groupingBy rejects a null key, so every map must carry typeName for
            // layouts 2, 3 and 4.
            groupedMap = (Map) downloadAttachments.stream().collect(Collectors.groupingBy((dMap) -> {
                return dMap.get("typeName");
            }));
            AtomicInteger num = new AtomicInteger(1);
            this.putFileIntoFloder(baseDir, groupedMap, num, pageId);
        } else if (type == 3) {
            groupedMap = downloadAttachments.stream().collect(Collectors.groupingBy((dMap) -> {
                return dMap.get("personName") + "_" + dMap.get("appremtype") + "_" + dMap.get("activityDate");
            }));
            AtomicInteger num = new AtomicInteger(1);
            // Layout 3 splits each person group again by typeName and writes it under the person
            // folder, giving paths such as personKey/typeName/file.pdf.
            for (Map.Entry<String, List<Map<String, Object>>> listEntry : groupedMap.entrySet()) {
                Map<String, List<Map<String, Object>>> collect = (Map) listEntry.getValue().stream().collect(Collectors.groupingBy((dMap) -> {
                    return dMap.get("typeName");
                }));
                this.putFileIntoFloder(baseDir, listEntry.getKey(), collect, num, pageId);
            }
        } else if (type == 4) {
            groupedMap = (Map) downloadAttachments.stream().collect(Collectors.groupingBy((dMap) -> {
                return dMap.get("typeName");
            }));
            AtomicInteger num = new AtomicInteger(1);
            // Layout 4 is the mirror of layout 3 and gives paths such as
            // typeName/personKey/file.pdf.
            for (Map.Entry<String, List<Map<String, Object>>> listEntry : groupedMap.entrySet()) {
                Map<String, List<Map<String, Object>>> collect = listEntry.getValue().stream().collect(Collectors.groupingBy((dMap) -> {
                    return dMap.get("personName") + "_" + dMap.get("appremtype") + "_" + dMap.get("activityDate");
                }));
                this.putFileIntoFloder(baseDir, listEntry.getKey(), collect, num, pageId);
            }
        }

        InputStream compressedStream = null;

        Path zipFile = null;
        try {
            // packFolders writes the tree to a separate temp zip. That zip is streamed into the
            // common temp file cache under a name built from a localized pattern and today's date
            // with its dashes removed, which gives yyyyMMdd. 180 is the expiry argument passed to
            // saveAsUrl.
            zipFile = this.packFolders(baseDir);
            compressedStream = Files.newInputStream(zipFile);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            return cache.saveAsUrl(String.format(ResManager.loadKDString("任免活动附件_%s.zip", "AllAttachmentDownloadApplicationService_1", "sihc-soecadm-business", new Object[0]), LocalDate.now().toString().replaceAll("-", "")), compressedStream, 180);
        } catch (IOException ioException) {
            // Any IOException while packing or saving is logged and turned into "", so callers see
            // the same value for failure as for empty input.
            log.error("multiGroupByActivityByDownLoadAttachments has error1 ", ioException);
            return "";
        } finally {
            // Cleanup runs after both success and failure. The stream is closed before the zip is
            // deleted, and an error here is only logged, so it cannot replace the URL already
            // returned.
            try {
                if (compressedStream != null) {
                    compressedStream.close();
                }

                this.deleteDirectories(baseDir);
                if (zipFile != null) {
                    Files.deleteIfExists(zipFile);
                }
            } catch (IOException ioException) {
                log.error("multiGroupByActivityByDownLoadAttachments has error2 ", ioException);
            }
        }
    }

    /**
     * Counts the attachments the multi download would include by walking the same codes and
     * branches as getDownloadAttachments; with no codes it returns 0. It differs in two ways: the
     * activity name comes from getActivityNameByActivityCode first, with the activity record as
     * fallback, and discussion-decision maps are built inline with fewer fields. Only the total
     * size is returned.
     */
    public Integer getMultiAttachmentNums(List<Long> appremRegIds, List<String> activityKeys) {
        HRPluginProxy<IAttachmentDownloadService> proxy = HRPlugInProxyFactory.create(new AttachmentDownloadServiceImpl(), IAttachmentDownloadService.class, "kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getSingleExtraAttachments", null);
        List<List<String>> lists = proxy.callReplaceIfPresent((plugin) -> {
            return plugin != null ? plugin.getSingleExtraAttachments() : null;
        });
        Map<String, Set<Long>> map = this.getProcessSelectParam(appremRegIds);
        List<Map<String, Object>> downloadAttachments = Lists.newArrayListWithCapacity(10);
        log.info("AllAttachmentDownloadApplicationService getDownloadAttachments param", map);
        if (map.isEmpty()) {
            return 0;
        }
        for (Map.Entry<String, Set<Long>> entry : map.entrySet()) {
            String key = entry.getKey();
            if (!activityKeys.isEmpty() && !activityKeys.contains(key)) {
                continue;
            }

            // The name lookup falls back from the name service to the activity record. A code
            // still without a name is skipped and adds nothing to the count.
            String typeName = activityGroupinService.getActivityNameByActivityCode(key);
            if (HRStringUtils.isEmpty(typeName)) {
                DynamicObject activityOther = activityGroupinService.getActivityByActivityCode(key);
                if (Objects.isNull(activityOther) || !activityOther.containsProperty("name")) {
                    continue;
                }
                typeName = activityOther.getString("name");
            }

            if (HRStringUtils.isEmpty(typeName)) {
                continue;
            }

            Set<Long> longs = entry.getValue();
            Map<String, List<Map<String, Object>>> attachments = Maps.newHashMapWithExpectedSize(16);
            if ("soecadm_waitdisp".equals(key)) {
                HRBaseServiceHelper dispBatchServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");
                DynamicObject[] activityIds = dispBatchServiceHelper.query("id", (new QFilter("dispbatchapprem.appremid", "in", longs)).toArray());
                attachments = this.getAttachments4Batch(key, appremRegIds, Arrays.stream(activityIds).map((activityId) -> {
                    return activityId.getLong("id");
                }).toArray(), typeName, (new QFilter("FBillType", "=", "soecadm_dispbatchnooa")).or("FBillType", "=", "soecadm_dispbatchoa"));
            } else if ("soecadm_pubper".equals(key)) {
                attachments = this.getPubperListMap(appremRegIds, typeName);
            } else if ("soecadm_discdeci".equals(key)) {
                HRBaseServiceHelper discdeciServiceHelper = new HRBaseServiceHelper(key);
                // Each discussion-decision bill that lists these apprem ids is read with its
                // attachment field rows and its registration id.
                DynamicObject[] discdeciActivityIds = discdeciServiceHelper.query("id,entryentity.attachmentfield,appremregid", (new QFilter("perpositionentity.appremid", "in", longs)).toArray());
                List<Long> appremregids = Arrays.stream(discdeciActivityIds).map((discdeciActivity) -> {
                    return discdeciActivity.getLong("appremregid");
                }).collect(Collectors.toList());
                DynamicObject[] appremRegInfos = APPREM_REG_QUERY_SERVICE.getAppremRegInfos(appremregids);
                // Registrations are grouped by person name, and every registration in a group of
                // two or more is marked so that its person key gets a distinguishing suffix.
                // Groups here count registrations, so two registrations of the same person are
                // marked too.
                List<DynamicObject> sameNameColl = Arrays.stream(appremRegInfos).collect(Collectors.groupingBy((regInfo) -> {
                    return regInfo.getString("appremper.name");
                })).values().stream().filter((group) -> {
                    return group.size() > 1;
                }).flatMap(Collection::stream).collect(Collectors.toList());
                // When the platform stores encrypted paths, each stored url is resolved to its
                // real path before use.
                boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();

                for (DynamicObject dynamicObject : discdeciActivityIds) {
                    long discdeciId = dynamicObject.getLong("id");
                    long appremregid = dynamicObject.getLong("appremregid");
                    List<Map<String, Object>> attachmentLists = Lists.newArrayListWithCapacity(10);
                    DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");

                    for (DynamicObject object : entryentity) {
                        DynamicObjectCollection attachmentFields = object.getDynamicObjectCollection("attachmentfield");

                        for (DynamicObject attachmentField : attachmentFields) {
                            DynamicObject fbasedataid = attachmentField.getDynamicObject("fbasedataid");
                            Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(16);
                            String realPathOriginal = fbasedataid.getString("url");
                            if (encrptyPath) {
                                realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
                            }

                            String name = fbasedataid.getLocaleString("name").getLocaleValue();
                            attachmentMap.put("relativeUrl", realPathOriginal);
                            attachmentMap.put("name", name);
                            attachmentMap.put("typeName", ResManager.loadKDString("讨论决定", "DiscDeciBaseEdit_1", "sihc-soecadm-business", new Object[0]));
                            // The registration is found by id among the queried infos; get()
                            // requires that an info exists for every appremregid.
                            DynamicObject appremRegInfo = Arrays.stream(appremRegInfos).filter((apprem) -> {
                                return apprem.getLong("id") == appremregid;
                            }).findFirst().get();
                            String number;
                            // A marked registration gets personName plus the person number, or,
                            // when the number is blank, plus the last four digits of the
                            // registration id; for example, id 1234567890 appends 7890. An
                            // unmarked registration uses the name alone.
                            if (sameNameColl.contains(appremRegInfo)) {
                                number = appremRegInfo.getString("appremper.number");
                                if (HRStringUtils.isBlank(number)) {
                                    String apprempersonId = String.valueOf(appremRegInfo.getLong("id"));
                                    String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                                    attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + formatNumber);
                                } else {
                                    attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + number);
                                }
                            } else {
                                attachmentMap.put("personName", appremRegInfo.getString("appremper.name"));
                            }

                            number = appremRegInfo.getString("appremtype");
                            if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                                attachmentMap.put("appremtype", IMMUTABLE_MAP.get(number));
                            }

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                            // The activity date is the registration createtime formatted as an
                            // eight-digit yyyyMMdd day, so all files of one registration share it.
                            String createtime = dateFormat.format(appremRegInfo.getDate("createtime"));
                            attachmentMap.put("activityDate", createtime);
                            attachmentLists.add(attachmentMap);
                        }
                    }

                    // Maps are stored under the discussion-decision bill id, so the flattening
                    // below treats them like the files of any other bill.
                    attachments.put(String.valueOf(discdeciId), attachmentLists);
                }
            } else if (!lists.isEmpty() && lists.get(0) != null && lists.get(0).contains(key)) {
                this.generateBdAttachments(key, typeName, longs, attachments);
            } else {
                attachments = this.getCommonAttachments(key, typeName, longs);
            }

            for (List<Map<String, Object>> maps : attachments.values()) {
                downloadAttachments.addAll(maps);
            }
        }

        if (downloadAttachments.isEmpty()) {
            return 0;
        }

        return downloadAttachments.size();
    }

    /**
     * Zips attachments, usually those of one registration, and returns the cache URL, or "" for
     * empty input or failure. type 1 writes all files flat into the root, 2 groups them by
     * typeName, and 3 groups them by typeName_personName_appremtype_activityDate; any other value
     * gives an empty archive. The zip name is taken from the first map only.
     */
    public String singleGroupByAttachments(List<Map<String, Object>> downloadAttachments, int type, String pageId) throws IOException {
        if (downloadAttachments.isEmpty()) {
            return "";
        }
        Path baseDir = Files.createTempDirectory("single-file-zipper");
        Map<String, List<Map<String, Object>>> groupedMap;
        if (type == 1) {
            AtomicInteger num = new AtomicInteger(1);
            // In the flat layout, files with the same name in the root get _1, _2 suffixes from
            // classifyAndSaveFile.
            this.singlePutFileIntoFloder(baseDir, downloadAttachments, num, pageId);
        } else if (type == 2) {
            groupedMap = (Map) downloadAttachments.stream().collect(Collectors.groupingBy((attachment) -> {
                return attachment.get("typeName");
            }));
            AtomicInteger num = new AtomicInteger(1);
            this.putFileIntoFloder(baseDir, groupedMap, num, pageId);
        } else if (type == 3) {
            groupedMap = downloadAttachments.stream().collect(Collectors.groupingBy((attachment) -> {
                return attachment.get("typeName") + "_" + attachment.get("personName") + "_" + attachment.get("appremtype") + "_" + attachment.get("activityDate");
            }));
            AtomicInteger num = new AtomicInteger(1);
            this.putFileIntoFloder(baseDir, groupedMap, num, pageId);
        }

        InputStream compressedStream = null;

        Path zipFile = null;
        try {
            zipFile = this.packFolders(baseDir);
            compressedStream = Files.newInputStream(zipFile);
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The zip name uses only the first attachment: personName A, appremtype label L and
            // date D give A_L_D.zip through the localized %s_%s_%s.zip pattern, and a missing
            // value is formatted as null.
            Map<String, Object> dMap = downloadAttachments.get(0);
            String personName = (String) dMap.get("personName");
            String appremType = (String) dMap.get("appremtype");
            String date = (String) dMap.get("activityDate");
            return cache.saveAsUrl(String.format(ResManager.loadKDString("%s_%s_%s.zip", "AllAttachmentDownloadApplicationService_2", "sihc-soecadm-business", new Object[0]), personName, appremType, date), compressedStream, 180);
        } catch (IOException ioException) {
            log.error("singleGroupByAttachments has error ", ioException);
            return "";
        } finally {
            try {
                if (compressedStream != null) {
                    compressedStream.close();
                }

                this.deleteDirectories(baseDir);
                if (zipFile != null) {
                    Files.deleteIfExists(zipFile);
                }
            } catch (IOException ioException) {
                log.error("singleGroupByAttachments has error ", ioException);
            }
        }
    }

    /**
     * Lists the attachments of one registration for display, ordered by activityList. When
     * isAppRemRec is true only completed activities contribute; otherwise every activity does.
     * Files come from three sources: bos_attachment rows filed on the activity bills (on their
     * batches for publicity), discussion-decision attachment fields, and the attachment fields of
     * codes named by the extension plugin.
     */
    public List<Map<String, Object>> getAppRemRegAtt(Long appRemRegId, boolean isAppRemRec) {
        HRPluginProxy<IAttachmentDownloadService> proxy = HRPlugInProxyFactory.create(new AttachmentDownloadServiceImpl(), IAttachmentDownloadService.class, "kd.sdk.sihc.soecadm.extpoint.IAttachmentDownloadService#getSingleExtraAttachments", null);
        List<List<String>> lists = proxy.callReplaceIfPresent((plugin) -> {
            return plugin != null ? plugin.getSingleExtraAttachments() : null;
        });
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(10);
        List<String> activityIdList = Lists.newArrayListWithCapacity(10);
        Map<String, String> activityIdNameMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Set<Long>> processSelectParam = this.getProcessSelectParam(ImmutableList.of(appRemRegId));
        Set<String> activityKeySet = processSelectParam.keySet();

        for (String activityKey : activityKeySet) {
            String selectFields;
            HRBaseServiceHelper activityHelper;
            QFilter qFilter;
            // Pending dispatch is read from the dispatch batches that contain this registration,
            // using each batch's dispbillstatus as its status. Every other code is its own bill
            // with activitystatus.
            if ("soecadm_waitdisp".equals(activityKey)) {
                activityHelper = new HRBaseServiceHelper("soecadm_dispbatch");
                // This filter matches the registration id directly in dispbatchapprem, unlike
                // getDownloadAttachments, which matches apprem ids.
                qFilter = new QFilter("dispbatchapprem.appremregid", "=", appRemRegId);
                selectFields = "dispbillstatus";
            } else {
                activityHelper = HRBaseServiceHelper.create(activityKey);
                qFilter = new QFilter("appremregid", "=", appRemRegId);
                selectFields = "activitystatus";
            }

            DynamicObject[] activityDys = activityHelper.query(selectFields, new QFilter[]{qFilter});
            HRBaseServiceHelper pubBatHelper = new HRBaseServiceHelper("soecadm_pubbat");
            Map<String, String> pubPerPubBatIdMap = new HashMap<>(16);
            // Publicity files are filed on the soecadm_pubbat batch, so each pubper id is mapped
            // to the id of a batch whose per_entity lists it. Later the batch id, not the pubper
            // id, is the FInterID searched.
            if ("soecadm_pubper".equals(activityKey)) {
                DynamicObject[] pubBats = pubBatHelper.query("per_entity.pubperid", (new QFilter("per_entity.pubperid", "in", Arrays.stream(activityDys).map((dynamicObject) -> {
                    return dynamicObject.getLong("id");
                }).collect(Collectors.toList()))).toArray());
                List<Long> pubPerIdList = Arrays.stream(activityDys).map((activityDy) -> {
                    return activityDy.getLong("id");
                }).collect(Collectors.toList());

                for (DynamicObject pubBat : pubBats) {
                    DynamicObjectCollection perEntrys = pubBat.getDynamicObjectCollection("per_entity");
                    // For each batch, findAny takes one matching per_entity row, so a batch that
                    // lists several of these pubper ids records only one of them.
                    Optional<DynamicObject> pubPerOptional = perEntrys.stream().filter((perEntry) -> {
                        return pubPerIdList.contains(perEntry.getLong("pubperid"));
                    }).findAny();
                    if (pubPerOptional.isPresent()) {
                        pubPerPubBatIdMap.put(pubPerOptional.get().getString("pubperid"), pubBat.getString("id"));
                    }
                }
            }

            for (DynamicObject activityDy : activityDys) {
                String activityStatus = activityDy.getString(selectFields);
                boolean uncompleted;
                // A dispatch batch counts as completed only in status D or F; any other bill
                // counts as uncompleted only when its activitystatus is "0".
                if ("soecadm_waitdisp".equals(activityKey)) {
                    uncompleted = !"D".equals(activityStatus) && !"F".equals(activityStatus);
                } else {
                    uncompleted = "0".equals(activityStatus);
                }

                // Every bill is kept unless isAppRemRec asks for completed activities only.
                // activityIdNameMap records which code each kept bill id came from, so
                // getActivityAttMap can show its activity name.
                if (!isAppRemRec || !uncompleted) {
                    if ("soecadm_pubper".equals(activityKey)) {
                        String pubBatId = pubPerPubBatIdMap.get(activityDy.getString("id"));
                        activityIdNameMap.put(pubBatId, activityKey);
                        activityIdList.add(pubBatId);
                    } else {
                        activityIdNameMap.put(activityDy.getString("id"), activityKey);
                        activityIdList.add(activityDy.getString("id"));
                    }
                }
            }
        }

        DynamicObject appRemRegInfo = APPREM_REG_QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
        if (ObjectUtils.isNotEmpty(activityIdList)) {
            HRBaseServiceHelper attHelper = new HRBaseServiceHelper("bos_attachment");
            // All kept bill ids are searched in a single query by FInterID with no FBillType
            // filter, so activityIdNameMap is the only link back to the activity code.
            DynamicObject[] attDys = attHelper.query("finterid, fattachmentname, ffileid, fcreatetime, fbilltype, fattachmentpanel", new QFilter[]{new QFilter("FInterID", "in", activityIdList)});
            Arrays.stream(attDys).forEach((attDy) -> {
                result.add(this.getActivityAttMap(attDy, appRemRegInfo, activityIdNameMap));
            });
        }

        // Discussion-decision bills of this registration add their attachment field files,
        // filtered by the same completion rule.
        if (activityKeySet.contains("soecadm_discdeci")) {
            HRBaseServiceHelper helper = HRBaseServiceHelper.create("soecadm_discdeci");
            DynamicObject[] discdeciDys = helper.query("entryentity.attachmentfield, activitystatus", new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
            if (ObjectUtils.isNotEmpty(discdeciDys)) {
                for (DynamicObject discdeciDy : discdeciDys) {
                    if (!isAppRemRec || !"0".equals(discdeciDy.getString("activitystatus"))) {
                        DynamicObjectCollection entryentity = discdeciDy.getDynamicObjectCollection("entryentity");

                        for (DynamicObject object : entryentity) {
                            DynamicObjectCollection attachmentFields = object.getDynamicObjectCollection("attachmentfield");
                            attachmentFields.forEach((attachmentField) -> {
                                result.add(this.getDiscdeciAttMap(attachmentField, appRemRegInfo, discdeciDy));
                            });
                        }
                    }
                }
            }
        }

        // Codes named in the plugin's first list are read like discussion decisions, but only when
        // the registration actually has that activity.
        if (!lists.isEmpty() && lists.get(0) != null) {
            List<String> strings = lists.get(0);

            for (String key : strings) {
                if (activityKeySet.contains(key)) {
                    HRBaseServiceHelper helper = HRBaseServiceHelper.create(key);
                    DynamicObject[] discdeciDys = helper.query("entryentity.attachmentfield, activitystatus", new QFilter[]{new QFilter("appremregid", "=", appRemRegId)});
                    if (ObjectUtils.isNotEmpty(discdeciDys)) {
                        for (DynamicObject discdeciDy : discdeciDys) {
                            if (!isAppRemRec || !"0".equals(discdeciDy.getString("activitystatus"))) {
                                DynamicObjectCollection entryentity = discdeciDy.getDynamicObjectCollection("entryentity");

                                for (DynamicObject object : entryentity) {
                                    DynamicObjectCollection attachmentFields = object.getDynamicObjectCollection("attachmentfield");
                                    attachmentFields.forEach((attachmentField) -> {
                                        result.add(this.getBdAttachmentAttMap(attachmentField, appRemRegInfo, discdeciDy, key));
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }

        List<Map<String, Object>> orderedResult = new ArrayList<>();

        // Attachments come out code by code in activityList order, for example motion files before
        // review-file files, and keep their source order within each code.
        for (String key : activityList) {
            List<Map<String, Object>> entityAttList = result.stream().filter((map) -> {
                return key.equals(map.get("entityKey"));
            }).collect(Collectors.toList());
            if (ObjectUtils.isNotEmpty(entityAttList)) {
                orderedResult.addAll(entityAttList);
            }
        }

        // Entries whose entityKey is outside activityList, or that have none, go last. They pass
        // through a Set, so their order is not fixed and equal maps appear only once.
        Set<Map<String, Object>> entityAttList = result.stream().filter((map) -> {
            return !activityList.contains(map.get("entityKey"));
        }).collect(Collectors.toSet());
        if (ObjectUtils.isNotEmpty(entityAttList)) {
            orderedResult.addAll(entityAttList);
        }

        return orderedResult;
    }

    /**
     * Maps each activity bill code these registrations went through to the apprem ids involved, as
     * a LinkedHashMap in the order codes are first met. Registrations are turned into their apprem
     * records. The business-entity rows of those apprems name an activity, and that activity's
     * bizobj.number is the code. Activities that are missing, lack bizobj or have an empty number
     * are skipped, and empty input gives an empty map.
     */
    public Map<String, Set<Long>> getProcessSelectParam(List<Long> appremRegIds) {
        Map<String, Set<Long>> result = Maps.newLinkedHashMap();
        if (appremRegIds.isEmpty()) {
            return result;
        }
        DynamicObject[] appremIds = APPREM_QUREY_SERVICE.getAppRemIdsByAppremRegId(appremRegIds);
        List<Long> collect = Arrays.stream(appremIds).map((apprem) -> {
            return apprem.getLong("id");
        }).collect(Collectors.toList());
        DynamicObjectCollection bizEntities = activityGroupinService.getBizEntity(collect);
        Set<Long> ids = Sets.newHashSetWithExpectedSize(10);

        for (DynamicObject bizEntity : bizEntities) {
            // bizbillid on the business-entity row is the apprem id this activity belongs to.
            long appremId = bizEntity.getLong("bizbillid");
            ids.add(appremId);
            long actityId = bizEntity.getLong("entryentity.activity");
            DynamicObject activityOther = activityGroupinService.getActivityByActivityId(actityId);
            if (!Objects.isNull(activityOther) && activityOther.containsProperty("bizobj")) {
                String code = activityOther.getString("bizobj.number");
                if (HRStringUtils.isEmpty(code)) {
                    continue;
                }
                if (!result.containsKey(code)) {
                    result.put(code, ids);
                    continue;
                }
                result.get(code).add(appremId);
            }
        }

        // Registrations with motionmanage "1" also get soecadm_motion and soecadm_demrec. Both
        // codes map to one set holding the apprem ids of those registrations, and this replaces
        // any set those codes already had.
        List<DynamicObject> appRemRegList = CommonRepository.selectByIdList(appremRegIds, "soecadm_appremreg");
        List<Long> preAppRemRegIdList = appRemRegList.stream().filter((appRemReg) -> {
            return "1".equals(appRemReg.getString("motionmanage"));
        }).map((appRemReg) -> {
            return appRemReg.getLong("id");
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(preAppRemRegIdList)) {
            return result;
        }
        QFilter qFilter = new QFilter("appremregid", "in", preAppRemRegIdList);
        List<DynamicObject> appRemList = CommonRepository.selectByFilter(qFilter.toArray(), "soecadm_apprem");
        if (CollectionUtils.isEmpty(preAppRemRegIdList)) {
            return result;
        }
        Set<Long> appRemIdList = appRemList.stream().map((appRem) -> {
            return appRem.getLong("id");
        }).collect(Collectors.toSet());
        result.put("soecadm_motion", appRemIdList);
        result.put("soecadm_demrec", appRemIdList);
        return result;
    }

    /**
     * Returns the distinct activity codes found the same way as getProcessSelectParam, without
     * ids. A HashSet holds them, so the order of the list is not fixed. If any registration has
     * motionmanage "1", soecadm_motion and soecadm_demrec are added.
     */
    public List<String> getProcessSelectActivityList(List<Long> appremRegIds) {
        Set<String> activityList = Sets.newHashSetWithExpectedSize(10);
        if (appremRegIds.isEmpty()) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        DynamicObject[] appremIds = APPREM_QUREY_SERVICE.getAppRemIdsByAppremRegId(appremRegIds);
        List<Long> collect = Arrays.stream(appremIds).map((apprem) -> {
            return apprem.getLong("id");
        }).collect(Collectors.toList());
        DynamicObjectCollection bizEntities = activityGroupinService.getBizEntity(collect);

        for (DynamicObject bizEntity : bizEntities) {
            long actityId = bizEntity.getLong("entryentity.activity");
            DynamicObject activityOther = activityGroupinService.getActivityByActivityId(actityId);
            if (!Objects.isNull(activityOther) && activityOther.containsProperty("bizobj")) {
                String code = activityOther.getString("bizobj.number");
                if (HRStringUtils.isEmpty(code)) {
                    continue;
                }
                activityList.add(code);
            }
        }

        List<DynamicObject> appRemRegList = CommonRepository.selectByIdList(appremRegIds, "soecadm_appremreg");
        boolean isMotionManage = appRemRegList.stream().anyMatch((appRemReg) -> {
            return "1".equals(appRemReg.getString("motionmanage"));
        });
        if (isMotionManage) {
            activityList.add("soecadm_motion");
            activityList.add("soecadm_demrec");
        }

        return new ArrayList<>(activityList);
    }

    /**
     * Returns true when a bos_attachment row with this id exists; bd_attachment is not checked
     * here.
     */
    public boolean attachmentIsExists(Long attId) {
        return bosAttachmentHelper.isExists(attId);
    }

    /**
     * Keeps the input ids found in either bos_attachment or bd_attachment, in input order, and
     * duplicates in the input stay duplicated. For example, input [5, 9, 5] with 5 present only in
     * bd_attachment gives [5, 5]. The same id filter is used for both tables.
     */
    public List<Long> getExistsAttIdList(List<Long> attIdList) {
        List<Long> existAttIdList = new ArrayList<>(attIdList.size());
        QFilter qFilter = new QFilter("id", "in", attIdList);
        DynamicObject[] bosAttDys = bosAttachmentHelper.query(new QFilter[]{qFilter});
        List<Long> bosAttIdList = Arrays.stream(bosAttDys).map((obj) -> {
            return obj.getLong("id");
        }).collect(Collectors.toList());
        DynamicObject[] bdAttDys = bdAttachmentHelper.query(new QFilter[]{qFilter});
        List<Long> bdAttIdList = Arrays.stream(bdAttDys).map((obj) -> {
            return obj.getLong("id");
        }).collect(Collectors.toList());
        existAttIdList.addAll(attIdList.stream().filter((aLong) -> {
            return bosAttIdList.contains(aLong) || bdAttIdList.contains(aLong);
        }).collect(Collectors.toList()));
        return existAttIdList;
    }

    /**
     * Builds the map for one bd_attachment row, including preview and full URLs derived from its
     * path; when encrypted paths are on, the real path is resolved first. status is always
     * success, and the row is loaded by id, so it must exist.
     */
    public Map<String, Object> getAttachmentFieldInfo(Long attId) {
        Map<String, Object> attMap = new HashMap<>(16);
        DynamicObject bdAttachment = bdAttachmentHelper.loadSingle(attId);
        boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();
        String url = bdAttachment.getString("url");
        String realPathOriginal = url;
        if (encrptyPath) {
            realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);
        }

        attMap.put("attPkId", attId);
        attMap.put("previewurl", UrlService.getAttachmentPreviewUrl(realPathOriginal));
        attMap.put("fileSource", bdAttachment.getString("filesource"));
        attMap.put("relativeUrl", realPathOriginal);
        attMap.put("type", bdAttachment.getString("type"));
        attMap.put("url", UrlService.getAttachmentFullUrl(realPathOriginal));
        attMap.put("uid", bdAttachment.getString("uid"));
        attMap.put("size", bdAttachment.getLong("size"));
        attMap.put("name", bdAttachment.getString("name"));
        attMap.put("status", "success");
        return attMap;
    }

    /**
     * Returns the platform helper's list unchanged; logging the first entry and the encryption
     * flag does not affect the result.
     */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
        if (ObjectUtils.isNotEmpty(attachments)) {
            log.info("AllAttachmentDownloadApplicationService.getAttachments.attachments->{}", attachments.get(0));
        }

        boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();
        log.info("AllAttachmentDownloadApplicationService.getAttachments.encrptyPath->{}", encrptyPath);
        return attachments;
    }

    /**
     * Finds the bills of form key that list any of the apprem ids in perpositionentity, then reads
     * their bos_attachment rows through getAttachments with FBillType equal to key.
     */
    private Map<String, List<Map<String, Object>>> getCommonAttachments(String key, String typeName, Set<Long> longs) {
        HRBaseServiceHelper appremServiceHelper = new HRBaseServiceHelper(key);
        DynamicObject[] activityIds = appremServiceHelper.query("id", (new QFilter("perpositionentity.appremid", "in", longs)).toArray());
        Map<String, List<Map<String, Object>>> attachments = this.getAttachments(key, Arrays.stream(activityIds).map((activityId) -> {
            return activityId.getLong("id");
        }).toArray(), typeName, (QFilter) null);
        return attachments;
    }

    /**
     * Fills attachments in place with one list per discussion-decision bill id, built from that
     * bill's attachment field rows. Same-name marking counts registrations per name across all
     * bills found, so it separates people within one download.
     */
    private void generateDiscdeciAttachments(String key, Set<Long> longs, Map<String, List<Map<String, Object>>> attachments) {
        HRBaseServiceHelper discdeciServiceHelper = new HRBaseServiceHelper(key);
        DynamicObject[] discdeciActivityIds = discdeciServiceHelper.query("id,entryentity.attachmentfield,appremregid", (new QFilter("perpositionentity.appremid", "in", longs)).toArray());
        List<Long> appremregids = Arrays.stream(discdeciActivityIds).map((discdeciActivity) -> {
            return discdeciActivity.getLong("appremregid");
        }).collect(Collectors.toList());
        DynamicObject[] appremRegInfos = APPREM_REG_QUERY_SERVICE.getAppremRegInfos(appremregids);
        List<DynamicObject> sameNameColl = Arrays.stream(appremRegInfos).collect(Collectors.groupingBy((entry) -> {
            return entry.getString("appremper.name");
        })).values().stream().filter((maps) -> {
            return maps.size() > 1;
        }).flatMap(Collection::stream).collect(Collectors.toList());

        for (DynamicObject dynamicObject : discdeciActivityIds) {
            long discdeciId = dynamicObject.getLong("id");
            long appremregId = dynamicObject.getLong("appremregid");
            List<Map<String, Object>> attachmentLists = Lists.newArrayListWithCapacity(10);
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            this.getDiscdecAttachments(appremRegInfos, sameNameColl, appremregId, attachmentLists, entryentity);
            attachments.put(String.valueOf(discdeciId), attachmentLists);
        }

    }

    /**
     * Adds one map per attachment field row of each entry. Besides the display fields, it stores
     * attPkId, appremtypeenum, createtime, appremregid and FBillType soecadm_discdeci, which tie
     * the map back to its registration and bill type. typeName is a fixed localized label, not the
     * activity name.
     */
    private void getDiscdecAttachments(DynamicObject[] appremRegInfos, List<DynamicObject> sameNameColl, long appremregId, List<Map<String, Object>> attachmentLists, DynamicObjectCollection entryentity) {
        boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();

        for (DynamicObject object : entryentity) {
            DynamicObjectCollection attachmentFields = object.getDynamicObjectCollection("attachmentfield");

            for (DynamicObject attachmentField : attachmentFields) {
                DynamicObject fbasedataid = attachmentField.getDynamicObject("fbasedataid");
                Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(16);
                String realPathOriginal = fbasedataid.getString("url");
                if (encrptyPath) {
                    realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
                }

                String name = fbasedataid.getLocaleString("name").getLocaleValue();
                attachmentMap.put("relativeUrl", realPathOriginal);
                attachmentMap.put("name", name);
                attachmentMap.put("attPkId", fbasedataid.getPkValue());
                attachmentMap.put("typeName", ResManager.loadKDString("讨论决定", "DiscDeciBaseEdit_1", "sihc-soecadm-business", new Object[0]));
                DynamicObject appremRegInfo = Arrays.stream(appremRegInfos).filter((apprem) -> {
                    return apprem.getLong("id") == appremregId;
                }).findFirst().get();
                String number;
                // The suffix rule is the same as elsewhere: the person number, or the last four
                // digits of the registration id when the number is blank.
                if (sameNameColl.contains(appremRegInfo)) {
                    number = appremRegInfo.getString("appremper.number");
                    if (HRStringUtils.isBlank(number)) {
                        String apprempersonId = String.valueOf(appremRegInfo.getLong("id"));
                        String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                        attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + formatNumber);
                    } else {
                        attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + number);
                    }
                } else {
                    attachmentMap.put("personName", appremRegInfo.getString("appremper.name"));
                }

                number = appremRegInfo.getString("appremtype");
                if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                    attachmentMap.put("appremtype", IMMUTABLE_MAP.get(number));
                }

                // appremtypeenum keeps the raw code even when no label was set; for example, code
                // "3" gives appremtypeenum "3" and no appremtype.
                attachmentMap.put("appremtypeenum", number);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String createtime = dateFormat.format(appremRegInfo.getDate("createtime"));
                attachmentMap.put("activityDate", createtime);
                attachmentMap.put("createtime", appremRegInfo.getDate("createtime"));
                attachmentMap.put("appremregid", appremregId);
                attachmentMap.put("FBillType", "soecadm_discdeci");
                attachmentLists.add(attachmentMap);
            }
        }

    }

    /**
     * Follows the same flow as generateDiscdeciAttachments for a plugin-named form key. Bills
     * listing the apprem ids are read, and their attachment field files are added per bill id,
     * labelled with formName and stamped with FBillType key.
     */
    private void generateBdAttachments(String key, String formName, Set<Long> longs, Map<String, List<Map<String, Object>>> attachments) {
        HRBaseServiceHelper discdeciServiceHelper = new HRBaseServiceHelper(key);
        DynamicObject[] discdeciActivityIds = discdeciServiceHelper.query("id,entryentity.attachmentfield,appremregid", (new QFilter("perpositionentity.appremid", "in", longs)).toArray());
        List<Long> appremregids = Arrays.stream(discdeciActivityIds).map((discdeciActivity) -> {
            return discdeciActivity.getLong("appremregid");
        }).collect(Collectors.toList());
        DynamicObject[] appremRegInfos = APPREM_REG_QUERY_SERVICE.getAppremRegInfos(appremregids);
        List<DynamicObject> sameNameColl = Arrays.stream(appremRegInfos).collect(Collectors.groupingBy((entry) -> {
            return entry.getString("appremper.name");
        })).values().stream().filter((maps) -> {
            return maps.size() > 1;
        }).flatMap(Collection::stream).collect(Collectors.toList());

        for (DynamicObject dynamicObject : discdeciActivityIds) {
            long discdeciId = dynamicObject.getLong("id");
            long appremregId = dynamicObject.getLong("appremregid");
            List<Map<String, Object>> attachmentLists = Lists.newArrayListWithCapacity(10);
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            this.getBdAttachments(appremRegInfos, sameNameColl, appremregId, attachmentLists, entryentity, formName, key);
            attachments.put(String.valueOf(discdeciId), attachmentLists);
        }

    }

    /**
     * Builds maps exactly as getDiscdecAttachments does, except that typeName is the passed
     * activity name and FBillType is formId.
     */
    private void getBdAttachments(DynamicObject[] appremRegInfos, List<DynamicObject> sameNameColl, long appremregId, List<Map<String, Object>> attachmentLists, DynamicObjectCollection entryentity, String typeName, String formId) {
        boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();

        for (DynamicObject object : entryentity) {
            DynamicObjectCollection attachmentFields = object.getDynamicObjectCollection("attachmentfield");

            for (DynamicObject attachmentField : attachmentFields) {
                DynamicObject fbasedataid = attachmentField.getDynamicObject("fbasedataid");
                Map<String, Object> attachmentMap = Maps.newHashMapWithExpectedSize(16);
                String realPathOriginal = fbasedataid.getString("url");
                if (encrptyPath) {
                    realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
                }

                String name = fbasedataid.getLocaleString("name").getLocaleValue();
                attachmentMap.put("relativeUrl", realPathOriginal);
                attachmentMap.put("name", name);
                attachmentMap.put("attPkId", fbasedataid.getPkValue());
                attachmentMap.put("typeName", typeName);
                DynamicObject appremRegInfo = Arrays.stream(appremRegInfos).filter((apprem) -> {
                    return apprem.getLong("id") == appremregId;
                }).findFirst().get();
                String number;
                if (sameNameColl.contains(appremRegInfo)) {
                    number = appremRegInfo.getString("appremper.number");
                    if (HRStringUtils.isBlank(number)) {
                        String apprempersonId = String.valueOf(appremRegInfo.getLong("id"));
                        String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                        attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + formatNumber);
                    } else {
                        attachmentMap.put("personName", appremRegInfo.getString("appremper.name") + number);
                    }
                } else {
                    attachmentMap.put("personName", appremRegInfo.getString("appremper.name"));
                }

                number = appremRegInfo.getString("appremtype");
                if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                    attachmentMap.put("appremtype", IMMUTABLE_MAP.get(number));
                }

                attachmentMap.put("appremtypeenum", number);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                String createtime = dateFormat.format(appremRegInfo.getDate("createtime"));
                attachmentMap.put("activityDate", createtime);
                attachmentMap.put("createtime", appremRegInfo.getDate("createtime"));
                attachmentMap.put("appremregid", appremregId);
                attachmentMap.put("FBillType", formId);
                attachmentLists.add(attachmentMap);
            }
        }

    }

    /**
     * Copies each attachment into baseDir itself. relativeUrl is URL-decoded (percent escapes and
     * '+') and resolved to a real path before the attachment file service opens it. A file that
     * fails to open, read or save is logged and skipped, and only saved files advance num. After
     * each save, the current count is written to the local cache under cacheAttachmentSize_ plus
     * pageId.
     */
    private void singlePutFileIntoFloder(Path baseDir, List<Map<String, Object>> attachmentRealDowns, AtomicInteger num, String pageId) throws IOException {
        for (Map<String, Object> attachmentRealDown : attachmentRealDowns) {
            String url = (String) attachmentRealDown.get("relativeUrl");
            String attachmentName = (String) attachmentRealDown.get("name");
            url = URLDecoder.decode(url, "utf-8");
            String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);

            try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
                this.classifyAndSaveFile(inputStream, attachmentName, baseDir);
                // The count is stored before it is incremented, so after the third saved file the
                // cache holds "3".
                AttachmentLocalCache.createCache().put("cacheAttachmentSize_" + pageId, String.valueOf(num.get()));
                num.incrementAndGet();
            } catch (IOException | KDException e) {
                log.error("AllAttachmentDownloadApplicationService singlePutFileIntoFloder error1:", e);
            }
        }

    }

    /**
     * Writes each group into a folder named by its key under baseDir, following the same decode,
     * resolve, skip-on-error and progress rules as singlePutFileIntoFloder.
     */
    private void putFileIntoFloder(Path baseDir, Map<String, List<Map<String, Object>>> groupedMap, AtomicInteger num, String pageId) throws IOException {
        for (Map.Entry<String, List<Map<String, Object>>> listEntry : groupedMap.entrySet()) {
            List<Map<String, Object>> attachmentRealDowns = listEntry.getValue();

            for (Map<String, Object> attachmentRealDown : attachmentRealDowns) {
                String url = (String) attachmentRealDown.get("relativeUrl");
                String attachmentName = (String) attachmentRealDown.get("name");
                url = URLDecoder.decode(url, "utf-8");
                String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);

                try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
                    this.classifyAndSaveFile(inputStream, listEntry.getKey(), attachmentName, baseDir);
                    AttachmentLocalCache.createCache().put("cacheAttachmentSize_" + pageId, String.valueOf(num.get()));
                    num.incrementAndGet();
                } catch (IOException | KDException e) {
                    log.error("AllAttachmentDownloadApplicationService putFileIntoFloder error3:", e);
                }
            }
        }

    }

    /**
     * Goes from the registrations to their publicity bills, then to the soecadm_pubbat batches
     * listing those bills, and reads the batches' bos_attachment rows with getAttachments4Batch,
     * which keeps only these registrations.
     */
    private Map<String, List<Map<String, Object>>> getPubperListMap(List<Long> appremRegIds, String typeName) {
        HRBaseServiceHelper pubperServiceHelper = new HRBaseServiceHelper("soecadm_pubper");
        DynamicObject[] query = pubperServiceHelper.query("id", (new QFilter("appremregid", "in", appremRegIds)).toArray());
        List<Long> collect = Arrays.stream(query).map((q) -> {
            return q.getLong("id");
        }).collect(Collectors.toList());
        HRBaseServiceHelper pubbatServiceHelper = new HRBaseServiceHelper("soecadm_pubbat");
        DynamicObject[] activityIds = pubbatServiceHelper.query("id", (new QFilter("per_entity.pubperid", "in", collect)).toArray());
        Map<String, List<Map<String, Object>>> attachments = this.getAttachments4Batch("soecadm_pubbat", appremRegIds, Arrays.stream(activityIds).map((activityId) -> {
            return activityId.getLong("id");
        }).toArray(), typeName, (QFilter) null);
        return attachments;
    }

    /**
     * Variant for layouts 3 and 4 that writes files to parentFolder/groupKey/. num is passed in,
     * so progress keeps counting across parent folders.
     */
    private void putFileIntoFloder(Path baseDir, String parentFolder, Map<String, List<Map<String, Object>>> groupedMap, AtomicInteger num, String pageId) throws IOException {
        for (Map.Entry<String, List<Map<String, Object>>> listEntry : groupedMap.entrySet()) {
            List<Map<String, Object>> attachmentRealDowns = listEntry.getValue();

            for (Map<String, Object> attachmentRealDown : attachmentRealDowns) {
                String url = (String) attachmentRealDown.get("relativeUrl");
                String attachmentName = (String) attachmentRealDown.get("name");
                url = URLDecoder.decode(url, "utf-8");
                String attach = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url);

                try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
                    this.classifyAndSaveFile(inputStream, parentFolder, listEntry.getKey(), attachmentName, baseDir);
                    AttachmentLocalCache.createCache().put("cacheAttachmentSize_" + pageId, String.valueOf(num.get()));
                    num.incrementAndGet();
                } catch (IOException | KDException e) {
                    log.error("AllAttachmentDownloadApplicationService putFileIntoFloder error3:", e);
                }
            }
        }

    }

    /**
     * Returns, per key, the bos_attachment maps of the bills in pkIds, each stamped with person,
     * appremtype, date and id of the registration it is paired with. filters defaults to FBillType
     * equal to formId and is always narrowed to FInterID among the bill ids. For ordinary forms,
     * result pairs each activity bill id with one registration info; the batch branches fill
     * dispBatchId2AppremregMap as well.
     */
    private Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds, String typeName, QFilter filters) {
        Map<String, List<Map<String, Object>>> datas = Maps.newHashMapWithExpectedSize(16);
        // Null ids are dropped and the rest are turned into strings to match FInterID. If none are
        // left, the method returns an empty map without querying.
        List<String> attachBillPks = this.rebuildBillPkIds(pkIds);
        Map<String, List<Long>> dispBatchId2AppremregMap = Maps.newHashMapWithExpectedSize(16);
        if (!attachBillPks.isEmpty()) {
            boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();
            if (Objects.isNull(filters)) {
                filters = new QFilter("FBillType", "=", formId);
            }

            filters.and("FInterID", "in", attachBillPks);
            Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
            // For dispatch batches, dispBatchId2AppremregMap lists every registration of each
            // batch. result is keyed by the apprem id string of each batch row whose appremid
            // equals a key of the registration info map.
            if ("soecadm_waitdisp".equals(formId)) {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");
                DynamicObject[] activitys = hrBaseServiceHelper.query("id,dispbatchapprem.appremregid,dispbatchapprem.appremid", (new QFilter("id", "in", attachBillPks.stream().mapToLong(Long::parseLong).toArray())).toArray());

                for (DynamicObject activity : activitys) {
                    DynamicObjectCollection dispbatchapprem = activity.getDynamicObjectCollection("dispbatchapprem");
                    List<Long> appremregIds = Lists.newArrayListWithCapacity(dispbatchapprem.size());

                    for (DynamicObject dynamicObject : dispbatchapprem) {
                        appremregIds.add(dynamicObject.getLong("appremregid"));
                    }

                    dispBatchId2AppremregMap.put(String.valueOf(activity.getLong("id")), appremregIds);
                }

                List<Long> appremregIds = Arrays.stream(activitys).map((activity) -> {
                    return activity.getDynamicObjectCollection("dispbatchapprem");
                }).flatMap(Collection::stream).mapToLong((batchApprem) -> {
                    return batchApprem.getLong("appremregid");
                }).boxed().collect(Collectors.toCollection(() -> {
                    return Lists.newArrayListWithCapacity(10);
                }));
                Map<Long, DynamicObject> appremRegInfoMap = APPREM_REG_QUERY_SERVICE.getAppremRegInfoMap(appremregIds);

                for (Map.Entry<Long, DynamicObject> entry : appremRegInfoMap.entrySet()) {
                    for (DynamicObject activity : activitys) {
                        DynamicObjectCollection perpositionentity = activity.getDynamicObjectCollection("dispbatchapprem");

                        for (DynamicObject object : perpositionentity) {
                            if (entry.getKey().longValue() == object.getLong("appremid")) {
                                result.put(String.valueOf(object.getLong("appremid")), entry.getValue());
                            }
                        }
                    }
                }
            } else if ("soecadm_pubbat".equals(formId)) {
                // Publicity batches are mapped to the registrations of the pubper bills they list,
                // and result holds one entry per registration id, keyed by that id.
                HRBaseServiceHelper pubbatServiceHelper = new HRBaseServiceHelper("soecadm_pubbat");
                DynamicObject[] activitys = pubbatServiceHelper.query("id,per_entity.pubperid", (new QFilter("id", "in", attachBillPks.stream().mapToLong(Long::parseLong).toArray())).toArray());
                HRBaseServiceHelper pubperServiceHelper = new HRBaseServiceHelper("soecadm_pubper");
                List<Long> collect = Arrays.stream(activitys).map((a) -> {
                    return a.getDynamicObjectCollection("per_entity");
                }).collect(Collectors.toList()).stream().flatMap(Collection::stream).map((obj) -> {
                    return obj.getLong("pubperid");
                }).collect(Collectors.toCollection(() -> {
                    return Lists.newArrayListWithCapacity(0);
                }));
                DynamicObject[] query = pubperServiceHelper.query("id,appremregid,perpositionentity.appremid", (new QFilter("id", "in", collect)).toArray());

                for (DynamicObject activity : activitys) {
                    List<Long> appremregIds = Lists.newArrayListWithCapacity(activitys.length);

                    for (DynamicObject dynamicObject : query) {
                        if (activity.getDynamicObjectCollection("per_entity").stream().anyMatch((per) -> per.getLong("pubperid") == dynamicObject.getLong("id"))) {
                            appremregIds.add(dynamicObject.getLong("appremregid"));
                        }
                    }

                    dispBatchId2AppremregMap.put(String.valueOf(activity.getLong("id")), appremregIds);
                }

                List<Long> appremregIds = Arrays.stream(query).map((activity) -> {
                    return activity.getLong("appremregid");
                }).collect(Collectors.toList());
                Map<Long, DynamicObject> appremRegInfoMap = APPREM_REG_QUERY_SERVICE.getAppremRegInfoMap(appremregIds);

                for (Map.Entry<Long, DynamicObject> entry : appremRegInfoMap.entrySet()) {
                    result.put(String.valueOf(entry.getValue().getLong("id")), entry.getValue());
                }
            } else {
                // For ordinary activity bills, each bill id is paired with the registration info
                // whose key equals one of the bill's perpositionentity apprem ids. If several
                // match, the last one put wins.
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(formId);
                DynamicObject[] activitys = hrBaseServiceHelper.query("id,appremregid,perpositionentity.appremid", (new QFilter("id", "in", attachBillPks.stream().mapToLong(Long::parseLong).toArray())).toArray());
                List<Long> appremregIds = Arrays.stream(activitys).map((activity) -> {
                    return activity.getLong("appremregid");
                }).collect(Collectors.toList());
                Map<Long, DynamicObject> appremRegInfoMap = APPREM_REG_QUERY_SERVICE.getAppremRegInfoMap(appremregIds);

                for (Map.Entry<Long, DynamicObject> entry : appremRegInfoMap.entrySet()) {
                    for (DynamicObject activity : activitys) {
                        DynamicObjectCollection perpositionentity = activity.getDynamicObjectCollection("perpositionentity");

                        for (DynamicObject perPosition : perpositionentity) {
                            if (entry.getKey().longValue() == perPosition.getLong("appremid")) {
                                result.put(String.valueOf(activity.getLong("id")), entry.getValue());
                            }
                        }
                    }
                }
            }

            // All attachment rows are read once, sorted by FNUMBER ascending, and then scanned
            // again for every entry of result.
            DynamicObjectCollection dynColl = (new HRBaseServiceHelper("bos_attachment")).queryOriginalCollection("id,FInterID,FAttachmentName,FFileId,FModifyTime,FATTACHMENTSIZE,FNUMBER,FBILLTYPE,filesource,localId,sort,FEXTNAME,fdescription,fcreatetime,FCREATEMEN", filters.toArray(), "FNUMBER ASC");
            Map<String, List<DynamicObject>> sameNameMaps = result.values().stream().collect(Collectors.groupingBy((entry) -> {
                return entry.getString("appremper.name");
            }));
            // collect holds the person ids of names shared by more than one distinct person. Two
            // registrations of person 7 under one name are not marked, while persons 7 and 9 under
            // one name both are.
            List<Long> collect = sameNameMaps.entrySet().stream().filter((entry) -> {
                return entry.getValue().stream().map((eId) -> {
                    return eId.getLong("appremper.id");
                }).distinct().count() > 1L;
            }).flatMap((entry) -> {
                return entry.getValue().stream().map((eId) -> {
                    return eId.getLong("appremper.id");
                });
            }).collect(Collectors.toList());

            for (Map.Entry<String, DynamicObject> objectEntry : result.entrySet()) {
                String activityId = objectEntry.getKey();
                DynamicObject appremregObj = objectEntry.getValue();
                List<Map<String, Object>> results = Lists.newArrayListWithCapacity(10);

                for (DynamicObject obj : dynColl) {
                    // A new map is made for every row and entry, so one attachment matched to two
                    // registrations gives two independent maps with different personName values.
                    HashMap map = new HashMap(32);
                    String billPkId = obj.getString("FInterID");
                    String name = (String) obj.get("FAttachmentName");
                    String url = "";
                    String realPathOriginal = String.valueOf(obj.get("FFileId"));
                    if (encrptyPath) {
                        realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
                    }

                    try {
                        // The real path, stripped of its version part, is URL-encoded before the
                        // full download URL is built; if encoding fails, the empty url is used.
                        url = URLEncoder.encode(AttachmentServiceHelper.removeUrlVersion(realPathOriginal), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        log.error(e);
                    }

                    String attUrl = UrlService.getAttachmentFullUrl(url);
                    attUrl = AttachmentServiceHelper.getEncreptURL(attUrl);
                    map.put("lastModified", obj.get("FModifyTime"));
                    map.put("name", name);
                    // FATTACHMENTSIZE is cast to String and parsed, so a null or non-numeric size
                    // throws and ends the whole call.
                    map.put("size", Long.parseLong((String) obj.get("FATTACHMENTSIZE")));
                    map.put("uid", obj.get("FNUMBER"));
                    map.put("url", attUrl);
                    map.put("relativeUrl", realPathOriginal);
                    map.put("attPkId", obj.get("id"));
                    map.put("FBillType", obj.get("FBillType"));
                    map.put("fileSource", obj.get("fileSource"));
                    map.put("localId", obj.get("localId"));
                    map.put("billPkId", billPkId);
                    Object sort = obj.get("sort");
                    if (sort != null) {
                        map.put("sort", sort);
                    }

                    String type = (String) obj.get("FEXTNAME");
                    map.put("type", type);
                    // The preview URL is the download URL with download.do replaced by preview.do,
                    // and it is set only when the platform reports that the type can be previewed.
                    if (AttachmentServiceHelper.ablePreView(map)) {
                        map.put("previewurl", attUrl.replace("download.do", "preview.do"));
                    }

                    map.put("description", obj.get("fdescription"));
                    map.put("status", "success");
                    Timestamp createdate = (Timestamp) obj.get("fcreatetime");
                    if (createdate != null) {
                        map.put("createdate", createdate.getTime());
                    }

                    map.put("typeName", typeName);
                    // An attachment is added when it is filed directly on this bill, or when its
                    // bill is a batch whose list in dispBatchId2AppremregMap holds this registration.
                    if (activityId.equals(billPkId)) {
                        long sameNameId = appremregObj.getLong("appremper.id");
                        String number;
                        if (collect.contains(sameNameId)) {
                            number = appremregObj.getString("appremper.number");
                            if (HRStringUtils.isBlank(number)) {
                                String apprempersonId = String.valueOf(appremregObj.getLong("id"));
                                String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                                map.put("personName", appremregObj.getString("appremper.name") + formatNumber);
                            } else {
                                map.put("personName", appremregObj.getString("appremper.name") + number);
                            }
                        } else {
                            map.put("personName", appremregObj.getString("appremper.name"));
                        }

                        number = appremregObj.getString("appremtype");
                        if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                            map.put("appremtype", IMMUTABLE_MAP.get(number));
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String createtime = dateFormat.format(appremregObj.getDate("createtime"));
                        map.put("activityDate", createtime);
                        map.put("createtime", appremregObj.getDate("createtime"));
                        map.put("appremtypeenum", appremregObj.get("appremtype"));
                        map.put("appremregid", appremregObj.getLong("id"));
                        results.add(map);
                    } else if (dispBatchId2AppremregMap.containsKey(billPkId) && dispBatchId2AppremregMap.get(billPkId).contains(appremregObj.getLong("id"))) {
                        long sameNameId = appremregObj.getLong("appremper.id");
                        String number;
                        if (collect.contains(sameNameId)) {
                            number = appremregObj.getString("appremper.number");
                            if (HRStringUtils.isBlank(number)) {
                                String apprempersonId = String.valueOf(appremregObj.getLong("id"));
                                String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                                map.put("personName", appremregObj.getString("appremper.name") + formatNumber);
                            } else {
                                map.put("personName", appremregObj.getString("appremper.name") + number);
                            }
                        } else {
                            map.put("personName", appremregObj.getString("appremper.name"));
                        }

                        number = appremregObj.getString("appremtype");
                        if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                            map.put("appremtype", IMMUTABLE_MAP.get(number));
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String createtime = dateFormat.format(appremregObj.getDate("createtime"));
                        map.put("activityDate", createtime);
                        map.put("createtime", appremregObj.getDate("createtime"));
                        map.put("appremtypeenum", appremregObj.get("appremtype"));
                        map.put("appremregid", appremregObj.getLong("id"));
                        results.add(map);
                    }
                }

                datas.put(activityId, results);
            }
        }

        return datas;
    }

    /**
     * Batch variant of getAttachments for dispatch and publicity batches. Registrations outside
     * originalAppremregIds are dropped both from each batch's list and from result, and here
     * result is keyed by registration id. The pairing of attachments with registrations therefore
     * normally goes through dispBatchId2AppremregMap rather than through the key.
     */
    private Map<String, List<Map<String, Object>>> getAttachments4Batch(String formId, List<Long> originalAppremregIds, Object[] pkIds, String typeName, QFilter filters) {
        Map<String, List<Map<String, Object>>> datas = Maps.newHashMapWithExpectedSize(16);
        List<String> attachBillPks = this.rebuildBillPkIds(pkIds);
        Map<String, List<Long>> dispBatchId2AppremregMap = Maps.newHashMapWithExpectedSize(16);
        if (!attachBillPks.isEmpty()) {
            boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();
            if (Objects.isNull(filters)) {
                filters = new QFilter("FBillType", "=", formId);
            }

            filters.and("FInterID", "in", attachBillPks);
            Map<String, DynamicObject> result = Maps.newHashMapWithExpectedSize(16);
            if ("soecadm_waitdisp".equals(formId)) {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");
                DynamicObject[] activitys = hrBaseServiceHelper.query("id,dispbatchapprem.appremregid,dispbatchapprem.appremid", (new QFilter("id", "in", attachBillPks.stream().mapToLong(Long::parseLong).toArray())).toArray());

                for (DynamicObject activity : activitys) {
                    DynamicObjectCollection dispbatchapprem = activity.getDynamicObjectCollection("dispbatchapprem");
                    List<Long> appremregIds = Lists.newArrayListWithCapacity(dispbatchapprem.size());

                    for (DynamicObject dynamicObject : dispbatchapprem) {
                        long appremregid = dynamicObject.getLong("appremregid");
                        if (originalAppremregIds.contains(appremregid)) {
                            appremregIds.add(appremregid);
                        }
                    }

                    // Batches with none of the requested registrations are left out, so their
                    // files match no registration and are not returned.
                    if (!appremregIds.isEmpty()) {
                        dispBatchId2AppremregMap.put(String.valueOf(activity.getLong("id")), appremregIds);
                    }
                }

                List<Long> appremregIds = Arrays.stream(activitys).map((activity) -> {
                    return activity.getDynamicObjectCollection("dispbatchapprem");
                }).flatMap(Collection::stream).mapToLong((batchApprem) -> {
                    return batchApprem.getLong("appremregid");
                }).boxed().collect(Collectors.toCollection(() -> {
                    return Lists.newArrayListWithCapacity(10);
                }));
                Map<Long, DynamicObject> appremRegInfoMap = APPREM_REG_QUERY_SERVICE.getAppremRegInfoMap(appremregIds);

                for (Map.Entry<Long, DynamicObject> entry : appremRegInfoMap.entrySet()) {
                    for (DynamicObject activity : activitys) {
                        DynamicObjectCollection perpositionentity = activity.getDynamicObjectCollection("dispbatchapprem");

                        for (DynamicObject object : perpositionentity) {
                            long appremId = object.getLong("appremid");
                            long appremregId = object.getLong("appremregid");
                            // Only registrations that were asked for and are linked in a batch
                            // through their apprem id enter result.
                            if (entry.getKey().longValue() == appremId && originalAppremregIds.contains(appremregId)) {
                                result.put(String.valueOf(appremregId), entry.getValue());
                            }
                        }
                    }
                }
            } else if ("soecadm_pubbat".equals(formId)) {
                HRBaseServiceHelper pubbatServiceHelper = new HRBaseServiceHelper("soecadm_pubbat");
                DynamicObject[] activitys = pubbatServiceHelper.query("id,per_entity.pubperid", (new QFilter("id", "in", attachBillPks.stream().mapToLong(Long::parseLong).toArray())).toArray());
                HRBaseServiceHelper pubperServiceHelper = new HRBaseServiceHelper("soecadm_pubper");
                List<Long> collect = Arrays.stream(activitys).map((a) -> {
                    return a.getDynamicObjectCollection("per_entity");
                }).collect(Collectors.toList()).stream().flatMap(Collection::stream).map((obj) -> {
                    return obj.getLong("pubperid");
                }).collect(Collectors.toCollection(() -> {
                    return Lists.newArrayListWithCapacity(0);
                }));
                DynamicObject[] query = pubperServiceHelper.query("id,appremregid,perpositionentity.appremid", (new QFilter("id", "in", collect)).toArray());

                for (DynamicObject dynamicObject : activitys) {
                    List<Long> appremregIds = Lists.newArrayListWithCapacity(activitys.length);

                    for (DynamicObject dynamicObject1 : query) {
                        long appremregid = dynamicObject1.getLong("appremregid");
                        if (originalAppremregIds.contains(appremregid) && dynamicObject.getDynamicObjectCollection("per_entity").stream().anyMatch((per) -> per.getLong("pubperid") == dynamicObject1.getLong("id"))) {
                            appremregIds.add(appremregid);
                        }
                    }

                    if (!appremregIds.isEmpty()) {
                        dispBatchId2AppremregMap.put(String.valueOf(dynamicObject.getLong("id")), appremregIds);
                    }
                }

                List<Long> appremregIds = Arrays.stream(query).map((activity) -> {
                    return activity.getLong("appremregid");
                }).collect(Collectors.toList());
                Map<Long, DynamicObject> appremRegInfoMap = APPREM_REG_QUERY_SERVICE.getAppremRegInfoMap(appremregIds);

                for (Map.Entry<Long, DynamicObject> entry : appremRegInfoMap.entrySet()) {
                    // Publicity results keep only the registrations that were asked for.
                    if (originalAppremregIds.contains(entry.getValue().getLong("id"))) {
                        result.put(String.valueOf(entry.getValue().getLong("id")), entry.getValue());
                    }
                }
            }

            // filters here is either the caller's OR filter over the two dispatch bill types or
            // FBillType equal to formId, narrowed to the batch ids.
            DynamicObjectCollection dynColl = (new HRBaseServiceHelper("bos_attachment")).queryOriginalCollection("id,FInterID,FAttachmentName,FFileId,FModifyTime,FATTACHMENTSIZE,FNUMBER,FBILLTYPE,filesource,localId,sort,FEXTNAME,fdescription,fcreatetime,FCREATEMEN", filters.toArray(), "FNUMBER ASC");
            Map<String, List<DynamicObject>> sameNameMaps = result.values().stream().collect(Collectors.groupingBy((entry) -> {
                return entry.getString("appremper.name");
            }));
            List<Long> collect = sameNameMaps.entrySet().stream().filter((entry) -> {
                return entry.getValue().stream().map((eId) -> {
                    return eId.getLong("appremper.id");
                }).distinct().count() > 1L;
            }).flatMap((entry) -> {
                return entry.getValue().stream().map((eId) -> {
                    return eId.getLong("appremper.id");
                });
            }).collect(Collectors.toList());

            for (Map.Entry<String, DynamicObject> objectEntry : result.entrySet()) {
                String activityId = objectEntry.getKey();
                DynamicObject appremregObj = objectEntry.getValue();
                List<Map<String, Object>> results = Lists.newArrayListWithCapacity(10);

                for (DynamicObject obj : dynColl) {
                    HashMap map = new HashMap(32);
                    String billPkId = obj.getString("FInterID");
                    String name = (String) obj.get("FAttachmentName");
                    String url = "";
                    String realPathOriginal = String.valueOf(obj.get("FFileId"));
                    if (encrptyPath) {
                        realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(realPathOriginal);
                    }

                    try {
                        url = URLEncoder.encode(AttachmentServiceHelper.removeUrlVersion(realPathOriginal), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        log.error(e);
                    }

                    String attUrl = UrlService.getAttachmentFullUrl(url);
                    attUrl = AttachmentServiceHelper.getEncreptURL(attUrl);
                    map.put("lastModified", obj.get("FModifyTime"));
                    map.put("name", name);
                    map.put("size", Long.parseLong((String) obj.get("FATTACHMENTSIZE")));
                    map.put("uid", obj.get("FNUMBER"));
                    map.put("url", attUrl);
                    map.put("relativeUrl", realPathOriginal);
                    map.put("attPkId", obj.get("id"));
                    map.put("FBillType", obj.get("FBillType"));
                    map.put("fileSource", obj.get("fileSource"));
                    map.put("localId", obj.get("localId"));
                    map.put("billPkId", billPkId);
                    Object sort = obj.get("sort");
                    if (sort != null) {
                        map.put("sort", sort);
                    }

                    String type = (String) obj.get("FEXTNAME");
                    map.put("type", type);
                    if (AttachmentServiceHelper.ablePreView(map)) {
                        map.put("previewurl", attUrl.replace("download.do", "preview.do"));
                    }

                    map.put("description", obj.get("fdescription"));
                    map.put("status", "success");
                    Timestamp createdate = (Timestamp) obj.get("fcreatetime");
                    if (createdate != null) {
                        map.put("createdate", createdate.getTime());
                    }

                    map.put("typeName", typeName);
                    if (activityId.equals(billPkId)) {
                        long sameNameId = appremregObj.getLong("appremper.id");
                        String number;
                        if (collect.contains(sameNameId)) {
                            number = appremregObj.getString("appremper.number");
                            if (HRStringUtils.isBlank(number)) {
                                String apprempersonId = String.valueOf(appremregObj.getLong("id"));
                                String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                                map.put("personName", appremregObj.getString("appremper.name") + formatNumber);
                            } else {
                                map.put("personName", appremregObj.getString("appremper.name") + number);
                            }
                        } else {
                            map.put("personName", appremregObj.getString("appremper.name"));
                        }

                        number = appremregObj.getString("appremtype");
                        if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                            map.put("appremtype", IMMUTABLE_MAP.get(number));
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String createtime = dateFormat.format(appremregObj.getDate("createtime"));
                        map.put("activityDate", createtime);
                        map.put("createtime", appremregObj.getDate("createtime"));
                        map.put("appremtypeenum", appremregObj.get("appremtype"));
                        map.put("appremregid", appremregObj.getLong("id"));
                        results.add(map);
                    } else if (dispBatchId2AppremregMap.containsKey(billPkId) && dispBatchId2AppremregMap.get(billPkId).contains(appremregObj.getLong("id"))) {
                        long sameNameId = appremregObj.getLong("appremper.id");
                        String number;
                        if (collect.contains(sameNameId)) {
                            number = appremregObj.getString("appremper.number");
                            if (HRStringUtils.isBlank(number)) {
                                String apprempersonId = String.valueOf(appremregObj.getLong("id"));
                                String formatNumber = apprempersonId.substring(apprempersonId.length() - 4);
                                map.put("personName", appremregObj.getString("appremper.name") + formatNumber);
                            } else {
                                map.put("personName", appremregObj.getString("appremper.name") + number);
                            }
                        } else {
                            map.put("personName", appremregObj.getString("appremper.name"));
                        }

                        number = appremregObj.getString("appremtype");
                        if (HRStringUtils.isNotEmpty(number) && IMMUTABLE_MAP.containsKey(number)) {
                            map.put("appremtype", IMMUTABLE_MAP.get(number));
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String createtime = dateFormat.format(appremregObj.getDate("createtime"));
                        map.put("activityDate", createtime);
                        map.put("createtime", appremregObj.getDate("createtime"));
                        map.put("appremtypeenum", appremregObj.get("appremtype"));
                        map.put("appremregid", appremregObj.getLong("id"));
                        results.add(map);
                    }
                }

                datas.put(activityId, results);
            }
        }

        return datas;
    }

    /**
     * Turns the bill ids into strings, skipping null ids and treating a null array as empty; for
     * example, [12, null, 34] gives ["12", "34"].
     */
    private List<String> rebuildBillPkIds(Object[] pkIds) {
        List<String> pkList = Lists.newArrayListWithCapacity(10);
        if (pkIds != null) {
            for (Object pk : pkIds) {
                if (pk != null) {
                    pkList.add(String.valueOf(pk));
                }
            }
        }

        return pkList;
    }

    /**
     * Saves the stream under baseDir. When the name is taken, a counter goes before the extension:
     * report.pdf, then report_1.pdf, then report_2.pdf, and a name without an extension becomes
     * notes_1. The stream is copied in 4096-byte chunks and is closed by the caller.
     */
    private void classifyAndSaveFile(InputStream inputStream, String fileName, Path baseDir) throws IOException {
        int count = 1;
        // resolveWithin throws for a name that leaves baseDir, such as ../x, and the caller's
        // catch logs and skips that file.
        Path filePath = this.resolveWithin(baseDir, fileName);

        while (Files.exists(filePath)) {
            String fileExtension = this.getFileExtension(fileName);
            String newFileName = fileName.replace(fileExtension, "") + "_" + count + fileExtension;
            filePath = this.resolveWithin(baseDir, newFileName);
            count++;
        }

        // The file is created fresh by FileOutputStream; the exists loop above has already picked
        // an unused name within this call's tree.
        try (OutputStream outputStream = new FileOutputStream(filePath.toFile())) {
            byte[] buffer = new byte[4096];

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * Works like the flat version inside folderName, which is created together with any missing
     * parents; the folder name must also stay inside baseDir.
     */
    private void classifyAndSaveFile(InputStream inputStream, String folderName, String fileName, Path baseDir) throws IOException {
        Path folderDir = this.resolveWithin(baseDir, folderName);
        Files.createDirectories(folderDir);
        int count = 1;
        Path filePath = this.resolveWithin(folderDir, fileName);

        while (Files.exists(filePath)) {
            String fileExtension = this.getFileExtension(fileName);
            String newFileName = fileName.replace(fileExtension, "") + "_" + count + fileExtension;
            filePath = this.resolveWithin(folderDir, newFileName);
            count++;
        }

        try (OutputStream outputStream = new FileOutputStream(filePath.toFile())) {
            byte[] buffer = new byte[4096];

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * Two-level variant that writes parentFolderPath/subFolder/fileName. Both folders are checked
     * by resolveWithin and created before the file is written.
     */
    private void classifyAndSaveFile(InputStream inputStream, String parentFolderPath, String subFolder, String fileName, Path baseDir) throws IOException {
        Path parentFolderDir = this.resolveWithin(baseDir, parentFolderPath);
        Files.createDirectories(parentFolderDir);
        Path subFolderDir = this.resolveWithin(parentFolderDir, subFolder);
        Files.createDirectories(subFolderDir);
        int count = 1;
        Path filePath = this.resolveWithin(subFolderDir, fileName);

        while (Files.exists(filePath)) {
            String fileExtension = this.getFileExtension(fileName);
            String newFileName = fileName.replace(fileExtension, "") + "_" + count + fileExtension;
            filePath = this.resolveWithin(subFolderDir, newFileName);
            count++;
        }

        try (OutputStream outputStream = new FileOutputStream(filePath.toFile())) {
            byte[] buffer = new byte[4096];

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * Creates a temp zip and adds the files found under baseDir, with entry names relative to
     * baseDir such as group/file.pdf. Directories are not added as entries. Errors are logged, and
     * the zip path is returned even when packing stopped early.
     */
    private Path packFolders(Path baseDir) throws IOException {
        Path zipFile = Files.createTempFile("packed_folders", ".zip");

        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile.toFile()))) {
            try (Stream<Path> walk = Files.walk(baseDir)) {
                // Every directory, baseDir included, is walked with its whole subtree by
                // packFolder, so a file in a nested folder is offered once per ancestor folder
                // under the same relative name.
                walk.filter((path) -> {
                    return Files.isDirectory(path);
                }).forEach((dir) -> {
                    try {
                        this.packFolder(dir, baseDir, zipOut);
                    } catch (IOException e) {
                        log.error("AllAttachmentDownloadApplicationService packFolder error3:", e);
                    }
                });
            } catch (IOException ioException) {
                log.error("AllAttachmentDownloadApplicationService close error4:", ioException);
            } finally {
                try {
                    zipOut.close();
                } catch (IOException e) {
                    log.error("AllAttachmentDownloadApplicationService close error3:", e);
                }
            }
        }

        return zipFile;
    }

    /**
     * Adds each non-directory file under folder as one entry and copies its bytes into it.
     * Per-file IO errors are logged, and the walk goes on.
     */
    private void packFolder(Path folder, Path baseDir, ZipOutputStream zipOut) throws IOException {
        try (Stream<Path> walk = Files.walk(folder)) {
            walk.filter((file) -> {
                return !Files.isDirectory(file);
            }).forEach((file) -> {
                try {
                    // Entry names are relative to baseDir, not to folder, so the folder tree is
                    // kept inside the zip.
                    String entryName = baseDir.relativize(file).toString();
                    zipOut.putNextEntry(new ZipEntry(entryName));
                    Files.copy(file, zipOut);
                    zipOut.closeEntry();
                } catch (ZipException ignored) {
                    // entries that cannot be added, such as duplicate names, are skipped
                } catch (IOException e) {
                    log.error("AllAttachmentDownloadApplicationService packFolder error1:", e);
                }
            });
        } catch (IOException ioException) {
            log.error("AllAttachmentDownloadApplicationService close error4:", ioException);
        } finally {
            try {
                zipOut.close();
            } catch (IOException e) {
                log.error("AllAttachmentDownloadApplicationService close error3:", e);
            }
        }

    }

    /**
     * Deletes the tree deepest-first: reverse path order puts children before their parents, for
     * example dir/a/f.pdf, then dir/a, then dir. Each delete result is only logged, so a file that
     * stays does not stop cleanup. A path that is not a directory is deleted directly.
     */
    private void deleteDirectories(Path baseDir) throws IOException {
        if (Files.isDirectory(baseDir)) {
            try (Stream<Path> walk = Files.walk(baseDir)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach((file) -> {
                    boolean delete = file.delete();
                    log.info("deleteDirectories delete result {}", delete);
                });
            } catch (IOException ioException) {
                log.error("deleteDirectories has error1", ioException);
            }
        } else {
            Files.delete(baseDir);
        }

    }

    /**
     * Resolves name against dir after normalizing both, and rejects any result outside dir. With
     * dir /t, a/../b gives /t/b, while ../b gives /b and throws. An absolute name also fails
     * unless it lies under dir.
     */
    private Path resolveWithin(Path dir, String name) throws IOException {
        Path base = dir.toAbsolutePath().normalize();
        Path resolved = base.resolve(name).normalize();
        if (!resolved.startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return resolved;
    }

    /**
     * Returns the text from the last '.' (char 46) onward, dot included, or "" when there is no
     * dot; for example, a.tar.gz gives .gz.
     */
    private String getFileExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(46);
        return dotIndex != -1 ? fileName.substring(dotIndex) : "";
    }

    /**
     * Builds the display map for one bos_attachment row in getAppRemRegAtt. entityKey is the
     * activity code recorded for the row's FInterID. typeName comes from the name service, falls
     * back to the activity record, and is otherwise "". The upload date is yyyy-MM-dd, and the
     * activity date is the registration createtime as yyyyMMdd.
     */
    private Map<String, Object> getActivityAttMap(DynamicObject attDy, DynamicObject appRemRegInfo, Map<String, String> activityIdNameMap) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        HashMap<String, Object> attachmentMap = new HashMap<>(16);
        attachmentMap.put("name", attDy.getString("fattachmentname"));
        attachmentMap.put("uploaddate", (new SimpleDateFormat("yyyy-MM-dd")).format(attDy.getDate("fcreatetime")));
        attachmentMap.put("relativeUrl", attDy.getString("ffileid"));
        String key = activityIdNameMap.get(attDy.getString("FInterID"));
        String typeName = activityGroupinService.getActivityNameByActivityCode(key);
        if (HRStringUtils.isEmpty(typeName)) {
            DynamicObject activityOther = activityGroupinService.getActivityByActivityCode(key);
            if (!Objects.isNull(activityOther) && activityOther.containsProperty("name")) {
                typeName = activityOther.getString("name");
            } else {
                typeName = "";
            }
        }

        attachmentMap.put("typeName", typeName);
        attachmentMap.put("entityKey", key);
        attachmentMap.put("personName", appRemRegInfo.getString("appremper.name"));
        String appremtype = appRemRegInfo.getString("appremtype");
        if (HRStringUtils.isNotEmpty(appremtype) && IMMUTABLE_MAP.containsKey(appremtype)) {
            attachmentMap.put("appremtype", IMMUTABLE_MAP.get(appremtype));
        }

        String createtime = dateFormat.format(appRemRegInfo.getDate("createtime"));
        attachmentMap.put("activityDate", createtime);
        attachmentMap.put("interid", attDy.getString("FInterID"));
        attachmentMap.put("billtype", attDy.getString("FBillType"));
        attachmentMap.put("attachmentpanel", attDy.getString("fattachmentpanel"));
        attachmentMap.put("attPkId", attDy.getLong("id"));
        return attachmentMap;
    }

    /**
     * Display map for one attachment field row of a plugin-named form. The file fields come from
     * the referenced attachment, interid is the bill id, billtype and entityKey are formId, and
     * typeName comes only from the name service.
     */
    private Map<String, Object> getBdAttachmentAttMap(DynamicObject attachmentField, DynamicObject appRemRegInfo, DynamicObject discDy, String formId) {
        DynamicObject fbasedataid = attachmentField.getDynamicObject("fbasedataid");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        HashMap<String, Object> attachmentMap = new HashMap<>();
        attachmentMap.put("name", fbasedataid.getString("name"));
        attachmentMap.put("uploaddate", (new SimpleDateFormat("yyyy-MM-dd")).format(fbasedataid.getDate("createtime")));
        attachmentMap.put("relativeUrl", fbasedataid.getString("url"));
        attachmentMap.put("typeName", activityGroupinService.getActivityNameByActivityCode(formId));
        attachmentMap.put("entityKey", formId);
        attachmentMap.put("personName", appRemRegInfo.getString("appremper.name"));
        String appremtype = appRemRegInfo.getString("appremtype");
        if (HRStringUtils.isNotEmpty(appremtype) && IMMUTABLE_MAP.containsKey(appremtype)) {
            attachmentMap.put("appremtype", IMMUTABLE_MAP.get(appremtype));
        }

        String createtime = dateFormat.format(appRemRegInfo.getDate("createtime"));
        attachmentMap.put("activityDate", createtime);
        attachmentMap.put("interid", discDy.getString("id"));
        attachmentMap.put("billtype", formId);
        attachmentMap.put("attPkId", fbasedataid.getLong("id"));
        return attachmentMap;
    }

    /**
     * Same as getBdAttachmentAttMap with formId fixed to soecadm_discdeci.
     */
    private Map<String, Object> getDiscdeciAttMap(DynamicObject attachmentField, DynamicObject appRemRegInfo, DynamicObject discDy) {
        DynamicObject fbasedataid = attachmentField.getDynamicObject("fbasedataid");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        HashMap<String, Object> attachmentMap = new HashMap<>();
        attachmentMap.put("name", fbasedataid.getString("name"));
        attachmentMap.put("uploaddate", (new SimpleDateFormat("yyyy-MM-dd")).format(fbasedataid.getDate("createtime")));
        attachmentMap.put("relativeUrl", fbasedataid.getString("url"));
        attachmentMap.put("typeName", activityGroupinService.getActivityNameByActivityCode("soecadm_discdeci"));
        attachmentMap.put("entityKey", "soecadm_discdeci");
        attachmentMap.put("personName", appRemRegInfo.getString("appremper.name"));
        String appremtype = appRemRegInfo.getString("appremtype");
        if (HRStringUtils.isNotEmpty(appremtype) && IMMUTABLE_MAP.containsKey(appremtype)) {
            attachmentMap.put("appremtype", IMMUTABLE_MAP.get(appremtype));
        }

        String createtime = dateFormat.format(appRemRegInfo.getDate("createtime"));
        attachmentMap.put("activityDate", createtime);
        attachmentMap.put("interid", discDy.getString("id"));
        attachmentMap.put("billtype", "soecadm_discdeci");
        attachmentMap.put("attPkId", fbasedataid.getLong("id"));
        return attachmentMap;
    }

    /**
     * Completes caller-supplied attachment maps in place and returns those whose attachmentSource
     * is bos_attachment or bd_attachment; all others are dropped. Nothing is processed, and an
     * empty list is returned, unless the default extension implementation's containsKey accepts
     * the list. Each map needs appremregid as a String and attPkId as a Long, because both are
     * cast.
     */
    public List<Map<String,Object>> generateListMapOfExtraAttachments(List<Map<String,Object>> extraAttachments){
        if (extraAttachments.isEmpty()) {
            return Lists.newArrayList();
        }
        boolean encrptyPath = (new AttachmentServiceImpl()).isEncrptyPath();
        List<Map<String,Object>> result = Lists.newArrayListWithExpectedSize(extraAttachments.size());

        if (new AttachmentDownloadServiceImpl().containsKey(extraAttachments)){
            for (Map<String,Object> extraAttachment : extraAttachments) {
                String appRemregId = (String) extraAttachment.get("appremregid");
                HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_appremreg");
                // Registration data fills personName, appremtypeenum with the raw code, appremtype
                // with the label (null for codes outside the three) and activityDate as yyyyMMdd.
                // The explicit puts after putDynamicValue2Map overwrite the values it copied.
                DynamicObject appRemReg = helper.loadSingle("id,appremper.name,appremtype,createtime", appRemregId);
                extraAttachment.put("personName", appRemReg.getString("appremper.name"));
                putDynamicValue2Map(extraAttachment, appRemReg, "appremtype", "appremtype");
                extraAttachment.put("appremtypeenum", appRemReg.getString("appremtype"));
                extraAttachment.put("appremtype", IMMUTABLE_MAP.get(appRemReg.getString("appremtype")));
                putDynamicValue2Map(extraAttachment, appRemReg, "activityDate", "createtime");
                extraAttachment.put("activityDate", new SimpleDateFormat("yyyyMMdd").format(appRemReg.getDate("createtime")));
                // typeName is the name of the activity record for the map's activityCode, or ""
                // when there is no such record.
                extraAttachment.put("typeName", getActivityName((String) extraAttachment.get("activityCode")));
                String attachmentSource = (String) extraAttachment.get("attachmentSource");
                Long attPkId = (Long)extraAttachment.get("attPkId");
                if (BOS_ATTACHMENT.equals(attachmentSource)) {
                    // bos_attachment entries take the path, name, upload date, bill id, panel and
                    // bill type from the row; when encrypted paths are on, the stored path is
                    // resolved to the real one.
                    DynamicObject dynamicObject = bosAttachmentHelper.loadSingle("id,ffileid,fattachmentname,fcreatetime,finterid,fattachmentpanel,fbilltype", attPkId);
                    String url = dynamicObject.getString("FFileId");
                    extraAttachment.put("relativeUrl", encrptyPath  ? FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url) : url);
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "name", "FAttachmentName");
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "uploaddate", "fcreatetime");
                    extraAttachment.put("uploaddate", new SimpleDateFormat("yyyy-MM-dd").format(dynamicObject.getDate("fcreatetime")));
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "interid", "FInterID");
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "attachmentpanel", "fattachmentpanel");
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "billtype", "FBillType");
                    result.add(extraAttachment);
                } else if (BD_ATTACHMENT.equals(attachmentSource)) {
                    // bd_attachment entries take the path and upload date from the row, use the
                    // map's activityId and activityCode as interid and billtype, and keep any name
                    // already in the map.
                    DynamicObject dynamicObject = bdAttachmentHelper.loadSingle("id,url,name,createtime,", attPkId);
                    String url = dynamicObject.getString("url");
                    extraAttachment.put("relativeUrl", encrptyPath  ? FileServiceExtFactory.getAttachFileServiceExt().getRealPath(url) : url);
                    extraAttachment.put("uploaddate", new SimpleDateFormat("yyyy-MM-dd").format(dynamicObject.getDate("createtime")));
                    extraAttachment.put("interid", extraAttachment.get("activityId"));
                    extraAttachment.putIfAbsent("name", dynamicObject.getString("name"));
                    putDynamicValue2Map(extraAttachment ,dynamicObject, "attachmentpanel", "");
                    extraAttachment.put("billtype", extraAttachment.get("activityCode"));
                    result.add(extraAttachment);
                }
            }
        }
        return result;
    }

    /**
     * Copies one property into the map only when the object is present and has that property;
     * otherwise the map is left unchanged.
     */
    private void putDynamicValue2Map(Map<String,Object> extraAttachment, DynamicObject dynamicObject, String key, String paramName) {
        if (!HRObjectUtils.isEmpty(dynamicObject) && dynamicObject.containsProperty(paramName)){
            extraAttachment.put(key, dynamicObject.get(paramName));
        }
    }

    /**
     * Returns the activity record's name for a code, or "" when there is no record or no name
     * property.
     */
    private String getActivityName(String key){
        DynamicObject activityOther = activityGroupinService.getActivityByActivityCode(key);
        if (!Objects.isNull(activityOther) && activityOther.containsProperty("name")){
            return activityOther.getString("name");
        }
        return "";
    }
}
