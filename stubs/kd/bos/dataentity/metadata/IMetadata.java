// Stand-in for the platform's metadata element: something with a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
