/*
 * Gives the attachment download tasks one shared local memory cache, in which they poll the
 * fetched-attachment count under a page-keyed entry.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;

/**
 * Description: 本地缓存工厂类
 */
public class AttachmentLocalCache {

    //附件缓存引入默认本地缓存，区域级别 maxItemSize 和 timeout超时时间， hr_region 为默认区域 soecadm 为使用的缓存的区域
    public static LocalMemoryCache createCache(){
        // Every call builds the same configuration: up to 5000 items and a timeout value of 30000.
        // It then asks the factory for the named regional cache.
        CacheConfigInfo localConfig = new CacheConfigInfo();
        localConfig.setMaxItemSize(5000);
        localConfig.setTimeout(30000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache( "hr_region","soecadm", localConfig);
    }
}
