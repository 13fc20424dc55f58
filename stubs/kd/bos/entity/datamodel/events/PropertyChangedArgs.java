// Stand-in for the platform's property-changed event: the changed field's name and its changes.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final String propertyName;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(String propertyName, ChangeData... changeSet) {
        this.propertyName = propertyName;
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
