// Stand-in for the platform's form metadata: the form's number, its entity and its panels by key.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.container.FlexPanelAp;

public class FormMetadata {
    private final String number;
    private final String entityNumber;
    private final Map<String, FlexPanelAp> panels = new LinkedHashMap<>();

    public FormMetadata(String number, String entityNumber) {
        this.number = number;
        this.entityNumber = entityNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getId() {
        return MetadataDao.getIdByNumber(number, MetaCategory.Form);
    }

    /** The metadata id of the entity this form is bound to. */
    public String getEntityId() {
        return MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
    }

    public void addPanel(FlexPanelAp panel) {
        panels.put(panel.getKey(), panel);
    }

    public FlexPanelAp getPanel(String key) {
        return panels.get(key);
    }
}
