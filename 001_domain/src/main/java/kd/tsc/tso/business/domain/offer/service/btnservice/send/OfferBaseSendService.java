/*
 * Decides which offers may have their letter sent. canExecute loads the offers by id and checks
 * each in a fixed order: send permission in its business unit, application file in process, letter
 * pending send, and reply deadline still ahead. It records only the first failure per offer. The
 * offers that pass are then checked against the edit-mutex helper; any that someone is editing are
 * dropped with that user's name. The result holds the remaining ids and a result type computed
 * from the passed count against the loaded count.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.send;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Checks before an offer notice (the offer letter) is sent.
 */
public class OfferBaseSendService {

    private OfferBaseSendService() {
    }

    private static class Instance {
        private static final OfferBaseSendService INSTANCE = new OfferBaseSendService();
    }

    public static OfferBaseSendService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Each offer is refused by the first check it fails; the others are then checked for an edit
     * lock. Counted against the offers loaded.
     */
    public OfferVerifyResult canExecute(List<Long> offerIds) {
        DynamicObject[] offers = OfferServiceHelper.getInstance()
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", offerIds)});
        OfferVerifyResult result = new OfferVerifyResult();
        List<DynamicObject> passOffers = new ArrayList<>(offers.length);
        // now is taken once, so every offer in the batch is compared against the same instant.
        Date now = new Date();
        Arrays.stream(offers).forEach(offer -> {
            DynamicObject busUnit = offer.getDynamicObject("busunit");
            // An offer without a business unit is checked against the organization of the current
            // request.
            long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
            if (!OfferPermService.getInstance().verifyHasPerm("bar_send", "tso_somk_offerbase", orgId)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.SEND_ERR_001, OfferSendMultiLangConstants.noPermError());
                return;
            }
            if (!OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"))) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.SEND_ERR_002, OfferSendMultiLangConstants.appFileNotInProcessError());
                return;
            }
            // Only letters still PRE_SEND pass, so an already-sent letter fails here rather than
            // at the deadline check.
            if (OfferStatusUtil.getLetterStatusByOffer(offer) != OfferLetterStatus.PRE_SEND) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.SEND_ERR_003, OfferSendMultiLangConstants.statusNotPreSendError());
                return;
            }
            // A latest reply date that has already passed must be extended before sending.
            Date lastReplyTime = offer.getDynamicObject("offerletter").getDate("lastreplytime");
            // A null deadline passes. Because after is strict, a deadline equal to now counts as
            // passed; for example, a deadline of 10:00 checked at 10:00 fails.
            if (lastReplyTime != null && !lastReplyTime.after(now)) {
                result.recordFailInfoForBase(offer, OfferErrorEnum.SEND_ERR_004, OfferSendMultiLangConstants.delayReplyError());
                return;
            }
            passOffers.add(offer);
        });

        // Only passing offers are checked for edit locks, so an offer already refused gets just
        // one message.
        List<Long> passIds = OfferUtils.getOfferIdListByDts(passOffers);
        DynamicObject[] mutexRows = OfferEditMutexHelper.checkOfferIsEditing(passIds);
        for (DynamicObject mutexRow : mutexRows) {
            long lockedId = mutexRow.getLong("objectid");
            // Each mutex row removes at most one offer, the first one whose id matches objectid.
            passOffers.stream().filter(offer -> offer.getLong("id") == lockedId).findFirst().ifPresent(offer -> {
                // Boxing to Long makes remove delete by value. Passing a long would call
                // remove(int) and delete by index.
                passIds.remove(Long.valueOf(lockedId));
                // This failure carries the code string "offerHasEditMutex" and is added straight
                // to the fail list, not recorded through an OfferErrorEnum.
                result.getFailInfos().add(new VerifyOfferFailedInfo(offer.getString("number"), "offerHasEditMutex",
                        MessageFormat.format(OfferMultilingualConstants.offerIsEditing(), mutexRow.getString("user.name"))));
            });
        }
        // The denominator is the loaded count, so requested ids that load no offer are not
        // counted. For example, 3 ids with 2 loaded and 1 passing gives (1, 2).
        result.setResultType(passIds.size(), offers.length);
        result.setPassIds(passIds);
        return result;
    }
}
