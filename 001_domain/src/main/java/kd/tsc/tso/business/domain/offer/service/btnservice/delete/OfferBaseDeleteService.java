/*
 * Checks and carries out offer deletion. canExecute loads the requested offers and keeps those
 * whose status allows deletion. It then drops any offer another user is editing, records a failure
 * entry for each rejected offer and returns the ids that remain. deleteOfferAndSendMq marks the
 * offers deleted, then in one new transaction saves them and recomputes the status shown on each
 * linked application file. In that same transaction it writes an operation record, publishes a
 * delete message for salary-type "2" offers and repoints each application file's offer link, and
 * any failure rolls all of it back.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.SyncOfferStatusToAppFileService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper.OfferDeleteHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * @Description offer删除业务
 */
public class OfferBaseDeleteService {

    private Log logger = LogFactory.getLog(OfferBaseDeleteService.class);

    private OfferDeleteHelper deleteHelper = OfferDeleteHelper.getInstance();

    /**
     * offer能否执行删除
     */
    public OfferVerifyResult canExecute(List<Long> offerIdList) {
        // Result counts use the size of this loaded list, so an id that loads no offer does not
        // count toward the total.
        List<DynamicObject> offerInfoList = deleteHelper.getOfferByIdList(offerIdList);
        //记录校验结果
        OfferVerifyResult offerVerifyResult = new OfferVerifyResult();
        //offer状态为新建数据，可删除
        List<DynamicObject> passVerifyOffers = new ArrayList<>(offerInfoList.size());
        offerInfoList.forEach(offer -> {
            // An offer that fails the helper's status check gets DELETE_ERR_002 and skips the
            // edit-lock check; the return only ends this lambda call.
            if (!deleteHelper.verifyStatus(offer)) {
                offerVerifyResult.recordFailInfoForBase(offer,
                        OfferErrorEnum.DELETE_ERR_002,
                        OfferDeleteMultiLangConstants.statusWrongError());
                return;
            }
            passVerifyOffers.add(offer);
        });

        //校验是否有人在编辑offer
        List<Long> noMutexOfferIds = verifyIfOfferIsEdit(passVerifyOffers, offerVerifyResult);
        // Passed count against loaded count: for example, 5 loaded, 1 with the wrong status and 1
        // being edited gives 3 of 5.
        offerVerifyResult.setResultType(noMutexOfferIds.size(), offerInfoList.size());
        offerVerifyResult.setPassIds(noMutexOfferIds);
        return offerVerifyResult;
    }

    private void syncOfferStatusToAppFile(DynamicObject[] offerInfoArr) {
        // Groups the remaining older offers by application file id; only the first offer of each
        // list is used below.
        Map<Long, List<DynamicObject>> map = OfferServiceHelper.getInstance().checkHasOldOfferWhenDelete(offerInfoArr);
        Arrays.stream(offerInfoArr).forEach(offerInfo -> {
            long appFileId = offerInfo.getDynamicObject("appfile").getLong("id");
            List<DynamicObject> dynamicObjectList = map.get(appFileId);
            // With no older offer left for this application file, the status becomes null.
            if (dynamicObjectList == null || dynamicObjectList.isEmpty()) {
                offerInfo.set("status", null);
            } else {
                DynamicObject dynamicObject = dynamicObjectList.get(0);
                OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(dynamicObject);
                Long statusId;
                // A sent letter is shown by its reply status; otherwise an approved offer
                // (APPLY_PASS) shows its letter status, and any other offer shows its own offer
                // status.
                if (letterStatus == OfferLetterStatus.ALR_SEND) {
                    statusId = OfferStatusUtil.getLetterReplyStatusByOffer(dynamicObject).getCode();
                } else {
                    OfferStatus offerStatus = OfferStatusUtil.getOfferStatus(dynamicObject);
                    if (offerStatus == OfferStatus.APPLY_PASS) {
                        statusId = letterStatus.getCode();
                    } else {
                        statusId = offerStatus.getCode();
                    }
                }
                offerInfo.set("status", statusId);
            }
        });

        // The status values are set after deleteOfferAndSendMq has already called updateOffer, so
        // they reach the sync service but are not part of that save.
        SyncOfferStatusToAppFileService.syncOfferStatusToAppFile(offerInfoArr);
    }

