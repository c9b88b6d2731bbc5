package kd.bos.dataentity.resource;

/**
 * Host platform stand-in: multi-language texts. There are no translations here, so the default
 * text is returned, formatted with the arguments when there are any.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
