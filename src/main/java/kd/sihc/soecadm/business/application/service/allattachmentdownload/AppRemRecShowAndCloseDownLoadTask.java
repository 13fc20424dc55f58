/*
 * Runs as a scheduled task that builds one download link for the attachments of the given
 * registration ids and reports progress while it waits. The build runs on a pool thread that
 * carries the request context. Meanwhile execute polls the local cache for the number of
 * attachments fetched so far and turns it into a percentage. The pool thread hands back its
 * outcome through an atomic string and an atomic flag, and the loop ends once either is set. The
 * success flag and the full URL are then sent as custom data.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.sdk.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.jsoup.internal.StringUtil;

public class AppRemRecShowAndCloseDownLoadTask extends AbstractTask {
    /**
     * Looked up once per class from the service factory and shared by every run of this task.
     */
    private static final AllAttachmentDownloadApplicationService attService = ServiceFactory.getService(AllAttachmentDownloadApplicationService.class);
    private static final Log LOG = LogFactory.getLog(AppRemRecShowAndCloseDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String beginExecute = ResManager.loadKDString("开始执行",
                "AppRemRecShowAndCloseDownLoadTask_0", "sihc-soecadm-business");
        feedbackProgress(0, beginExecute, null);
        // The grouping type, the id list and pageId are passed straight to the service. time is
        // the total attachment count used for the percentage.
        Integer type = (Integer) map.get("radiogroupfield");
        List<Map<String, Object>> appRemRegIdList = (List<Map<String, Object>>) map.get("appremregids");
        LOG.info("AppRemRecShowAndCloseDownLoadTask.execute list:{}", appRemRegIdList);
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");
        // Written by the pool thread and read by this loop, hence the atomic holder. An
        // IOException leaves it "" and is recorded in the failed flag, which ends the loop.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicBoolean failed = new AtomicBoolean(false);

        // Runs asynchronously so this thread can keep reporting progress; the lambda only writes
        // url or failed, which the loop below reads.
        ThreadPools.executeOnceIncludeRequestContext("AppRemRecShowAndCloseBillPlugin", () -> {
            try {
                url.set(attService.singleGroupByAttachments(appRemRegIdList, type, pageId));
            } catch (IOException e) {
                LOG.error("AppRemRecShowAndCloseDownLoadTask.execute has error", e);
                failed.set(true);
            }
        });
        // 开始时间
        int attsize = 0;
        Instant startTime = Instant.now();
        // 20min之后时间
        Instant endTime = startTime.plus(Duration.ofMinutes(20));
        String path = "";
        // 直到获取到下载地址，根据缓存中的附件数量返回进度
        while (attsize <= time) {
            String attachmentsize = (String) AttachmentLocalCache.createCache().get("cacheAttachmentSize_" + pageId);
            LOG.info("AppRemRecShowAndCloseDownLoadTask.execute String:{}", attachmentsize);
            // A missing or empty cache entry counts as 0 fetched.
            attsize = StringUtils.isEmpty(attachmentsize) ? 0 : Integer.parseInt(attachmentsize);
            // With time 0 no percentage is computed, which avoids dividing by zero, and the
            // no-attachments message is shown on every pass.
            if (time == 0) {
                feedbackProgress(0, ResManager.loadKDString("附件已不存在，无法下载。",
                        "SingleAttachmentDownLoadTask_2", "sihc-soecadm-business"), null);
            } else {
                // Integer percentage, for example 3 of 8 fetched gives 300 / 8 = 37.
                feedbackProgress(attsize * 100 / time, String.format(ResManager.loadKDString("关闭弹窗将导致下载任务终止，请勿关闭弹窗。\r\n"
                        + "共%s个附件，当前已获取%s个附件...", "SingleAttachmentDownLoadTask_3",
                        "sihc-soecadm-business"), time, attsize), null);
            }
            // 完成后跳出循环
            if (!StringUtil.isBlank(url.get())) {
                // The service returns a path relative to the domain context, so the public base
                // URL is prefixed here.
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                attsize = time + 1;
                // 清除缓存
                AttachmentLocalCache.createCache().remove(new String[]{"cacheAttachmentSize_" + pageId});
            } else if (failed.get()) {
                // A failed build ends the loop with path still empty and leaves the cache entry
                // for this page in place.
                attsize = time + 1;
            }
            // 如果任务被停止或超时 停止任务
            if (isStop() || Instant.now().isAfter(endTime)) {
                stop();
            }
        }
        // success is "false" when building the archive failed, and url stays "" when no link was produced.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        LOG.info("AppRemRecShowAndCloseDownLoadTask.execute Map:{}", result);
        // Sent as the string "true" or "false", not as a Boolean.
        result.put("success", String.valueOf(!failed.get()));
        result.put("url", path);
        feedbackCustomdata(result);
    }
}
