package kd.bos.orm.datamanager;

/**
 * Host platform stand-in: the ORM's entity cache of a table. The stand-in's ORM keeps no cache and
 * reads the table on every load, so after direct SQL there is nothing to evict.
 */
public class DataEntityCacheManager {

    private final String tableName;

    public DataEntityCacheManager(String tableName) {
        this.tableName = tableName;
    }

    public void removeByDt() {
        // every load reads table tableName afresh
    }
}
