package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Submitting an offer from the offer page, with or without an approval bill.
 */
public class OfferBaseSubmitService {

    private static final Log logger = LogFactory.getLog(OfferBaseSubmitService.class);

    private OfferBaseSubmitService() {
    }

    private static class Instance {
        private static final OfferBaseSubmitService INSTANCE = new OfferBaseSubmitService();
    }

    public static OfferBaseSubmitService getInstance() {
        return Instance.INSTANCE;
    }

    /** Checks one offer; only the first failing check is recorded. */
    public OfferVerifyResult canExecute(DynamicObject offer, boolean needSave) {
        OfferVerifyResult result = new OfferVerifyResult();
        String failMsg = null;
        OfferErrorEnum failErr = null;
        DynamicObject stored = OfferServiceHelper.getInstance().queryOne(offer.getLong("id"));
        DynamicObject busUnit = offer.getDynamicObject("busunit");
        long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
        String billStatus = offer.getString("billstatus");
        List<String> emptyFields = getEmptyTemplateFields(offer);
        if (stored != null && stored.getBoolean("isdelete")) {
            failErr = OfferErrorEnum.SUBMIT_ERR_009;
            failMsg = OfferSubmitMultiLangConstants.OfferDataNotExistError();
        } else if (!OfferPermService.getInstance().verifyHasPerm("bar_submit", "tso_somk_offerbase", orgId)) {
            failErr = OfferErrorEnum.SUBMIT_ERR_001;
            failMsg = OfferSubmitMultiLangConstants.noPermError();
        } else if (!OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"))) {
            failErr = OfferErrorEnum.SUBMIT_ERR_002;
            failMsg = OfferSubmitMultiLangConstants.appFileNotInProcessError();
        } else if (OfferStatusUtil.getOfferStatus(offer) != OfferStatus.PRE_APPLY) {
            failErr = OfferErrorEnum.SUBMIT_ERR_003;
            failMsg = OfferSubmitMultiLangConstants.offerStatusIsNotPreApplyError();
        } else if (HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), billStatus)
                || HRStringUtils.equals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), billStatus)) {
            // The open approval bill has to be submitted from the bill itself.
            failErr = OfferErrorEnum.SUBMIT_ERR_004;
            failMsg = ResManager.loadKDString("已存在暂存或待重新提交的Offer申请单，请在该申请单中提交。",
                    "OfferBaseSubmitService_0", "tsc-tso-business");
        } else if (!emptyFields.isEmpty()) {
            failErr = OfferErrorEnum.SUBMIT_ERR_006;
            failMsg = OfferSubmitMultiLangConstants.templateFieldsHasNullInOffer(emptyFields);
        }
        if (failErr != null) {
            result.recordFailInfoForBase(offer, failErr, failMsg);
            result.setPassIds(new ArrayList<>());
            result.setResultType(0, 1);
        } else {
            result.setPassIds(new ArrayList<>(Collections.singletonList(offer.getLong("id"))));
            result.setResultType(1, 1);
        }
        return result;
    }

    /**
     * Saves the offer (a copy or a new offer gets its id and number), marks it approved, creates
     * its pending letter and records the submit. Right is the offer id; false after a rollback.
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithoutApprove(DynamicObject offer, boolean needSave, boolean isCopy, String operateName) {
        try (TXHandle tx = TX.required()) {
            try {
                prepareForSave(offer, isCopy);
                offer.set("status", OfferStatus.APPLY_PASS.getCode());
                offer.set("offerletter", createLetter(offer));
                OfferServiceHelper.getInstance().saveOne(offer);
                OfferGenOpRecordService.getInstance().genSubmitOfferOpRecord(offer, operateName);
            } catch (Exception e) {
                tx.markRollback();
                logger.error("【mokaSubmitOfferWithoutApprove】error:", e);
                return Pair.of(Boolean.FALSE, offer.getLong("id"));
            }
        }
        return Pair.of(Boolean.TRUE, offer.getLong("id"));
    }

    /**
     * Saves the offer, enables the approval bill as submitted and links it to the offer by its
     * number. needWfAssignPersons tells that the bill's workflow waited for assignees first; the
     * result is the same. Right is the offer id; false after a rollback.
     */
    public Pair<Boolean, Long> mokaSubmitOfferWithApprove(DynamicObject offer, DynamicObject approveBill, boolean needSave,
                                                        boolean isCopy, String operateName, boolean needWfAssignPersons) {
        try (TXHandle tx = TX.required()) {
            try {
                prepareForSave(offer, isCopy);
                if (HRStringUtils.isEmpty(approveBill.getString("billno"))) {
                    approveBill.set("billno", CodeRuleServiceHelper.getNumber("tso_somk_offerapproveinfo", approveBill, null));
                }
                approveBill.set("enable", "1");
                approveBill.set("billstatus", OfferAuditStatus.SUBMITTED.getCode());
                // the bill's entry links the offer by the id it has now, which a copy or new offer draws just above
                approveBill.getDynamicObjectCollection("entryentity").forEach(entry -> {
                    entry.set("offer", offer.getLong("id"));
                    entry.set("offerauditstatus", OfferAuditStatus.SUBMITTED.getCode());
                });
                OfferUtils.updateModifyInfo(approveBill);
                OfferBillServiceHelper.getInstance().saveOne(approveBill);

                offer.set("offerauditno", approveBill.getString("billno"));
                offer.set("billstatus", OfferAuditStatus.SUBMITTED.getCode());
                OfferServiceHelper.getInstance().saveOne(offer);
                OfferGenOpRecordService.getInstance().genSubmitOfferOpRecord(offer, operateName);
            } catch (Exception e) {
                tx.markRollback();
                logger.error("【mokaSubmitOfferWithApprove】error:", e);
                return Pair.of(Boolean.FALSE, offer.getLong("id"));
            }
        }
        return Pair.of(Boolean.TRUE, offer.getLong("id"));
    }

    /** Gives a copy or an unsaved offer its id, number and creation data, and stamps the modifier. */
    private void prepareForSave(DynamicObject offer, boolean isCopy) {
        if (isCopy && offer.getLong("id") == 0) {
            offer.set("id", ORM.create().genLongId("tso_somk_offerbase"));
        }
        boolean unsaved = OfferServiceHelper.getInstance().queryOne(offer.getLong("id")) == null;
        // an unsaved offer or copy shows only the previewed number: it takes its number now
        if (unsaved || HRStringUtils.isEmpty(offer.getString("number"))) {
            offer.set("number", CodeRuleServiceHelper.getNumber("tso_somk_offerbase", offer, null));
        }
        if (unsaved) {
            offer.set("isdelete", DeleteEnum.NO_DELETE.getCode());
            OfferUtils.updateOperateInfo(offer);
        } else {
            OfferUtils.updateModifyInfo(offer);
        }
    }

    /** The offer's letter waiting to be sent, rendered from the offer's template. */
    private DynamicObject createLetter(DynamicObject offer) {
        DynamicObject letter = BusinessDataServiceHelper.newDynamicObject("tso_offerletter");
        letter.set("id", ORM.create().genLongId("tso_offerletter"));
        letter.set("offer", offer.getLong("id"));
        letter.set("appfile", offer.getLong("appfile.id"));
        letter.set("template", offer.getDynamicObject("template"));
        letter.set("letterstatus", OfferLetterStatus.PRE_SEND.getCode());
        letter.set("datastatus", OfferLetterDataStatus.DEFAULT.getCode());
        letter.set("isdelete", DeleteEnum.NO_DELETE.getCode());
        letter.set("lettercontent_tag", offer.getString("templatecontent_tag"));
        OfferUtils.updateOperateInfo(letter);
        OfferLetterServiceHelper.getInstance().saveOne(letter);
        // The candidate's application file links the offer and its letter, as the offer's save links the offer.
        HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appFile = appFiles.queryOne(offer.getLong("appfile.id"));
        if (appFile != null) {
            appFile.set("offer", offer.getLong("id"));
            appFile.set("offerletter", letter.getLong("id"));
            appFiles.updateOne(appFile);
        }
        return letter;
    }

    /** Display names of the offer properties the letter template refers to that the offer leaves empty. */
    private List<String> getEmptyTemplateFields(DynamicObject offer) {
        List<String> emptyFields = new ArrayList<>();
        if (offer.getDynamicObject("template") == null) {
            return emptyFields;
        }
        Map<String, String> values = new DefaultOfferLetterTemplateBizService().getTemplateValues(offer);
        for (String field : OfferFieldsHelper.getTemplateFields(offer.getString("templatecontent_tag"))) {
            IDataEntityProperty property = offer.getDataEntityType().getProperties().get(field);
            if (property != null && HRStringUtils.isEmpty(values.get(field))) {
                emptyFields.add(property.getDisplayName() == null ? field : property.getDisplayName().toString());
            }
        }
        return emptyFields;
    }
}
