package kd.bos.dataentity.entity;

/**
 * Host platform stand-in: the value of a multi-language field.
 */
public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
