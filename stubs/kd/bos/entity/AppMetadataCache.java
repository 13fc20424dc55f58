// Stand-in for the platform's application metadata cache: the info of an application by its number.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber, appNumber);
    }

    /** An application's id and number; in this stand-in the id is the application number. */
    public static final class AppInfo {
        private final String id;
        private final String number;

        public AppInfo(String id, String number) {
            this.id = id;
            this.number = number;
        }

        public String getId() { return id; }
        public String getNumber() { return number; }
    }
}
