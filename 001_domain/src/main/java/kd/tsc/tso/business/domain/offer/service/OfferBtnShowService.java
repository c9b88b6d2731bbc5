package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Which toolbar buttons the offer page and the offer approval bill page show, by page status, record status and permission.
 */
public class OfferBtnShowService {

    private static final String BTN_SAVE = "bar_save";
    private static final String BTN_SUBMIT = "bar_submit";
    private static final String BTN_EDIT = "bar_edit";
    private static final String BTN_CANCEL = "bar_cancel";
    private static final String BTN_SEND = "bar_send";
    private static final String BTN_GETAPPFILE = "bar_getappfile";
    private static final String BTN_ABANDON = "bar_abandon";
    private static final String BTN_DELETE = "bar_delete";

    private static final String BILL_PERM_ENTITY = "tso_somk_offerbill";

    /**
     * Offer page: editing shows save, submit and cancel; viewing a pending offer with no bill in approval shows edit
     * and submit; an approved offer whose letter waits to be sent shows send. The application file is always reachable.
     */
    public static Pair<List<String>, List<String>> getBaseShowButtons(IFormView view) {
        List<String> all = Arrays.asList(BTN_SAVE, BTN_SUBMIT, BTN_EDIT, BTN_CANCEL, BTN_SEND, BTN_GETAPPFILE);
        List<String> candidates = new ArrayList<>();
        candidates.add(BTN_GETAPPFILE);
        DynamicObject offer = view.getModel().getDataEntity(true);
        if (isEditing(view)) {
            candidates.addAll(Arrays.asList(BTN_SAVE, BTN_SUBMIT, BTN_CANCEL));
        } else {
            OfferStatus status = OfferStatusUtil.getOfferStatus(offer);
            if (status == OfferStatus.PRE_APPLY && isBillOpen(offer.getString("billstatus"))) {
                candidates.addAll(Arrays.asList(BTN_EDIT, BTN_SUBMIT));
            }
            if (status == OfferStatus.APPLY_PASS && OfferStatusUtil.getLetterStatusByOffer(offer) == OfferLetterStatus.PRE_SEND) {
                candidates.add(BTN_SEND);
            }
        }
        return split(all, candidates, view.getEntityId(), offer);
    }

    /**
     * Approval bill page: editing shows save, submit and cancel; viewing a draft bill shows edit, submit and delete,
     * a bill sent back for resubmission edit, submit and abandon; a bill in approval, passed or abandoned shows none.
     */
    public static Pair<List<String>, List<String>> getBillShowButtons(IFormView view) {
        List<String> all = Arrays.asList(BTN_SAVE, BTN_SUBMIT, BTN_EDIT, BTN_CANCEL, BTN_ABANDON, BTN_DELETE);
        List<String> candidates = new ArrayList<>();
        DynamicObject bill = view.getModel().getDataEntity(true);
        OfferAuditStatus status = OfferStatusUtil.getOfferAuditStatus(bill);
        if (isEditing(view)) {
            candidates.addAll(Arrays.asList(BTN_SAVE, BTN_SUBMIT, BTN_CANCEL));
        } else if (status == OfferAuditStatus.TEMPORARY) {
            candidates.addAll(Arrays.asList(BTN_EDIT, BTN_SUBMIT, BTN_DELETE));
        } else if (status == OfferAuditStatus.WAIT_RESUBMIT) {
            candidates.addAll(Arrays.asList(BTN_EDIT, BTN_SUBMIT, BTN_ABANDON));
        }
        return split(all, candidates, BILL_PERM_ENTITY, bill);
    }

    private static boolean isEditing(IFormView view) {
        OperationStatus status = view.getFormShowParameter().getStatus();
        return status == OperationStatus.EDIT || status == OperationStatus.ADDNEW;
    }

    /** No approval bill yet, or one that is a draft or sent back. */
    private static boolean isBillOpen(String billStatus) {
        return HRStringUtils.isEmpty(billStatus) || OfferAuditStatus.TEMPORARY.getCode().equals(billStatus)
                || OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(billStatus);
    }

    /** (shown, hidden): a candidate button is shown when the user holds its permission item. */
    private static Pair<List<String>, List<String>> split(List<String> all, List<String> candidates, String permEntity,
            DynamicObject data) {
        DynamicObject busUnit = OfferUtils.checkHasProperty(data, "busunit") ? data.getDynamicObject("busunit") : null;
        long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
        List<String> show = new ArrayList<>();
        List<String> hide = new ArrayList<>();
        for (String button : all) {
            if (candidates.contains(button) && OfferPermService.getInstance().verifyHasPerm(button, permEntity, orgId)) {
                show.add(button);
            } else {
                hide.add(button);
            }
        }
        return Pair.of(show, hide);
    }
}
