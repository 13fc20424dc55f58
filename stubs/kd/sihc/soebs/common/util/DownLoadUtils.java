// Stand-in for the sibling module's download utilities: a PDF renderer is not rebuilt, the "PDF" file holds the given text.
package kd.sihc.soebs.common.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;

public class DownLoadUtils {

    private static final int TIMEOUT = 180;

    /** Saves the content as "document.pdf" in the temp file cache and returns its url. */
    public static String toPdf(String content) {
        return toPdf("document", content);
    }

    /** Saves "title" and the content as "<title>.pdf" in the temp file cache and returns its url. */
    public static String toPdf(String title, String content) {
        byte[] bytes = text(title, content).getBytes(StandardCharsets.UTF_8);
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        return cache.saveAsUrl(title + ".pdf", new ByteArrayInputStream(bytes), TIMEOUT);
    }

    /** Size in bytes of the file that {@link #toPdf(String)} makes of the content. */
    public static int getDownLoadFileByte(String content) {
        return text("document", content).getBytes(StandardCharsets.UTF_8).length;
    }

    private static String text(String title, String content) {
        return title + System.lineSeparator() + (content == null ? "" : content);
    }
}
