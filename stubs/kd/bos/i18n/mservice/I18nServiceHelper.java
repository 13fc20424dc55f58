// Stand-in for the platform's i18n service: formats a date in the request's language (yyyy-MM-dd).
package kd.bos.i18n.mservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class I18nServiceHelper {

    private I18nServiceHelper() {
    }

    public static String dateFormat(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
