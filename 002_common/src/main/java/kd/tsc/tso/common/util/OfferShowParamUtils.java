package kd.tsc.tso.common.util;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * Show parameters of the pages the offer pages open: application file, offer bill, letter change bill, head form.
 */
public class OfferShowParamUtils {

    private static final String APP_FILE_FORM = "tsrsc_appfile_viewmabr";
    private static final String OFFER_BILL_FORM = "tso_somk_offerapproveinfo";
    private static final String CHANGE_LETTER_BILL_FORM = "tso_changeletterbill";

    /** The candidate's application file in a new tab, read-only, without buttons and in its small layout. */
    public static FormShowParameter getAppFileParam(long appFileId, String parentPageId) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId(APP_FILE_FORM);
        param.setPkId(appFileId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setPageId(appFileId + parentPageId + APP_FILE_FORM);
        param.setStatus(OperationStatus.VIEW);
        param.setCustomParam("isHideAllBtn", Boolean.TRUE);
        param.setCustomParam("isMinPage", Boolean.TRUE);
        return param;
    }

    /** The offer approval bill in a new tab, read-only. */
    public static FormShowParameter getOfferBillParam(long offerBillId, String parentPageId) {
        return billInNewTab(OFFER_BILL_FORM, offerBillId, parentPageId);
    }

    /** The offer letter validity change bill in a new tab, read-only. */
    public static FormShowParameter getChangeLetterBillParam(long changeBillId, String parentPageId) {
        return billInNewTab(CHANGE_LETTER_BILL_FORM, changeBillId, parentPageId);
    }

    /** A head form in the page's head panel, given the record id (offer, onboarding record or approval bill). */
    public static FormShowParameter getOfferHeadInfoParam(long id, OperationStatus status, String headFormId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(headFormId);
        param.getOpenStyle().setTargetKey("headinfopanel");
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.setStatus(status);
        param.setCustomParam("id", id);
        return param;
    }

    private static BillShowParameter billInNewTab(String formId, long pkId, String parentPageId) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pkId);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setPageId(pkId + parentPageId + formId);
        param.setStatus(OperationStatus.VIEW);
        return param;
    }
}
