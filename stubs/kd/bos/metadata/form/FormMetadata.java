// Stand-in for the platform's form metadata: the entity the form is bound to.
package kd.bos.metadata.form;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class FormMetadata {
    private final String entityNumber;

    public FormMetadata(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The metadata id of the entity this form is bound to. */
    public String getEntityId() {
        return MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
    }
}
