// Stand-in for the platform's data cache manager. The stand-in store keeps no cache beside the rows, so nothing
// stays stale and removal has nothing to drop; the keys removed are kept for inspection.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityCacheManager {
    private final IDataEntityType type;
    private final List<Object> removed = new ArrayList<>();

    public DataEntityCacheManager(IDataEntityType type) {
        this.type = type;
    }

    public void removeByPrimaryKey(Object... pks) {
        removed.addAll(Arrays.asList(pks));
    }
}
