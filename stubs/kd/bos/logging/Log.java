// Stand-in for the platform's logger: writes to java.util.logging, quietly (level FINE for info).
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String format, Object... args);

    void error(String msg, Throwable e);

    void error(Throwable e);
}
