package kd.bos.logging;

import java.util.Arrays;

/**
 * Host platform stand-in: loggers that write warnings and errors to standard error, and info too
 * when the system property {@code standin.log} is true.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                if (Boolean.getBoolean("standin.log")) {
                    write("INFO", message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object... args) {
                System.err.println(level + " " + type.getSimpleName() + " " + message
                        + (args.length == 0 ? "" : " " + Arrays.toString(args)));
            }
        };
    }
}
