/*
 * Fills the labels of the head form shown above an offer or onboarding page, and handles the
 * control that links to the candidate's application file. initPageInfo takes an OfferHeadInfoBO
 * that the caller has already built. The before-click handler checks the view-detail permission
 * and can cancel the click. The click handler then opens the application file of the record held
 * in the head model's "offer" field. Both handlers ignore every control except appfilevector.
 */
package kd.tsc.tso.business.domain.offer.service.head;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * The head form of an offer or onboarding page: its labels and the link to the application file.
 */
public class OfferHeadFormPluginService {

    /**
     * Key of the candidate name control, the only control whose clicks the two handlers act on.
     */
    private static final String APP_FILE_VECTOR = "appfilevector";

    private static final String APP_FILE_ENTITY = "tsrsc_appfile_viewmabr";

    private OfferHeadFormPluginService() {
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and the JVM's class
     * initialisation builds it only once.
     */
    private static class Instance {
        private static final OfferHeadFormPluginService INSTANCE = new OfferHeadFormPluginService();
    }

    public static OfferHeadFormPluginService getInstance() {
        return Instance.INSTANCE;
    }

    /** Fills the head labels from the BO; the status label is styled after the status. */
    public void initPageInfo(IFormView view, OfferHeadInfoBO bo) {
        setText(view, "number", bo.getNumber());
        setText(view, "applytime", bo.getApplyTime());
        setText(view, "applicantname", bo.getApplicantName());
        setText(view, "recruittype", bo.getRecruitType());
        setText(view, "busunitname", bo.getBusUnit());
        // Without a status, the status label keeps the text and look it already had.
        if (bo.getOfferStatus() != null) {
            setText(view, "status", bo.getOfferStatus().getName());
            view.updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(bo.getOfferStatus()));
        }
    }

    /** A click on the candidate needs the permission to view application file details. */
    public void handleCddNameBeforeClickEvt(BeforeClickEvent evt, IFormView view) {
        if (!isAppFileVector(evt)) {
            return;
        }
        // The permission is checked in the org of the request context, not in the offer's business
        // unit. Without it the click is cancelled and a tip is shown.
        if (!OfferPermService.getInstance().verifyHasPerm("bar_viewdetail", APP_FILE_ENTITY, TSCRequestContext.getOrgId())) {
            evt.setCancel(true);
            view.showTipNotification(OfferMultilingualConstants.hasNoAppFilePerm());
        }
    }

    /** Opens the application file of the record the head shows. */
    public void handleCddNameLblClickEvt(EventObject evt, IFormView view) {
        if (!isAppFileVector(evt)) {
            return;
        }
        DynamicObject record = view.getModel().getDataEntity().getDynamicObject("offer");
        // No offer, or an offer with no application file (id 0), opens nothing.
        if (record == null || record.getLong("appfile.id") == 0) {
            return;
        }
        FormShowParameter parameter = OfferShowParamUtils.getAppFileParam(record.getLong("appfile.id"), view.getPageId());
        view.showForm(parameter);
    }

    private boolean isAppFileVector(EventObject evt) {
        // A source that is not a Control, null included, fails the instanceof test.
        return evt.getSource() instanceof Control && APP_FILE_VECTOR.equals(((Control) evt.getSource()).getKey());
    }

    private void setText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        label.setText(text);
    }
}
