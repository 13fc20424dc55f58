// Stand-in for the platform's ISV service: the developer (ISV) id of this installation
// (system property kd.isv.id, default "local").
package kd.bos.servicehelper;

public final class ISVServiceHelper {

    private ISVServiceHelper() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv.id", "local"));
    }

    public static final class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
