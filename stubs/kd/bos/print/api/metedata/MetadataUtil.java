// Stand-in for the print metadata loader (the print designer is not rebuilt): no template
// metadata is kept, so every template id is answered as unknown (null).
package kd.bos.print.api.metedata;

public final class MetadataUtil {

    private MetadataUtil() {
    }

    public static PrintMetadata getMetadata(String templateId) {
        return null;
    }
}
