// Stand-in for the print metadata loader (the print designer is not rebuilt): a template's metadata is its stored
// "bos_print_meta" row; each row of its "controls" entry (viewtext, bindfield, bindtext) is a text control of one page.
package kd.bos.print.api.metedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.store.MemoryStore;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;

public final class MetadataUtil {

    public static final String META_ENTITY = "bos_print_meta";

    private MetadataUtil() {
    }

    /** The metadata of the stored template with the id, or null when none is stored. */
    public static PrintMetadata getMetadata(String templateId) {
        if (templateId == null || !templateId.matches("-?\\d+")) {
            return null;
        }
        DynamicObject meta = MemoryStore.find(META_ENTITY, Long.valueOf(templateId));
        if (meta == null) {
            return null;
        }
        PrintMetadata metadata = new PrintMetadata();
        List<Control> page = new ArrayList<>();
        for (DynamicObject row : meta.getDynamicObjectCollection("controls")) {
            Object bindText = row.get("bindtext");
            page.add(new Text(row.getString("viewtext"), row.getString("bindfield"),
                    bindText instanceof LocaleString ? (LocaleString) bindText : new LocaleString(row.getString("bindtext"))));
        }
        metadata.getPages().add(page);
        return metadata;
    }
}
