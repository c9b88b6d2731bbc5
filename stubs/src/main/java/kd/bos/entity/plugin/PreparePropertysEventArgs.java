package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Host platform stand-in: the fields an operation loads; the stand-in loads whole objects.
 */
public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
