package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

/**
 * Host platform stand-in: a list control with its filter, its rows' cell listeners and styles.
 */
public class BillList extends Control {

    private FilterParameter filterParameter = new FilterParameter();
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private ListSelectedRow currentRow;

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow row) {
        this.currentRow = row;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    public List<Consumer<PackageDataEvent>> getPackageDataListeners() {
        return packageDataListeners;
    }

    /**
     * Only the number of styles goes into the control's state in this stub; the platform's list
     * control applies the given styles to its cells.
     */
    public void setCellStyle(List<CellStyle> styles) {
        getState().put("cellStyles", styles.size());
    }
}
