package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Host platform stand-in: a property of an entity.
 */
public interface IDataEntityProperty {

    String getName();

    int getOrdinal();

    Class<?> getPropertyType();

    LocaleString getDisplayName();
}
