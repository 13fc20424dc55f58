// Stand-in for the platform's language enum: the current language of the request.
package kd.bos.lang;

public enum Lang {
    zh_CN;

    private static volatile Lang current = zh_CN;

    public static Lang get() {
        return current;
    }
}
