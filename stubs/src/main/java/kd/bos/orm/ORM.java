package kd.bos.orm;

import standin.Database;

/**
 * Host platform stand-in: the ORM's id generator, a sequence of the stand-in's database.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Database.nextId();
    }
}
