/*
 * Each load goes to Orm: queryOne by key goes to Orm.loadById, and the filter overloads go to
 * Orm.load and take the first row in orderBy order; count uses its entity argument, not the
 * helper's entity.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: loads and saves the objects of one entity on the stand-in's database.
 * Loads return whole objects whatever fields are selected; nothing found gives null or an empty array.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject queryOne(Object pk) {
        return Orm.loadById(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(filters);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = Orm.load(entityName, filters, orderBy);
        return found.isEmpty() ? null : found.get(0);
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters, null);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        return queryOne(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Orm.load(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public int count(String entity, QFilter[] filters) {
        return Orm.count(entity, filters);
    }

    public Object saveOne(DynamicObject obj) {
        Orm.save(obj);
        return obj;
    }

    public void updateOne(DynamicObject obj) {
        Orm.save(obj);
    }

    public void update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Orm.save(obj);
        }
    }
}
