package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Host platform stand-in: the model is about to load its data.
 */
public class LoadDataEventArgs extends EventObject {

    public LoadDataEventArgs(Object source) {
        super(source);
    }
}
