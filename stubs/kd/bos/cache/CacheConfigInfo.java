// Stand-in for the platform's cache configuration: item limit and timeout of a local cache.
package kd.bos.cache;

public class CacheConfigInfo {

    private int maxItemSize;
    private int timeout;

    public int getMaxItemSize() { return maxItemSize; }
    public void setMaxItemSize(int maxItemSize) { this.maxItemSize = maxItemSize; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
