// Stand-in for the platform's form metadata: the form's number and the entity it is bound to.
package kd.bos.metadata.form;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class FormMetadata {
    private final String number;
    private final String entityNumber;

    public FormMetadata(String number, String entityNumber) {
        this.number = number;
        this.entityNumber = entityNumber;
    }

    public String getNumber() {
        return number;
    }

    /** The metadata id of the entity this form is bound to. */
    public String getEntityId() {
        return MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
    }
}
