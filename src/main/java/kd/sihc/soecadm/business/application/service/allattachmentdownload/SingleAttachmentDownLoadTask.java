/*
 * Runs as a scheduled task that builds one download link for the given registration ids and
 * reports progress until the link arrives. The service call runs on a pool thread that carries the
 * request context, and it passes back either the relative URL or the IOException it caught. The
 * task thread polls the page's cached fetched-attachment count and reports it as a percentage of
 * time. Polling stops when a result or an error appears, and stop() is called once five minutes
 * pass. The success string and the URL go back as custom data.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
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

public class SingleAttachmentDownLoadTask extends AbstractTask {
    private static final AllAttachmentDownloadApplicationService attService = ServiceFactory.getService(
            AllAttachmentDownloadApplicationService.class);
    private static final Log log = LogFactory.getLog(SingleAttachmentDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        feedbackProgress(0, ResManager.loadKDString("开始执行",
                "SingleAttachmentDownLoadTask_1", "sihc-soecadm-business"), null);
        Integer type = (Integer) map.get("radiogroupfield");
        // The grouping type and the id list go to the service unchanged; pageId keys the progress
        // count in the cache.
        List<Map<String, Object>> appRemRegIdList = (List<Map<String, Object>>) map.get("appremregids");
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");
        AtomicReference<String> url = new AtomicReference<>("");
        // Holds the caught exception itself rather than a flag; null means no failure so far.
        AtomicReference<IOException> error = new AtomicReference<>();
        // Asynchronous, so the loop below can report progress while the service works; only url
        // and error are shared between the threads.
        ThreadPools.executeOnceIncludeRequestContext("AttachmentBchDgPlugin", () -> {
            try {
                url.set(attService.singleGroupByAttachments(appRemRegIdList, type, pageId));
            } catch (IOException e) {
                log.error("SingleAttachmentDownLoadTask.execute has error", e);
                error.set(e);
            }
        });
        // 开始时间
        int attsize = 0;
        Instant startTime = Instant.now();
        // 5min之后时间
        Instant endTime = startTime.plus(Duration.ofMinutes(5));
        String path = "";
        // 直到获取到下载地址，根据缓存中的附件数量返回进度
        while (attsize <= time) {
            String attachmentsize = (String) AttachmentLocalCache.createCache().get("cacheAttachmentSize_" + pageId);
            // A missing or empty entry counts as 0.
            attsize = StringUtils.isEmpty(attachmentsize) ? 0 : Integer.parseInt(attachmentsize);
            // With time 0 the percentage is not computed, so there is no division by zero, and the
            // no-attachments message is reported instead.
            if (time == 0) {
                feedbackProgress(0, ResManager.loadKDString("附件已不存在，无法下载。",
                        "SingleAttachmentDownLoadTask_2", "sihc-soecadm-business"), null);
            } else {
                // For example, 1 of 4 fetched reports 100 / 4 = 25 percent.
                feedbackProgress(attsize * 100 / time, String.format(ResManager.loadKDString("关闭弹窗将导致下载任务终止，请勿关闭弹窗。\r\n"
                        + "共%s个附件，当前已获取%s个附件...", "SingleAttachmentDownLoadTask_3",
                        "sihc-soecadm-business"), time, attsize), null);
            }
            // 完成后跳出循环
            if (!StringUtil.isBlank(url.get())) {
                // The service's relative path is prefixed with the domain context URL.
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                attsize = time + 1;
                // 清除缓存
                AttachmentLocalCache.createCache().remove(new String[]{"cacheAttachmentSize_" + pageId});
            } else if (error.get() != null) {
                attsize = time + 1;
                // On error the page's count entry is removed as well, so it is not left behind for
                // this pageId.
                AttachmentLocalCache.createCache().remove(new String[]{"cacheAttachmentSize_" + pageId});
            }
            // 如果任务被停止或超时 停止任务
            if (isStop() || Instant.now().isAfter(endTime)) {
                stop();
            }
        }
        // success is "false" when building the archive failed, and url is "" when no path was produced.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        // "false" only when the service threw IOException; path is then "".
        result.put("success", error.get() == null ? "true" : "false");
        result.put("url", path);
        feedbackCustomdata(result);
    }
}
