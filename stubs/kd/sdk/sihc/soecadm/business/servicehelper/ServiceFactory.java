// Stand-in for the SDK's service factory: one cached instance per class, as the sibling module's factory keeps them.
package kd.sdk.sihc.soecadm.business.servicehelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    /** The cached instance of the class (any class, the project's own included), made on first use. */
    public static <T> T getService(Class<T> clazz) {
        return kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(clazz);
    }
}
