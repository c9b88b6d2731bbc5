package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Host platform stand-in: the properties of an entity.
 */
public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {

    private final List<IDataEntityProperty> properties;

    public DataEntityPropertyCollection(List<IDataEntityProperty> properties) {
        this.properties = properties;
    }

    /** The property of that name, or null. */
    public IDataEntityProperty get(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return properties.iterator();
    }
}
