// Stand-in for the platform's temp file cache: saves bytes under <file folder>/tempfile/<id>/<name>
// and returns a URL that getInputStream reads back; compress zips several files into a new one.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.exception.KDException;
import kd.bos.fileservice.LocalFiles;
import kd.bos.url.UrlService;

public class TempFileCache {

    /** Saves the stream and returns its URL relative to the domain context URL. Timeout (seconds) is not enforced. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String fileName = safeName(name);
        LocalFiles.write(LocalFiles.TEMP_DIR + "/" + id + "/" + fileName, in);
        return LocalFiles.TEMP_DIR + "/download.do?id=" + id + "&name="
                + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
    }

    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        return UrlService.getDomainContextUrl() + "/" + saveAsUrl(name, in, timeout);
    }

    public InputStream getInputStream(String url) {
        return LocalFiles.open(url);
    }

    /** Zips the files behind urls (temp-file or attachment URLs) into one temp file; returns its full URL. */
    public String compress(String name, String[] urls, int timeout) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (String url : urls) {
                String entry = LocalFiles.nameOf(url);
                String unique = entry;
                for (int i = 1; !names.add(unique); i++) {
                    int dot = entry.lastIndexOf('.');
                    unique = dot > 0 ? entry.substring(0, dot) + "(" + i + ")" + entry.substring(dot) : entry + "(" + i + ")";
                }
                zip.putNextEntry(new ZipEntry(unique));
                try (InputStream in = LocalFiles.open(url)) {
                    in.transferTo(zip);
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new KDException("cannot compress " + name, e);
        }
        return saveAsFullUrl(name, new java.io.ByteArrayInputStream(bytes.toByteArray()), timeout);
    }

    private static String safeName(String name) {
        String n = name == null || name.isBlank() ? "file" : name.replace('\\', '_').replace('/', '_');
        return n.equals("..") || n.equals(".") ? "file" : n;
    }
}
