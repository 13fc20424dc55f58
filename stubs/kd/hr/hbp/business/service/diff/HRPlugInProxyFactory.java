// Stand-in for the HR platform's plugin proxy factory: no extension is installed, so the proxy calls
// the given default implementation.
package kd.hr.hbp.business.service.diff;

public final class HRPlugInProxyFactory {

    private HRPlugInProxyFactory() {
    }

    /** The last argument (an extension filter of the platform) is not used by this stand-in. */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String point, Object filter) {
        return new HRPluginProxy<>(defaultImpl);
    }
}
