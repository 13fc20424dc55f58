// Stand-in for the platform's log factory: hands out loggers backed by java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return getLog(cls.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    /** Formats "{}" placeholders with the given arguments, as slf4j-style messages do. */
    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        // Unlike slf4j, which keeps a backslash-escaped \{} as literal text, this loop fills every
        // {} it finds, escaped or not, until the arguments run out.
        while (i < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(format.substring(from));
        return sb.toString();
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String format, Object[] args) {
            if (logger.isLoggable(level)) {
                Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                        ? (Throwable) args[args.length - 1] : null;
                logger.log(level, format(format, args), t);
            }
        }

        public void info(String msg) { log(Level.FINE, msg, null); }
        public void info(String format, Object... args) { log(Level.FINE, format, args); }
        public void warn(String msg) { log(Level.WARNING, msg, null); }
        public void warn(String format, Object... args) { log(Level.WARNING, format, args); }
        public void error(String msg) { log(Level.SEVERE, msg, null); }
        public void error(String format, Object... args) { log(Level.SEVERE, format, args); }
        public void error(String msg, Throwable e) { logger.log(Level.SEVERE, msg, e); }
        public void error(Throwable e) { logger.log(Level.SEVERE, String.valueOf(e), e); }
    }
}
