package kd.bos.dataentity.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Host platform stand-in: which properties of an object changed since it was loaded.
 */
public class DataEntityState {

    private final Set<Integer> changed = new HashSet<>();

    public void setBizChanged(int ordinal, boolean bizChanged) {
        if (bizChanged) {
            changed.add(ordinal);
        } else {
            changed.remove(ordinal);
        }
    }

    public boolean isBizChanged(int ordinal) {
        return changed.contains(ordinal);
    }
}
