// Stand-in support for the platform's file services: the one local folder that attachment files,
// temp files and print outputs live in (system property kd.files.root, default <tmp>/soecadm-files).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import kd.bos.exception.KDException;

public final class LocalFiles {

    public static final String TEMP_DIR = "tempfile";

    private LocalFiles() {
    }

    public static Path root() {
        Path root = Paths.get(System.getProperty("kd.files.root",
                Paths.get(System.getProperty("java.io.tmpdir"), "soecadm-files").toString()));
        try {
            return Files.createDirectories(root).toAbsolutePath().normalize();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The file of a stored path ("/app/form/1/x.pdf"); a path leaving the folder is refused. */
    public static Path resolve(String path) {
        Path root = root();
        String p = path == null ? "" : path.replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        Path file = root.resolve(p).normalize();
        if (!file.startsWith(root)) {
            throw new KDException("path outside the file folder: " + path);
        }
        return file;
    }

    public static void write(String path, InputStream in) {
        Path file = resolve(path);
        try (InputStream src = in) {
            Files.createDirectories(file.getParent());
            Files.copy(src, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new KDException("cannot write file " + path, e);
        }
    }


    /** Opens a stored path, a temp-file URL or an attachment URL. */
    public static InputStream open(String pathOrUrl) {
        Path file = fileOf(pathOrUrl);
        try {
            return Files.newInputStream(file);
        } catch (IOException e) {
            throw new KDException("file not found: " + pathOrUrl, e);
        }
    }

    /** File name (last segment) of a stored path, temp-file URL or attachment URL. */
    public static String nameOf(String pathOrUrl) {
        return fileOf(pathOrUrl).getFileName().toString();
    }

    static Path fileOf(String pathOrUrl) {
        String tempId = param(pathOrUrl, "id");
        if (pathOrUrl != null && pathOrUrl.contains(TEMP_DIR + "/") && tempId != null) {
            Path dir = resolve(TEMP_DIR + "/" + tempId);
            try (Stream<Path> files = Files.list(dir)) {
                return files.findFirst().orElseThrow(() -> new KDException("temp file is empty: " + pathOrUrl));
            } catch (IOException e) {
                throw new KDException("temp file not found: " + pathOrUrl, e);
            }
        }
        return resolve(pathOf(pathOrUrl));
    }

    /** The stored path behind an attachment URL (its path parameter); other strings are paths already. */
    public static String pathOf(String url) {
        String path = param(url, "path");
        return path != null ? path : url;
    }

    /** Value of a query parameter of url, decoded, or null. */
    public static String param(String url, String name) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return null;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
