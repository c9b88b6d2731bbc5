package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Host platform stand-in: an object an operation works on, as its validators see it.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
