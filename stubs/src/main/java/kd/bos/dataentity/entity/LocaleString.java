package kd.bos.dataentity.entity;

/**
 * Host platform stand-in: a multi-language text; here it holds one language.
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
