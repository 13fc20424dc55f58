// Stand-in for the platform's data entity property: a named property that reads its value from a data object.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    Object getValue(Object dataEntity);

    LocaleString getDisplayName();
}
