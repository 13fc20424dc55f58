// Stand-in for the platform's application metadata cache: the info of an application by its number.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    /** An application's id; in this stand-in the id is the application number. */
    public static final class AppInfo {
        private final String id;

        public AppInfo(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }
}
