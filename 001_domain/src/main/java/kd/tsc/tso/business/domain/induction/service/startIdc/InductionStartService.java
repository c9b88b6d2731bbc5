/*
 * Validates and launches onboarding for onboarding bills, and pushes their candidate data to the
 * HR master-data service. canExecute runs a fixed chain of checks per bill (permission, edit lock,
 * status, offer letter state, required fields, contact, credential format, onboarding date) and
 * gathers passing ids in an OfferVerifyResult. synchronizeCandidate and launchInduction each
 * reload the bills by id, and both skip the work for bills whose appfile the hcf service reports
 * has no candidate. launchInduction runs launchOne per bill in a new transaction and records a
 * failure on the bill outside that transaction, so the record survives the rollback.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.BusinessEventHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Start of onboarding for onboarding bills: the checks, the candidate update and the launch.
 */
public class InductionStartService {

    private static final Log logger = LogFactory.getLog(InductionStartService.class);

    private static final String ENTITY = "tso_inductioninfo";

    /**
     * A credential number may hold only ASCII letters, digits and hyphens, at least one character:
     * "AB-123" matches, while "AB 123" fails on the space.
     */
    private static final Pattern CREDENTIALS_NUMBER = Pattern.compile("^[A-Za-z0-9-]+$");

    /**
     * A bill already launched (in process) is not in this list, so it cannot be started twice;
     * ending in InductionEndService also accepts that status.
     */
    private static final List<String> CAN_START_STATUS = Arrays.asList(InductionStatus.PRE_INDUCTION.getCode(),
            InductionStatus.INDUCTION_EXCEPTION.getCode());

    private final InductionFormHelper inductionHelper = InductionFormHelper.Singleton.INSTANCE.getInstance();

    private InductionStartService() {
    }

    private static class Instance {
        private static final InductionStartService INSTANCE = new InductionStartService();
    }

