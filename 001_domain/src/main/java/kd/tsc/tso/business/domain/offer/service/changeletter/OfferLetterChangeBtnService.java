package kd.tsc.tso.business.domain.offer.service.changeletter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * Buttons of the letter validity change bill page (tso_changeletterbill).
 */
public class OfferLetterChangeBtnService {

    private static final String ENTITY = "tso_changeletterbill";

    private static final List<String> ALL_BUTTONS = Arrays.asList("modify", "save", "submit", "bar_delete", "revoke", "bar_abandon");

    public enum Singleton {
        INSTANCE;

        private final OfferLetterChangeBtnService instance = new OfferLetterChangeBtnService();

        public OfferLetterChangeBtnService getInstance() {
            return instance;
        }
    }

    private OfferLetterChangeBtnService() {
    }

    /** Button key → whether the current user holds its permission on the bill in that business unit. */
    public Map<String, Boolean> checkBtnPerm(long busunitId, List<String> btnKeys) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        btnKeys.forEach(btn -> result.put(btn, OfferPermService.getInstance().verifyHasPerm(btn, ENTITY, busunitId)));
        return result;
    }

    /**
     * Button key → visible. Editing shows save and submit; a draft shows modify, submit and
     * delete; a bill sent back shows modify, submit and abandon; a bill in approval shows revoke.
     * A button also needs its permission, and changing buttons are hidden while another user
     * edits the offer.
     */
    public Map<String, Boolean> getBillShowButtons(OperationStatus status, DynamicObject changeBill, long offerId) {
        List<String> candidates;
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(changeBill);
        if (status == OperationStatus.EDIT || status == OperationStatus.ADDNEW) {
            candidates = Arrays.asList("save", "submit");
        } else if (auditStatus == OfferAuditStatus.TEMPORARY) {
            candidates = Arrays.asList("modify", "submit", "bar_delete");
        } else if (auditStatus == OfferAuditStatus.WAIT_RESUBMIT) {
            candidates = Arrays.asList("modify", "submit", "bar_abandon");
        } else if (auditStatus == OfferAuditStatus.SUBMITTED) {
            candidates = Collections.singletonList("revoke");
        } else {
            candidates = Collections.emptyList();
        }
        boolean lockedByOther = Arrays.stream(OfferEditMutexHelper.checkOfferIsEditing(Collections.singletonList(offerId)))
                .anyMatch(lock -> lock.getLong("user.id") != RequestContext.get().getCurrUserId());
        DynamicObject busUnit = changeBill.getDynamicObject("offer") == null ? null
                : changeBill.getDynamicObject("offer").getDynamicObject("busunit");
        Map<String, Boolean> permMap = checkBtnPerm(busUnit == null ? 0L : busUnit.getLong("id"), candidates);
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String btn : ALL_BUTTONS) {
            boolean show = candidates.contains(btn) && permMap.get(btn) && !(lockedByOther && !"revoke".equals(btn));
            result.put(btn, show);
        }
        return result;
    }
}
