package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: the filter and order of a list control.
 */
public class FilterParameter {

    private QFilter filter;
    private String orderBy;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
