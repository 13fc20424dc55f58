/*
 * Runs as a scheduled task that builds a download link for the selected attachment records and
 * reports progress until the link is ready. The service call runs on a pool thread that carries
 * the request context, and it passes its result back through an atomic URL and an atomic failure
 * flag. The task thread loops, reading the fetched-attachment count stored in the local cache
 * under the page id and reporting it as a percentage of time. After the loop, the success string
 * and the full URL go back as custom data.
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

public class AttachmentDownLoadTask extends AbstractTask {
    private static final AllAttachmentDownloadApplicationService attService = ServiceFactory.getService(
            AllAttachmentDownloadApplicationService.class);
    private static final Log log = LogFactory.getLog(AttachmentDownLoadTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        feedbackProgress(0, ResManager.loadKDString("开始执行",
                "SingleAttachmentDownLoadTask_1", "sihc-soecadm-business"), null);
        Integer type = (Integer) map.get("radiogroupfield");
        // attinfo holds the attachment entries to package; time is the total count shown in the
        // progress text.
        List<Map<String, Object>> downloadAttachments = (List<Map<String, Object>>) map.get("attinfo");
        Integer time = (Integer) map.get("time");
        String pageId = (String) map.get("pageId");
        // Shared with the pool thread. It stays "" if the service throws IOException, and the
        // failure flag ends the loop.
        AtomicReference<String> url = new AtomicReference<>("");
        AtomicBoolean failed = new AtomicBoolean(false);
        // Asynchronous so progress can be reported while the archive is built; only url and failed
        // cross between the threads.
        ThreadPools.executeOnceIncludeRequestContext("AttachmentBchDgPlugin", () -> {
            try {
                // The returned path is relative; it is joined to the domain context URL below.
                url.set(attService.multiGroupByActivityByDownLoadAttachments(downloadAttachments, type, pageId));
            } catch (IOException e) {
                log.error("AttachmentDownLoadTask.execute has error", e);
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
            // An absent or empty count is read as 0.
            attsize = StringUtils.isEmpty(attachmentsize) ? 0 : Integer.parseInt(attachmentsize);
            // time 0 skips the division and shows the no-attachments message instead.
            if (time == 0) {
                feedbackProgress(0, ResManager.loadKDString("附件已不存在，无法下载。",
                        "SingleAttachmentDownLoadTask_2", "sihc-soecadm-business"), null);
            } else {
                // For example, 5 of 20 fetched reports 500 / 20 = 25 percent.
                feedbackProgress(attsize * 100 / time, String.format(ResManager.loadKDString("关闭弹窗将导致下载任务终止，请勿关闭弹窗。\r\n"
                        + "共%s个附件，当前已获取%s个附件...", "SingleAttachmentDownLoadTask_3",
                        "sihc-soecadm-business"), time, attsize), null);
            }
            // 完成后跳出循环
            if (!StringUtil.isBlank(url.get())) {
                path = UrlService.getDomainContextUrl() + "/" + url.get();
                attsize = time + 1;
                // 清除缓存
                AttachmentLocalCache.createCache().remove(new String[]{"cacheAttachmentSize_" + pageId});
            }
            // Checked on every pass, independent of the link branch. A failure ends the loop and
            // leaves the cache entry in place.
            if (failed.get()) {
                attsize = time + 1;
            }
            // 如果任务被停止或超时 停止任务
            if (isStop() || Instant.now().isAfter(endTime)) {
                stop();
            }
        }
        // The result says failure if the service threw. An empty url means the link never came back.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(16);
        // "false" only when the service threw IOException.
        result.put("success", failed.get() ? "false" : "true");
        result.put("url", path);
        feedbackCustomdata(result);
    }
}
