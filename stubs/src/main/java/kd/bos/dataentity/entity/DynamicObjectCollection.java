package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Host platform stand-in: the rows of an entry, or a list of objects.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
