// Stand-in for the platform's URL service: local URLs (base from system property kd.domain.contextUrl).
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        String url = System.getProperty("kd.domain.contextUrl", "http://localhost:8080/ierp");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Download URL of a stored attachment path (the path is encoded unless it is already). */
    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + encode(path);
    }

    public static String getAttachmentPreviewUrl(String path) {
        return getDomainContextUrl() + "/attachment/preview.do?path=" + encode(path);
    }

    private static String encode(String path) {
        if (path == null) {
            return "";
        }
        boolean encoded = path.contains("%") && !path.contains("/");
        return encoded ? path : URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
