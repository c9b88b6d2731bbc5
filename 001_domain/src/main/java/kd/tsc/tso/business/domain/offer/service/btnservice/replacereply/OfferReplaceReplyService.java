/*
 * Checks and records replies that staff enter on a candidate's behalf for offer letters.
 * canExecute rejects an offer whose letter is not awaiting a reply, is discarded or was not sent
 * as an email attachment. It then requires all remaining offers to share one send time, and
 * otherwise fails every offer. replaceReply, for the ids that passed, either marks the letters
 * accepted, sets the offers to pending induction and sends accept messages, or marks the letters
 * refused with the given reason. A system parameter decides whether refused letters are also
 * invalidated, and each branch runs in one transaction.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.helper.OfferReplaceReplyHelper;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.OfferUtils;

public class OfferReplaceReplyService {

  private final static Log logger = LogFactory.getLog(OfferReplaceReplyService.class);
  private OfferReplaceReplyHelper replaceReplyHelper = OfferReplaceReplyHelper.getInstance();

  private static final String REJECT_REASON_OTHER = "1050120_S";


  private OfferReplaceReplyService() {
  }

  private static class Instance {
    private final static OfferReplaceReplyService INSTANCE = new OfferReplaceReplyService();
  }

  public static OfferReplaceReplyService getInstance() {
    return Instance.INSTANCE;
  }

  public OfferVerifyResult canExecute(List<Long> offerIdList) {
    // 获取offer
    List<DynamicObject> offerInfoList = replaceReplyHelper.getOfferByIdListForReplaceReply(offerIdList);

    // An empty load raises an exception instead of returning an empty result.
    if (offerInfoList == null || offerInfoList.isEmpty()) {
      throw new KDBizException("offerInfoList cannot be null");
    }
    // 结果
    OfferVerifyResult result = new OfferVerifyResult();
    List<DynamicObject> passOffer = new ArrayList<>(offerInfoList.size());
    // 判订offer逻辑
    offerInfoList.forEach(offer -> {
      // 只可以对回复状态为待回复的发送Offer Letter的offer进行代回复；
      if (!replaceReplyHelper.verifyReplyStatus(offer)) {
        // The checks run in order and stop at the first failure, so each offer gets at most one
        // failure entry here.
        result.recordFailInfoForBase(offer,
          OfferErrorEnum.REPLACE_REPLY_ERR_001,
          ResManager.loadKDString(
            "只能对Offer Letter回复状态为待回复的Offer进行代回复。",
            "OfferReplaceReplyService_0",
            "tsc-tso-business",
            new Object[0]));
        return;
      }
      // 没有被废弃的
      if (replaceReplyHelper.verifyOfferLetterStatus(offer)) {
        result.recordFailInfoForBase(offer,
          OfferErrorEnum.REPLACE_REPLY_ERR_002,
          ResManager.loadKDString(
            "Offer Letter状态为已废弃，不能代回复。",
            "OfferReplaceReplyService_1",
            "tsc-tso-business",
            new Object[0]));
        return;
      }
      // 采用Offer Letter作为邮件附件发送
      if (!replaceReplyHelper.verifyOfferLetterSendType(offer)) {
        result.recordFailInfoForBase(offer,
          OfferErrorEnum.REPLACE_REPLY_ERR_004,
          ResManager.loadKDString(
            "只能对Offer Letter发送方式为Offer Letter作为邮件附件发送的进行代回复。",
            "OfferReplaceReplyService_3",
            "tsc-tso-business",
            new Object[0]));
        return;
      }
      passOffer.add(offer);
    });

    // 发送日期相同的
    if (!replaceReplyHelper.verifyListHaveSameSendTime(passOffer)) {
      // The send-time check covers only the offers that passed. If it fails, the earlier result is
      // dropped and a new one records ERR_003 against every loaded offer, including those already
      // failed above, with none passed.
      OfferVerifyResult verifyResult = new OfferVerifyResult();
      offerInfoList.forEach(offer -> verifyResult.recordFailInfoForBase(offer,
        OfferErrorEnum.REPLACE_REPLY_ERR_003,
        ResManager.loadKDString(
          "只能对发送Offer Letter日期相同的Offer代回复。",
          "OfferReplaceReplyService_2",
          "tsc-tso-business",
          new Object[0])));
      // The total uses the requested id count, not the loaded count.
      verifyResult.setResultType(0, offerIdList.size());
      return verifyResult;
    }

    // 检出结果
    result.setPassIds(OfferUtils.getOfferIdListByDts(passOffer));
    // For example, 4 ids requested and 1 failing the reply-status check gives 3 of 4 passed.
    result.setResultType(passOffer.size(), offerIdList.size());

    return result;
  }

  /**
   * A replyResult of "1" accepts and "2" refuses; any other value returns false without changing
   * anything. TX.required joins a transaction the caller already has open, or starts one.
   */
  public boolean replaceReply(List<Long> offerIdList, OfferLetterReplaceReplyBO commonBo) {
    // 获取offer
    List<DynamicObject> offerList = replaceReplyHelper.getOfferByOfferId(offerIdList);
    // 获取offerLetter
    List<DynamicObject> offerLetterList = replaceReplyHelper.getOfferLetterByOfferForReplaceReply(offerList);
    // 回复结果
    String replyResult = commonBo.getReplyResult();

    // 同意
    if (HRStringUtils.equals("1", replyResult)) {
      try (TXHandle tx = TX.required()) {
        try {
          // 同意需要设置offerLetter的回复时间等
          offerLetterList.stream().forEach(offerLetter -> {
            offerLetter.set("replystatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());
            offerLetter.set("replytime", commonBo.getRealReplyDate());
            OfferUtils.updateModifyInfo(offerLetter);
          });
          OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[]{}));

          // 修改offer的inductionStatus为待入职
          offerList.stream().forEach(
              offer -> {
                // Every offer loaded from the ids moves to pending induction, whatever its
                // letter's state.
                offer.set("inductionstatus", InductionStatus.PRE_INDUCTION.getCode());
                OfferUtils.updateModifyInfo(offer);
              }
          );

          OfferServiceHelper.getInstance().update(offerList.toArray(new DynamicObject[]{}));
          // The accept messages go out only once the letters and offers are saved.
          offerLetterList.forEach(OfferLetterService.Singleton.INSTANCE.getInstance()::sendAcceptOfferMessage);
          logger.info("offer status update success");
        } catch (Exception ex) {
          // A failure in either save or in messaging marks the transaction for rollback and
          // returns false.
          logger.info("OfferReplaceReplyService accept error:", ex);
          tx.markRollback();
          return false;
        }
      }
      return true;
    }
    // 拒绝
    else if (HRStringUtils.equals("2", replyResult)) {
      // Refusal updates only the offer letters; the offers themselves are left as they are.
      try (TXHandle tx = TX.required()) {
        try {
          offerLetterList.stream().forEach(offerLetter -> {
            offerLetter.set("replystatus", OfferLetterReplyStatus.ALR_REFUSE.getCode());
            offerLetter.set("replytime", commonBo.getRealReplyDate());
            // A null reject reason throws here, and the catch turns that into a rollback and
            // false.
            offerLetter.set("rejectreason", commonBo.getRejectReason().getPkValue());
            offerLetter.set("rejectdesc", commonBo.getOtherReasonDesc());
            offerLetter.set("lastreasonsign", "rejectreason");
            //填写拒绝理由之后，判断是否要作废候选人在途的OfferLetter：系统参数 - 候选人已拒绝入职时，作废已发送的OfferLetter
            boolean isInvalid = OfferParamConfigService.getInstance().getInvalidConfig("refuseoffer");
            if (isInvalid) {
              offerLetter.set("datastatus", OfferLetterDataStatus.INVALID.getCode());
            }
            OfferUtils.updateModifyInfo(offerLetter);
          });
          OfferLetterServiceHelper.getInstance().update(offerLetterList.toArray(new DynamicObject[]{}));
        } catch (Exception ex) {
          logger.info("OfferReplaceReplyService reject error:", ex);
          tx.markRollback();
          return false;
        }

      }
      return true;
    }

    // Reply results other than "1" and "2" do nothing and report failure.
    return false;
  }
}
