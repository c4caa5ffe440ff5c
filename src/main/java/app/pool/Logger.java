/*
 * Static logging entry points whose bodies are empty, so every call has no effect; getLogLevel
 * returns -1 for any message.
 */
package app.pool;

public abstract class Logger {
    public static void logInfo(String message)
    {

    }

    public static int getLogLevel(String message)
    {
        return -1;
    }

    public static void logWithArgs(String message, Object arg1, Object arg2)
    {

    }

    public static void logWithThreeArgs(String message, Object arg1, Object arg2, Object arg3)
    {

    }

    public static void flush()
    {

    }

    public static void logWithCode(String message, int code)
    {

    }

}
