/*
 * Shared base for offer button plugins that turns an offer verification result into UI feedback
 * and keeps per-page state in the page cache. beforeDoOperation stores the localized operation
 * name under a key prefixed with the concrete class name, and getOperateName reads it back later.
 * The handleVerifyResult variants dispatch on the result type. An all-fail result shows a tip or a
 * result form, while part and full passes store the result as JSON, which getVerifyResultFromCache
 * reads once and then removes. Subclasses can also cancel an operation when the selection exceeds
 * the configured batch limit, or stop when the certificate check fails.
 */
package kd.tsc.tso.formplugin.web.offer.btnplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description <h1>封装按钮相关操作</h1>
 */
public abstract class AbstractOfferButtonPlugin extends AbstractOfferDynamicFramePlugin {

  /**
   * Page cache key for the JSON of the last part- or full-pass verify result; the entry is removed
   * on its first read.
   */
  private static final String VERIFY_RESULT_CACHE = "verifyOfferResult";

  private static final String CACHE_KEY_OPERATE_NAME = "operateName";

  /**
   * Default selection limit; checkExceedBatchMax overwrites it with the "limitrow" app parameter
   * when one is found, and that value stays on this plugin instance for later calls.
   */
  private int batchMaxInt = 200;

  public static Set<String> OPERATE_KEY = new HashSet<>();


  /**
   * @description cache the name of the current operate
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);
    AbstractOperate operate = (AbstractOperate) args.getSource();
    // The operation name is cached in the current user's language so that later handlers can show
    // it through getOperateName.
    cacheOperateName(operate.getOperateName().getLocaleValue());
  }

  /**
   * Only the ALL_FAIL branch cancels the pending operation; part and full passes let it proceed
   * and cache the result for later steps.
   */
  public void handleVerifyResult(OfferVerifyResult offerVerifyResult,
                                 BeforeDoOperationEventArgs args) {
    Integer verifyFlag = offerVerifyResult.getResultType();
    OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
    switch (resultEnum) {
      case ALL_FAIL:
        args.setCancel(true);
        handleverifyresultAllfail(offerVerifyResult);
        break;
      case PART_PASS:
        handleVerifyResultPartSuccess(offerVerifyResult);
        break;
      case ALL_PASS:
        handleVerifyResultAllSuccess(offerVerifyResult);
        break;
      default:
        break;
    }
  }

  /**
   * Same dispatch without an event, so an all-fail result is only reported and nothing is
   * cancelled.
   */
  public void handleVerifyResult(OfferVerifyResult offerVerifyResult) {
    Integer verifyFlag = offerVerifyResult.getResultType();
    OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
    switch (resultEnum) {
      case ALL_FAIL:
        handleverifyresultAllfail(offerVerifyResult);
        break;
      case PART_PASS:
        handleVerifyResultPartSuccess(offerVerifyResult);
        break;
      case ALL_PASS:
        handleVerifyResultAllSuccess(offerVerifyResult);
        break;
      default:
        break;
    }
  }

