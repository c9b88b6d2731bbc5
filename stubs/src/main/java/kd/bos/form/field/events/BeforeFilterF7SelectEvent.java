package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Host platform stand-in: before the selection list of a list's filter field opens.
 */
public class BeforeFilterF7SelectEvent {

    private final String fieldName;
    private List<QFilter> qfilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setQfilters(List<QFilter> filters) {
        qfilters = filters;
    }

    public void addCustomQFilter(QFilter filter) {
        qfilters.add(filter);
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
