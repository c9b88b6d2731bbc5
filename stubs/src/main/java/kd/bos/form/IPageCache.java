package kd.bos.form;

/**
 * Host platform stand-in: a page's cache of texts.
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
