package kd.tsc.tso.formplugin.web.offer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Base of the offer forms' plug-ins: the selected records and the form's parameters and values.
 */
public abstract class AbstractOfferDynamicFramePlugin extends HRDynamicFormBasePlugin {

    /** The ids of the selected rows of a list, or the id of the record a bill shows. */
    protected List<Long> getSelectedOfferIdList() {
        List<Long> ids = new ArrayList<>();
        if (getView() instanceof IListView && getView().getFormShowParameter() instanceof ListShowParameter) {
            for (ListSelectedRow row : ((IListView) getView()).getSelectedRows()) {
                ids.add((Long) row.getPrimaryKeyValue());
            }
        } else if (getModel().getDataEntity().getLong("id") != 0) {
            ids.add(getModel().getDataEntity().getLong("id"));
        }
        return ids;
    }

    public Object getCustomParam(String key) {
        return getView().getFormShowParameter().getCustomParam(key);
    }

    public Map<String, Object> getCustomParams() {
        return getView().getFormShowParameter().getCustomParams();
    }

    public Object getElementValue(String key) {
        return getModel().getValue(key);
    }
}
