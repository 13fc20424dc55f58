// Stand-in for the HR platform's extension-plugin proxy: same behaviour as the platform's PluginProxy.
package kd.hr.hbp.business.service.diff;

import kd.bos.extplugin.PluginProxy;

public class HRPluginProxy<T> extends PluginProxy<T> {

    HRPluginProxy(T defaultImpl) {
        super(defaultImpl);
    }
}
