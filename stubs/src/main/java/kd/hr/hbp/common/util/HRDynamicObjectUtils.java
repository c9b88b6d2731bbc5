package kd.hr.hbp.common.util;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import standin.EntityMeta;

/**
 * Host platform stand-in: copies the values of the properties that both objects' entities have,
 * by name and of the same type (a reference to the same entity); the id is not copied.
 */
public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (EntityMeta.Field f : source.getDataEntityType().fields()) {
            EntityMeta.Field t = target.getDataEntityType().field(f.name);
            if (t != null && t.type.equals(f.type) && Objects.equals(t.refEntity, f.refEntity)) {
                target.set(f.name, source.get(f.name));
            }
        }
    }
}
