// Stand-in for the sibling module's cadre-CV Word service: copies a stored Word file into the temp file cache for download.
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.fileservice.FileServiceFactory;

public class CadreCVWordService {

    /** Download url (temp file cache) of the file stored at {@code filePath}, under the name given. */
    public String saveAndGetAttachmentUrl(String filePath, String fileName) {
        TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(filePath)) {
            return cache.saveAsUrl(fileName, inputStream, 180);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