    public static InductionStartService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Checks each bill; a bill fails on the first check it does not pass. On a bill page the unsaved
     * page entity is checked instead of the stored records.
     */
    public OfferVerifyResult canExecute(List<Long> inductionIds, DynamicObject pageEntity) {
        // With a page entity the id list is ignored and only that entity is checked, so unsaved
        // edits on the page decide the result; otherwise the stored bills are loaded by id.
        List<DynamicObject> inductions = pageEntity != null ? Collections.singletonList(pageEntity)
                : Arrays.asList(inductionHelper.loadByIds(inductionIds));
        OfferVerifyResult result = new OfferVerifyResult();
        List<Long> passIds = new ArrayList<>(inductions.size());
        inductions.forEach(induction -> {
            if (!OfferPermService.getInstance().verifyHasPerm("startinduction", ENTITY, induction.getLong("busunit.id"))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_005,
                        ResManager.loadKDString("无“入职集成管理”的“发起入职”操作的功能权限。", "InductionStartService_0",
                                "tsc-tso-business", new Object[0]));
                return;
            }
            String editor = inductionHelper.getOtherEditorName(induction.getLong("id"));
            if (editor != null) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_003,
                        MessageFormat.format(InductionOpMultiLangConstants.offerIsEditingErrSta(), editor));
                return;
            }
            // A bill is started when pending, or again after a failed launch.
            if (!CAN_START_STATUS.contains(induction.getString("inductionstatus"))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_010,
                        InductionOpMultiLangConstants.preCanInductionError());
                return;
            }
            // A bill made without an offer has no letter to check.
            if (induction.getLong("offer.id") != 0L) {
                // The letter checks compare stored status ids with enum codes; a discarded letter
                // is reported before an invalid data status, and both before a letter that is
                // merely not accepted.
                if (induction.getLong("offer.offerletter.letterstatus.id") == OfferLetterStatus.ALR_DISCARD.getCode()) {
                    result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_009,
                            InductionOpMultiLangConstants.notInductionForAbandonOfferError());
                    return;
                }
                if (induction.getLong("offer.offerletter.datastatus.id") == OfferLetterDataStatus.INVALID.getCode()) {
                    result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_014,
                            InductionOpMultiLangConstants.offerLetterDataStatusFail());
                    return;
                }
                if (induction.getLong("offer.offerletter.replystatus.id") != OfferLetterReplyStatus.ALR_ACCEPT.getCode()) {
                    result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_012,
                            InductionOpMultiLangConstants.canInductionForEntryError());
                    return;
                }
            }
            // Admin organisation and expected onboarding date are the required fields checked
            // here; the date comparison further down relies on this check having rejected a null
            // date.
            if (HRObjectUtils.isEmpty(induction.getDynamicObject("peadminorg")) || induction.getDate("pemploymenttime") == null) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_004,
                        ResManager.loadKDString("请按要求填写必填字段信息。", "InductionStartService_1",
                                "tsc-tso-business", new Object[0]));
                return;
            }
            // One contact is enough: a phone with an empty email passes, and only both empty
            // fails.
            if (HRStringUtils.isEmpty(induction.getString("candidatephone"))
                    && HRStringUtils.isEmpty(induction.getString("candidateemail"))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_006,
                        InductionOpMultiLangConstants.phoneOrEmailMustInputOne());
                return;
            }
            String credentialsNumber = induction.getString("credentialsnumber");
            // An empty credential number is accepted; only a filled one must match the pattern.
            if (HRStringUtils.isNotEmpty(credentialsNumber) && !CREDENTIALS_NUMBER.matcher(credentialsNumber).matches()) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_013,
                        InductionOpMultiLangConstants.credentialsNumberFormatError());
                return;
            }
            // The expected onboarding date may be today, not earlier.
            if (DateUtils.getLocalDateByDate(induction.getDate("pemploymenttime"))
                    .isBefore(DateUtils.getLocalDateByDate(DateUtils.nowDateTime()))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_START_ERR_016,
                        InductionOpMultiLangConstants.employmentTimeError());
                return;
            }
            passIds.add(induction.getLong("id"));
        });
        result.setPassIds(passIds);
        // The result type is derived from passing against checked bills; on a bill page this is 1
        // or 0 of 1.
        result.setResultType(passIds.size(), inductions.size());
        return result;
    }

    /**
     * Writes each bill's candidate data onto its HR master-data candidate. Bills whose candidate
     * does not exist are left out; any error gives false.
     */
    public boolean synchronizeCandidate(List<Long> inductionIds) {
        try {
            // No transaction wraps the loop, so an exception on one bill stops the remaining bills
            // while candidates already written stay written, and false is returned.
            for (DynamicObject induction : inductionHelper.loadByIds(inductionIds)) {
                long appfileId = induction.getLong("appfile.id");
                if (!hasCandidate(appfileId)) {
                    continue;
                }
                // The candidate goes as one map keyed by appFileId, the appfile that hasCandidate
                // has just confirmed; the credential type is passed as its id.
                Map<String, Object> candidate = new HashMap<>(16);
                candidate.put("appFileId", appfileId);
                candidate.put("name", induction.getString("candidatename"));
                candidate.put("gender", induction.getString("candidategender"));
                candidate.put("phone", induction.getString("candidatephone"));
                candidate.put("email", induction.getString("candidateemail"));
                candidate.put("credentialstype", induction.getLong("credentialstype.id"));
                candidate.put("credentialsnumber", induction.getString("credentialsnumber"));
                HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "saveOrUpdateCandidate",
                        new Object[]{candidate});
            }
        } catch (Exception e) {
            logger.error("InductionStartService synchronizeCandidate error", e);
            return false;
        }
        return true;
    }

    /**
     * Launches onboarding for each bill in a transaction of its own. A bill whose candidate is missing
     * or whose launch fails gets the launch-failed status and the reason in launchinderrdesc. False
     * when no bill was launched.
     */
    public boolean launchInduction(List<Long> inductionIds) {
        // Example: of three bills, one without a candidate, one whose launch throws and one that
        // launches, the first two end up launch-failed and the result is true; an empty list or
        // all bills failing gives false.
        int launched = 0;
        for (DynamicObject induction : inductionHelper.loadByIds(inductionIds)) {
            if (!hasCandidate(induction.getLong("appfile.id"))) {
                // The missing-candidate text is stored like a launch error, so the bill shows
                // launch failed and, being in CAN_START_STATUS, can be started again.
                saveLaunchError(induction.getLong("id"), InductionOpMultiLangConstants.noCandidateExist());
                continue;
            }
            String error = launchOne(induction);
            if (error == null) {
                launched++;
            } else {
                saveLaunchError(induction.getLong("id"), error);
            }
        }
        return launched > 0;
    }

    /**
     * Status, switch record, business event, onboarding call and appfile link of one bill. Returns
     * null on success, else the error text after rolling back.
     */
    private String launchOne(DynamicObject induction) {
        long inductionId = induction.getLong("id");
        long appfileId = induction.getLong("appfile.id");
        // requiresNew gives each bill its own transaction, so one bill's rollback leaves bills
        // launched before it committed.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                Date now = DateUtils.nowDateTime();
                induction.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                // The error text of an earlier failed launch is cleared as the bill moves to
                // in-process.
                induction.set("launchinderrdesc", "");
                induction.set("launchindtime", now);
                induction.set("modifytime", now);
                inductionHelper.saveOne(induction);
                // Saved inside the transaction, so a failed launch also drops a switch record
                // created during this attempt.
                saveFieldSwitchIfAbsent(induction);
                // The event is keyed by the appfile id, so a relaunch after a failure reuses the
                // existing event rather than adding a second one.
                if (!BusinessEventHelper.getInstance().isExists(appfileId)) {
                    BusinessEventHelper.getInstance().saveOne(newBusinessEvent(appfileId, now));
                }
                LaunchInductionInfo launchInductionInfo = new LaunchInductionInfo();
                launchInductionInfo.setAppfileId(appfileId);
                launchInductionInfo.setInductionOfferDataBo(getInductionOfferDataBo(induction));
                // The onboarding record is created only after the bill, switch record and event
                // are saved; if this call throws, all of them are rolled back with it.
                new HomOnBrdService().createOnBrd(launchInductionInfo);
                HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                DynamicObject appfile = appfileHelper.queryOne("id,inductioninfo",
                        new QFilter[]{new QFilter("id", "=", appfileId)});
                // The appfile is linked to the first bill launched for it; an appfile already
                // linked to a bill keeps that link.
                if (!HRObjectUtils.isEmpty(appfile) && appfile.getLong("inductioninfo_id") == 0L) {
                    appfile.set("inductioninfo_id", inductionId);
                    appfileHelper.updateOne(appfile);
                }
            } catch (Exception e) {
                logger.error("InductionStartService launchInduction error", e);
                tx.markRollback();
                // An exception whose message is null falls back to the generic start-failed text,
                // because null is the success value here.
                return e.getMessage() == null ? InductionOpMultiLangConstants.errorIdcStart() : e.getMessage();
            }
        }
        return null;
    }

    /**
     * Reloads the stored bill rather than reusing the loaded object, whose status and times
     * launchOne had already changed before its rollback, and saves it outside any launch
     * transaction so the failure status persists.
     */
    private void saveLaunchError(long inductionId, String error) {
        DynamicObject induction = inductionHelper.queryOne(inductionId);
        induction.set("inductionstatus", InductionStatus.INDUCTION_EXCEPTION.getCode());
        induction.set("launchinderrdesc", error);
        induction.set("modifytime", DateUtils.nowDateTime());
        inductionHelper.saveOne(induction);
    }

    /** A bill gets its switch record on launch: the recruitment scene is locked when set. */
    private void saveFieldSwitchIfAbsent(DynamicObject induction) {
        HRBaseServiceHelper switchHelper = new HRBaseServiceHelper("tso_offerfieswit");
        long inductionId = induction.getLong("id");
        // An existing record is kept as it is, so switches saved from the bill page survive a
        // relaunch.
        if (switchHelper.loadDynamicObject(new QFilter("offer", "=", inductionId),
                new QFilter("pagekey", "=", ENTITY)) != null) {
            return;
        }
        InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
        if (induction.get("recruscene") != null) {
            fieldEditSetting.addFieldEditSetting("recruscene", OfferFieldEnableEnum.NOT_ENABLE);
        }
        DynamicObject fieldSwitch = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
        // The record's offer field holds the bill id here, paired with the bill page key, which is
        // how the edit page and the write-back find it.
        fieldSwitch.set("offer", inductionId);
        fieldSwitch.set("pagekey", ENTITY);
        fieldSwitch.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()).toString());
        switchHelper.saveOne(fieldSwitch);
    }

    private DynamicObject newBusinessEvent(long appfileId, Date now) {
        DynamicObject businessEvent = BusinessDataServiceHelper.newDynamicObject("tso_businessevent");
        // The appfile id serves as the event's id, number and business id, the same id launchOne
        // checks with isExists before saving.
        businessEvent.set("id", appfileId);
        businessEvent.set("number", appfileId);
        businessEvent.set("name", "start induction");
        businessEvent.set("appid", "tsrsc");
        businessEvent.set("bustype", "tsrsc");
        businessEvent.set("servicename", "kd.tsc.tso.business.domain.moka.offer.induction.MkOfferInductionService");
        businessEvent.set("method", "inductionCallback");
        businessEvent.set("busid", appfileId);
        businessEvent.set("servicetype", "1");
        businessEvent.set("createtime", now);
        businessEvent.set("modifytime", now);
        return businessEvent;
    }

    /** The onboarding data of a bill, as the start button builds it for a new bill. */
    private InductionOfferDataBo getInductionOfferDataBo(DynamicObject induction) {
        InductionOfferDataBo dataBo = new InductionOfferDataBo();
        dataBo.setRecrutyp(induction.getDynamicObject("recrutyp"));
        dataBo.setPeadminorg(induction.getDynamicObject("peadminorg"));
        dataBo.setPlacework(induction.getDynamicObject("placework"));
        // The bill's work place fills both the work place and the agreed work place.
        dataBo.setAgreePlacework(induction.getDynamicObject("placework"));
        dataBo.setPostassignmode(induction.getString("postassignmode"));
        dataBo.setPeposition(induction.getDynamicObject("peposition"));
        dataBo.setPestdposition(induction.getDynamicObject("pestdposition"));
        dataBo.setPejob(induction.getDynamicObject("pejob"));
        dataBo.setJobgrade(induction.getDynamicObject("jobgrade"));
        dataBo.setJoblevel(induction.getDynamicObject("joblevel"));
        dataBo.setEmprelationtype(induction.getDynamicObject("emprelationtype"));
        dataBo.setPemploymenttime(induction.getDate("pemploymenttime"));
        DynamicObject offer = induction.getDynamicObject("offer");
        // Offer number and id are set only for bills made from an offer.
        if (!HRObjectUtils.isEmpty(offer)) {
            dataBo.setNumber(offer.getString("number"));
            dataBo.setOfferId(offer.getLong("id"));
        }
        dataBo.setLaborRelTypeCls(induction.getLong("laborreltypecls.id"));
        // A probation labour relation of an intern carries no probation term.
        if (induction.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()
                || induction.getLong("emprelationtype.id") != TSOPreDataEnum.LABORREL_TYPE_INTERN.getId()) {
            // Both ids must match to skip the terms: a probation class with an intern type leaves
            // them unset, while a probation class with any other type, or any other class, copies
            // them.
            dataBo.setIsHavePeriodTerm(induction.getString("ishaveperiodterm"));
            dataBo.setPperiodterm(induction.getInt("pperiodterm"));
            dataBo.setPperiodtermunit(induction.getString("pperiodtermunit"));
        }
        // Supervisors come from a multi-select field; each entry contributes the id of the base
        // data it refers to.
        dataBo.setSupervisorIdList(induction.getDynamicObjectCollection("supervisor").stream()
                .map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toList()));
        return dataBo;
    }

    private boolean hasCandidate(long appfileId) {
        // Asks the hcf service whether a candidate exists for the appfile and unboxes the answer.
        return (boolean) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService",
                "isExistCandidateByAppFileId", new Object[]{appfileId});
    }
}
