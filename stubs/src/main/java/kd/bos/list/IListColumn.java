package kd.bos.list;

/**
 * Host platform stand-in: a column of a list.
 */
public interface IListColumn {

    String getListFieldKey();

    void setFixed(boolean fixed);
}
