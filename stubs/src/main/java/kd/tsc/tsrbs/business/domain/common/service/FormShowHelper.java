package kd.tsc.tsrbs.business.domain.common.service;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;

/**
 * Replacement of the sibling application's builders of show parameters (not to be had here).
 */
public class FormShowHelper {

    /** A bill form opened in that way, with the pk and custom parameters when given. */
    public static BillShowParameter createBillShowParameter(String formId, Object pkId, ShowType showType, Map<String, Object> customParams) {
        return fill(new BillShowParameter(), formId, pkId, showType, customParams);
    }

    /** A base data form opened in that way, with the pk and custom parameters when given. */
    public static BaseShowParameter createBaseFormShowParameter(String formId, Object pkId, ShowType showType, Map<String, Object> customParams) {
        return fill(new BaseShowParameter(), formId, pkId, showType, customParams);
    }

    private static <T extends BillShowParameter> T fill(T parameter, String formId, Object pkId, ShowType showType, Map<String, Object> customParams) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        return parameter;
    }
}
