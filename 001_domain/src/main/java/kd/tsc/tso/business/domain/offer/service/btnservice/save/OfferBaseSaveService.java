/*
 * Checks and saves offers edited on the offer page, including copies. canSaveOffer runs its checks
 * in a fixed order and stops at the first failure, returning a pair the caller can show. saveOffer
 * and saveOfferForCopy each write the offer and its operation record under one transaction handle,
 * so a failure while writing the record also rolls back the save. After a successful copy,
 * afterSaveSuccessForCopy points the open page at the new id, so that isNew treats later saves as
 * edits.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import java.util.Arrays;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Saving an offer from the offer page, including a copied offer.
 */
public class OfferBaseSaveService {

    private static final Log logger = LogFactory.getLog(OfferBaseSaveService.class);

    private OfferBaseSaveService() {
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the single
     * instance is created lazily without explicit locking.
     */
    private static class Instance {
        private static final OfferBaseSaveService INSTANCE = new OfferBaseSaveService();
    }

    public static OfferBaseSaveService getInstance() {
        return Instance.INSTANCE;
    }

    /** (true, null) when the offer may be saved, else (false, the first reason found). */
    public Pair<Boolean, String> canSaveOffer(DynamicObject offer, IFormView view) {
        // The application-file check runs first, so an offer that fails several checks reports
        // only this reason.
        if (!OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"))) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.appFileNotInProcessError());
        }
        if (OfferStatusUtil.getOfferStatus(offer) != OfferStatus.PRE_APPLY) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.statusWrongError());
        }
        // A missing template, or a template without an enable property, passes; only an enable
        // value of exactly "0" refuses the save.
        if (isTemplateDisabled(offer.getDynamicObject("template"))) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.offerLetterTemplateIsDisenableError());
        }
        // An offer not stored yet must not add to a valid offer of the same candidate.
        if (isNew(offer)) {
            // Any valid offer found for the same application file blocks the save. For an offer
            // that is already stored, this lookup is skipped.
            DynamicObject[] validOffers = OfferServiceHelper.getInstance()
                    .getValidDynamicObjectByAppIdList(Arrays.asList(offer.getLong("appfile.id")));
            if (validOffers.length > 0) {
                return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.existEffectOfferError());
            }
        }
        return Pair.of(Boolean.TRUE, null);
    }

    /** Inserts or updates the offer and records it; false after a rollback. */
    public boolean saveOffer(DynamicObject offer) {
        try (TXHandle tx = TX.required()) {
            try {
                // isNew is read once, before saveOne, because after the save queryOne would find
                // the row and report false, which would turn a new-offer record into an edit
                // record.
                boolean isNew = isNew(offer);
                if (isNew) {
                    OfferUtils.updateOperateInfo(offer);
                } else {
                    OfferUtils.updateModifyInfo(offer);
                }
                OfferServiceHelper.getInstance().saveOne(offer);
                String operateName = ResManager.loadKDString("保存", "OfferBaseSaveService_0", "tsc-tso-business");
                if (isNew) {
                    OfferGenOpRecordService.getInstance().genNewOfferOpRecord(offer, operateName);
                } else {
                    OfferGenOpRecordService.getInstance().genEditOfferOpRecord(offer, operateName);
                }
            } catch (Exception e) {
                // The exception is logged and swallowed, so the caller sees only false. The
                // rollback is marked before try-with-resources closes the handle.
                tx.markRollback();
                logger.error("【saveOffer】error:", e);
                return false;
            }
        }
        return true;
    }

    /** Inserts the copy as a new pending, undeleted offer; right is its id. */
    public Pair<Boolean, Long> saveOfferForCopy(DynamicObject clone) {
        try (TXHandle tx = TX.required()) {
            try {
                // An id of 0 means none has been drawn yet. Drawing it here lets the operation
                // record and the returned pair carry the real id.
                if (clone.getLong("id") == 0) {
                    clone.set("id", ORM.create().genLongId("tso_somk_offerbase"));
                }
                // Status and the delete flag are reset whatever the source offer held, so a copy
                // of an approved or deleted offer starts out pending and undeleted.
                clone.set("status", OfferStatus.PRE_APPLY.getCode());
                clone.set("isdelete", DeleteEnum.NO_DELETE.getCode());
                OfferUtils.updateOperateInfo(clone);
                OfferServiceHelper.getInstance().saveOne(clone);
                OfferGenOpRecordService.getInstance().genNewOfferOpRecord(clone,
                        ResManager.loadKDString("复制", "OfferBaseSaveService_1", "tsc-tso-business"));
            } catch (Exception e) {
                tx.markRollback();
                logger.error("【saveOfferForCopy】error:", e);
                // The id returned with false may match no stored row, because the insert was
                // rolled back.
                return Pair.of(Boolean.FALSE, clone.getLong("id"));
            }
        }
        return Pair.of(Boolean.TRUE, clone.getLong("id"));
    }

    /** Binds the copy page to the saved offer; from then on it is an ordinary offer page. */
    public void afterSaveSuccessForCopy(IFormView view, Long newOfferId) {
        FormShowParameter parameter = view.getFormShowParameter();
        // The primary key is set only on a bill show parameter. Other parameter types still get
        // the custom-param removal and the entity id below.
        if (parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(newOfferId);
        }
        parameter.getCustomParams().remove("copy");
        // Once the id is set on the page's data entity, a later isNew call finds the stored row
        // and takes the update path.
        view.getModel().getDataEntity().set("id", newOfferId);
    }

    private boolean isNew(DynamicObject offer) {
        // The offer counts as new when its id is 0 or when no stored row has that id. For example,
        // an id drawn on the page but never saved counts as new. Each call costs one query.
        return offer.getLong("id") == 0 || OfferServiceHelper.getInstance().queryOne(offer.getLong("id")) == null;
    }

    private boolean isTemplateDisabled(DynamicObject template) {
        return template != null && OfferUtils.checkHasProperty(template, "enable") && "0".equals(template.getString("enable"));
    }
}
