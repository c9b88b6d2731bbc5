package kd.bos.dataentity.entity;

import java.util.ArrayList;

import standin.EntityMeta;
import standin.Orm;

/**
 * Host platform stand-in: the rows of an entry, or a list of objects.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final EntityMeta rowType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(EntityMeta rowType) {
        this.rowType = rowType;
    }

    public EntityMeta getDynamicObjectType() {
        return rowType;
    }

    /** Adds and returns a new row of the collection's row type. */
    public DynamicObject addNew() {
        DynamicObject row = Orm.newObject(rowType);
        add(row);
        return row;
    }
}
