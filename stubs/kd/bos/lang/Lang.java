// Stand-in for the platform's language enum: the current language of the request.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    private static volatile Lang current = zh_CN;

    public static Lang get() {
        return current;
    }

    public static void set(Lang lang) {
        current = lang == null ? zh_CN : lang;
    }
}
