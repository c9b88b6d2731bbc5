package kd.hr.hbp.business.service.diff;

import java.util.function.Function;

/**
 * Host platform stand-in: calls an extension point's registered extension, if there is one.
 */
public class HRPluginProxy<T> {

    private final T extension;

    HRPluginProxy(T extension) {
        this.extension = extension;
    }

    /** Calls the function with the extension, or with null when none is registered. */
    public <R> Object callReplaceIfPresent(Function<T, R> f) {
        return f.apply(extension);
    }
}
