// Stand-in for the platform's resource manager: returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    /** Returns text; when arguments are given, fills its %s- or {0}-style placeholders with them. */
    public static String loadKDString(String text, String key, String app, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        try {
            if (text.contains("%")) {
                return String.format(text, args);
            }
            return text.contains("{") ? MessageFormat.format(text.replace("'", "''"), args) : text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Older two-argument form: returns the given text. */
    public static String LoadKDString(String text, String key) {
        return text;
    }
}
