package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.list.IListColumn;

/**
 * Host platform stand-in: a list is about to create its columns.
 */
public class BeforeCreateListColumnsArgs {

    private final List<IListColumn> listColumns = new ArrayList<>();

    public List<IListColumn> getListColumns() {
        return listColumns;
    }
}