  /**
   * After-operation form of the dispatch; each branch calls the same handlers as the
   * single-argument overload.
   */
  public void afterHandleVerifyResult(OfferVerifyResult offerVerifyResult,
                                 AfterDoOperationEventArgs args) {
    Integer verifyFlag = offerVerifyResult.getResultType();
    OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);
    switch (resultEnum) {
      case ALL_FAIL:
        handleverifyresultAllfail(offerVerifyResult);
        break;
      case PART_PASS:
        handleVerifyResultPartSuccess(offerVerifyResult);
        break;
      case ALL_PASS:
        handleVerifyResultAllSuccess(offerVerifyResult);
        break;
      default:
        break;
    }
  }
  /**
   * @description 全部失败
   */
  protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
    List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
    // With no failure details, only a generic failure tip can be shown.
    if (CollectionUtils.isEmpty(verifyOfferFailedInfos)) {
      getView().showTipNotification(
          ResManager.loadKDString("操作失败", "OfferAbstractButtonPlugin_2",
              "tsc-tso-formplugin", new Object[0]));
      return;
    }
    // Failures are grouped by reason. More than one distinct reason opens the detailed result
    // form, while a single reason shows only the first failure's message; for example, ten offers
    // failing for the same reason produce one tip.
    Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream()
        .collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
    if (groupByInfo.size() > 1) {
      showBosOperateResultForm(verifyOfferFailedInfos);
    } else {
      VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
      getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
    }
  }

  /**
   * @description 部分成功
   */
  protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
    // 缓存
    putVerifyResultToCache(offerVerifyResult);
  }

  /**
   * @description 全部成功
   */
  protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
    // 缓存
    putVerifyResultToCache(offerVerifyResult);
  }

  /**
   * @description show offer button operate failed information form param
   * @params [verifyOfferFailedInfos]
   */
  protected void showBosOperateResultForm(List<VerifyOfferFailedInfo> verifyOfferFailedInfos) {
    int allOfferNum = getSelectedOfferIdList().size();
    int failOfferNum = verifyOfferFailedInfos.size();
    // The success count assumes every failure belongs to the current selection: with 10 selected
    // and 3 failures, the title reads 10 total, 7 succeeded, 3 failed.
    int succOfferNum = allOfferNum - failOfferNum;
    String titleMsg = String.format(
        ResManager.loadKDString("共%s条数据，成功%s条，失败%s条", "OfferAbstractButtonPlugin_0",
            "tsc-tso-formplugin", new Object[0]), allOfferNum, succOfferNum, failOfferNum);
    List<String> errorMsgs = new ArrayList<>(verifyOfferFailedInfos.size());
    // Each form line pairs a bill number with its message as "billNo:message".
    verifyOfferFailedInfos.stream()
        .forEach(verifyOfferFailedInfo -> errorMsgs
            .add(verifyOfferFailedInfo.getBillNo() + ":" + verifyOfferFailedInfo.getFailedMsg()));
    FormShowParameter bosOperationResultParam =
        GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsgs, false);
    getView().showForm(bosOperationResultParam);
  }

  /**
   * @description get operate verify result from page cache
   */
  protected OfferVerifyResult getVerifyResultFromCache() {
    String verifyResultJson = getPageCache().get(VERIFY_RESULT_CACHE);
    // With nothing cached, an empty result object is returned instead of null.
    if (HRStringUtils.isEmpty(verifyResultJson)) {
      return new OfferVerifyResult();
    }
    // Removing the entry before parsing makes the cached result one-shot, so a second call gets an
    // empty result rather than stale data.
    getPageCache().remove(VERIFY_RESULT_CACHE);
    return SerializationUtils.fromJsonString(verifyResultJson,
        OfferVerifyResult.class);
  }

  /**
   * @description put verify result to page cache
   */
  protected void putVerifyResultToCache(OfferVerifyResult offerVerifyResult) {
    getPageCache().put(VERIFY_RESULT_CACHE, SerializationUtils.toJsonString(offerVerifyResult));
  }

  /**
   * @description check offer operate verify result is part success
   */
  protected boolean checkIsPartSuccess(OfferVerifyResult offerVerifyResult) {
    // A null result or a null type counts as not a part pass instead of throwing.
    if (offerVerifyResult == null) {
      return false;
    }
    Integer verifyFlag = offerVerifyResult.getResultType();
    if (verifyFlag == null) {
      return false;
    }
    return OfferVerifyResultEnum.getEnumByCode(verifyFlag) == OfferVerifyResultEnum.PART_PASS;
  }

  protected void cacheOperateName(String operateName) {
    // The class-name prefix keeps each concrete plugin's entry separate within the shared page
    // cache.
    getPageCache().put(this.getClass().getName() + CACHE_KEY_OPERATE_NAME, operateName);
  }

  protected String getOperateName() {
    return getPageCache().get(this.getClass().getName() + CACHE_KEY_OPERATE_NAME);
  }

  protected boolean checkExceedBatchMax(BeforeDoOperationEventArgs args) {
    AppParam appParam = new AppParam();
    // The limit is read as the app parameter "limitrow" for this app at the root org returned by
    // BizOrgUnitService.
    appParam.setOrgId(BizOrgUnitService.getView24RootOrgId());
    appParam.setAppId("1NQEI=GMSBRC");
    Object limitRow = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "limitrow");
    if (Objects.nonNull(limitRow)) {
      // The cast assumes the parameter is stored as an Integer.
      batchMaxInt = (Integer) limitRow;
    }
    // With a limit of 200, selecting 201 offers cancels the operation with a tip naming 200;
    // exactly 200 passes.
    if (getSelectedOfferIdList().size() > batchMaxInt) {
      args.setCancel(true);
      getView().showTipNotification(String.format(ResManager.loadKDString("最多可选择%s条数据执行。",
          "OfferAbstractButtonPlugin_1", "tsc-tso-formplugin", new Object[0]), batchMaxInt));
      return true;
    }
    return false;
  }

  /**
   * @description 操作影响范围增加上身份证实名认证功能
   */
  protected boolean checkStartIdcVerify() {
    // The selection size goes to the certificate validation for the onboarding person list. A
    // false left value means the check failed, and the right value is the message shown.
    Pair<Boolean, String> validateVerifyCert = ValidateUtils.validateVerifyCert("1WXB5G9/BL46",
        "hom_onbrdpersonlist", getSelectedOfferIdList().size());
    if (!validateVerifyCert.getLeft()) {
      getView().showTipNotification(validateVerifyCert.getRight());
      return false;
    }
    return true;
  }

}
