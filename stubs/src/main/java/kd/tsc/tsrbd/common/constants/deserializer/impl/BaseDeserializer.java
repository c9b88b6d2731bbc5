package kd.tsc.tsrbd.common.constants.deserializer.impl;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Replacement of the sibling application's value deserializer (not to be had here): converts a raw
 * value (as an external system sends it) to the type of one property and sets it.
 */
public abstract class BaseDeserializer {

    /** Sets the property key of target to rawValue converted to the property's type; option is not used here. */
    public void parserValue(DynamicObject target, String key, Object rawValue, Object option) {
        target.set(key, rawValue == null ? null : convert(target, key, rawValue));
    }

    /** The raw value (not null) converted to the property's type. */
    protected abstract Object convert(DynamicObject target, String key, Object rawValue);
}
