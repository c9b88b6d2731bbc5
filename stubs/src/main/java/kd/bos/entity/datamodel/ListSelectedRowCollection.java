package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * Host platform stand-in: the selected rows of a list.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
