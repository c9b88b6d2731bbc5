package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;

/**
 * Host platform stand-in: creates entity objects from the metadata.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return Orm.newObject(entity);
    }
}