    /**
     * 校验是否编辑互斥
     */
    private List<Long> verifyIfOfferIsEdit(List<DynamicObject> offerInfos, OfferVerifyResult offerVerifyResult) {
        // Asks the edit-mutex helper which of these offers are being edited; each returned record
        // holds the offer id in objectid and the editor's name in user.name.
        List<Long> offerIdList = OfferUtils.getOfferIdListByDts(offerInfos);

        DynamicObject[] mutexDts = OfferEditMutexHelper.checkOfferIsEditing(offerIdList);
        List<Long> hasMutexOfferIdList = new ArrayList<>(offerInfos.size());

        //记录校验失败原因
        Arrays.stream(mutexDts).forEach(dynamicObject -> {
            long hasMutexOfferId = dynamicObject.getLong("objectid");
            hasMutexOfferIdList.add(hasMutexOfferId);

            // Maps the lock record back to its offer to get the number shown in the failure entry.
            DynamicObject offerInfo = offerInfos.stream().filter(offerInfoTemp ->
                    hasMutexOfferId == offerInfoTemp.getLong("id"))
                    .findFirst().get();

            String errCode = "offerHasEditMutex";
            // The failure is added straight to the list instead of through recordFailInfoForBase,
            // with a fixed error code and a message naming the user who is editing.
            offerVerifyResult.getFailInfos().add(
                    new VerifyOfferFailedInfo(offerInfo.getString("number"),
                            errCode,
                            MessageFormat.format(OfferMultilingualConstants.offerIsEditing(),
                                    dynamicObject.getString("user.name"))));
        });

        //将可执行offerId，移除正在被编辑的offerId
        offerIdList.removeAll(hasMutexOfferIdList);
        // For example, checked ids [1,2,3] with a lock on 2 give [1,3].
        return offerIdList;
    }

    public static OfferBaseDeleteService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Instance {
        private final static OfferBaseDeleteService INSTANCE =
                new OfferBaseDeleteService();
    }

    private OfferBaseDeleteService() {
    }

    /**
     * Returns true when every step commits, and false when any step inside the transaction throws.
     */
    public boolean deleteOfferAndSendMq(List<Long> offerIdList, String operateName) {
        List<DynamicObject> offerInfoList = deleteHelper.getOfferByIdList(offerIdList);
        // This runs before the transaction opens, so it is outside the rollback below.
        deleteHelper.updateOfferForDelete(offerInfoList);
        final DynamicObject[] offerInfoArr = offerInfoList.toArray(new DynamicObject[0]);

        // requiresNew starts a transaction apart from any the caller holds, so a rollback here
        // affects only these steps.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                OfferServiceHelper.getInstance().updateOffer(offerInfoArr);
                syncOfferStatusToAppFile(offerInfoArr);
                OfferGenOpRecordService.getInstance().genDeleteOfferOpRecord(offerInfoList, operateName);
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(2);
                // Only offers whose salarytype is "2" go into the message; codes and ids come from
                // the same filter and order, so the two lists line up by position.
                List<String> offerCodes = offerInfoList.stream().filter(off -> ("2").equals(off.getString("salarytype")))
                        .map(ids -> ids.getString("number")).collect(Collectors.toList());
                List<Long> offerIds = offerInfoList.stream().filter(off -> ("2").equals(off.getString("salarytype")))
                        .map(ids -> ids.getLong("id")).collect(Collectors.toList());
                // No message is published when no offer matches.
                if (0 != offerCodes.size()) {
                    contentMap.put("offerCode", offerCodes);
                    contentMap.put("offerId", offerIds);
                    contentMap.put("offerStatus", "delete");
                    ProducerExecution.handleExecution("hcdm", contentMap);
                }
                //处理原申请关联offer
                updateAppfileOfferId(offerInfoList);
            } catch (Exception e) {
                // Marking rollback before the handle closes discards every write made in this
                // block, including the application-file changes.
                txHandle.markRollback();
                logger.error("【deleteOffer】error:", e);
                return false;
            }
        }
        return true;
    }

    private void updateAppfileOfferId(List<DynamicObject> offerInfoList) {
        // Points each affected application file at its latest discarded offer, or clears the link
        // to 0 when it has none; candidates are only offers of those files still flagged as not
        // deleted.
        Set<Long> appfileIds = offerInfoList.stream().map(dy -> dy.getLong("appfile.id")).collect(Collectors.toSet());
        QFilter appfileQfilter = new QFilter("appfile.id", "in", appfileIds);
        QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
        //获取未删除的offer(包含被删除的offer）
        HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        DynamicObject[] offerDys = offerServiceHelper.query("id,status.id,appfile.id", new QFilter[]{appfileQfilter, deleteQfilter});

        HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        QFilter idFilter = new QFilter("id", "in", appfileIds);
        DynamicObject[] appfileDys = appfileServiceHelper.query("id,offer", new QFilter[]{idFilter});
        // When no application files are found, nothing is updated.
        if (HRArrayUtils.isEmpty(appfileDys)) {
            return;
        }
        Arrays.stream(appfileDys).forEach(appfileDy -> {
            // Discarded offers of this file are sorted by ascending id, so the last one has the
            // highest id; for example, discarded ids 120 and 87 sort to [87,120] and 120 is
            // stored.
            List<DynamicObject> discardOfferDys = Arrays.stream(offerDys)
                    .filter(dy -> dy.getLong("appfile.id") == appfileDy.getLong("id") &&
                            dy.getLong("status.id") == OfferStatus.ALR_DISCARD.getCode())
                    .sorted(Comparator.comparingLong(dy -> dy.getLong("id"))).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(discardOfferDys)) {
                appfileDy.set("offer_id", discardOfferDys.get(discardOfferDys.size() - 1).get("id"));
            } else {
                appfileDy.set("offer_id", 0L);
            }
        });
        // Saves all application files in one batch.
        appfileServiceHelper.update(appfileDys);
    }
}
