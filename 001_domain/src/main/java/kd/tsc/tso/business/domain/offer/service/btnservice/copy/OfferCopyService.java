package kd.tsc.tso.business.domain.offer.service.btnservice.copy;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * The offer page opened by the list operation copy (of a discarded or terminated offer).
 */
public class OfferCopyService {

    private OfferCopyService() {
    }

    private static class Instance {
        private static final OfferCopyService INSTANCE = new OfferCopyService();
    }

    public static OfferCopyService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * A copy page is opened new with the source offer as primary key; once set up it carries the
     * custom parameter copy = "1" until its first save.
     */
    public boolean isViewFromCopy(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        if ("1".equals(String.valueOf((Object) parameter.getCustomParam("copy")))) {
            return true;
        }
        return parameter instanceof BillShowParameter && parameter.getStatus() == OperationStatus.ADDNEW
                && ((BillShowParameter) parameter).getPkId() != null;
    }

    /**
     * Resets the copied offer to a new, pending offer: no id, approval, letter or discard reason yet, and the code rule's
     * preview number, as a new offer shows.
     */
    public static void initOfferModel(IDataModel model) {
        model.getDataEntity().set("id", 0L);
        model.setValue("status", OfferStatus.PRE_APPLY.getCode());
        model.setValue("billstatus", null);
        model.setValue("offerletter", null);
        model.setValue("offerauditno", null);
        model.setValue("letterauditno", null);
        model.setValue("inductionstatus", null);
        model.setValue("offerabandondesc", null);
        model.setValue("number", CodeRuleServiceHelper.readNumber("tso_somk_offerbase", model.getDataEntity(), null));
    }

    /** A copy page can only be saved, submitted or cancelled. */
    public void initButtonForCopy(IFormView view) {
        view.setVisible(Boolean.TRUE, "bar_save", "bar_submit", "bar_cancel");
        view.setVisible(Boolean.FALSE, "bar_edit", "bar_send", "bar_getappfile", "bar_abandon", "bar_delete");
    }
}
