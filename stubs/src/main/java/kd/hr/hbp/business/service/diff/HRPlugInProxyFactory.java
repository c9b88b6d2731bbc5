package kd.hr.hbp.business.service.diff;

/**
 * Host platform stand-in: proxies of extension points. The stand-in has no extension registry,
 * so no extension is ever present and the default implementation is not called through the proxy.
 */
public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> extPoint, String extPointKey, Object param) {
        return new HRPluginProxy<>(null);
    }
}
