/*
 * Drives the endinduction button in three stages. beforeDoOperation cancels when an existing
 * bill's induction record is flagged deleted or when the base class batch check returns true.
 * After a successful Donothing endinduction, afterDoOperation verifies the selected offers through
 * InductionEndService and lets the base class dispatch to the all-fail, part-success or
 * all-success handler. Both success handlers open a modal reason form. closedCallBack then
 * verifies the selection again, stops induction for the passing ids with the returned data,
 * reports the outcome and refreshes.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * 终止入职按钮监听插件
 *
 */
public class InductionBtnEndIdcPlugin extends AbstractOfferButtonPlugin {

	/**
	 * Action id that ties the modal reason form to the branch in closedCallBack.
	 */
	private static final String CLOSE_CALLBACK_ENDIDC = "close_callback_endIdc";

	/**
	 * Static singleton, shared by every instance of this plugin.
	 */
	private final static InductionEndService service = InductionEndService.getInstance();
	private final static Log logger = LogFactory.getLog(InductionBtnEndIdcPlugin.class);
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// The source is treated as an AbstractOperate so its operate key can be read.
		AbstractOperate operate = (AbstractOperate) args.getSource();
		logger.info("InductionBtnEndIdcPlugin.beforeDoOperation args {}", args);
		
		if ("endinduction".equals(operate.getOperateKey())) {
			
			// The deleted check runs only for an existing record shown through a
			// BillShowParameter; new forms and other views go straight to the batch check.
			if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getView().getFormShowParameter() instanceof BillShowParameter) {
				HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
				DynamicObject dynamicObject = serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
				
				if (dynamicObject.getBoolean("isdelete")) {

					getView().showTipNotification(
							ResManager.loadKDString("入职协同数据不存在，请退出页面，重新创建入职协同。", "InductionBtnEndIdcPlugin_1",
									"tsc-tso-formplugin", new Object[0]));
					args.setCancel(true);
					// Returning here skips the batch check once the operation is already
					// cancelled.
					return;
			
				}
			}
		
			//执行校验
			if (checkExceedBatchMax(args)) {
			   // The operation is cancelled whenever the base class's checkExceedBatchMax returns
			   // true.
			   args.setCancel(true);
		   }
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

		// A null or failed result ends processing, so no verification or reason form follows.
		if (operationResult == null || !operationResult.isSuccess()) {
			//当操作未成功，直接返回
			return;
		}
		if (!checkIsBtnEndIdc(afterDoOperationEventArgs)) {
			return;
		}

		//得到校验器服务
		OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
		// The base class chooses among the all-fail, part-success and all-success handlers
		// overridden below.
		super.afterHandleVerifyResult(offerVerifyResult, afterDoOperationEventArgs);

	}

	/**
	 *	校验该按钮是否需要执行该插件
	 * @param afterDoOperationEventArgs
	 * 	操作事件参数
	 * @return
	 * 	 true 该按钮需要执行该插件
	 */
	private boolean checkIsBtnEndIdc(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// Both the Donothing type and the endinduction key must match; either mismatch returns
		// false.
		Object source = afterDoOperationEventArgs.getSource();

		if (!(source instanceof Donothing)) {
			return false;
		}

		Donothing donothing = (Donothing) source;

		return HRStringUtils.equals(donothing.getOperateKey(), "endinduction");

	}

	@Override
	protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
		//获取校验失败的信息
		List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
		// Failures are grouped by reason code. More than one distinct reason shows the full result
		// form. A single reason shows only the first failure's message; for example, three
		// failures with the same code produce one notification.
		Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream().collect(
				Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));

		if(groupByInfo.size() > 1) {
			super.showBosOperateResultForm(verifyOfferFailedInfos);
		} else {
			VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
			// Within a single-reason result, INDUCTION_END_ERR_003 is shown as an error and every
			// other reason as a tip.
			if(OfferErrorEnum.INDUCTION_END_ERR_003.getCode().equals(verifyOfferFailedInfo.getFailedReason())) {
				getView().showErrorNotification(verifyOfferFailedInfo.getFailedMsg());
			} else {
				getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
			}
		}
	}

	@Override
	protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
		super.handleVerifyResultPartSuccess(offerVerifyResult);
		// The row count covers both passed and failed offers; for example, 3 passed and 2 failed
		// gives 5.
		int offerRowCount = offerVerifyResult.getPassIds().size() + offerVerifyResult.getFailInfos().size();
		showEndInductionForm(offerRowCount);
	}


	@Override
	protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
		super.handleVerifyResultAllSuccess(offerVerifyResult);
		// Every offer passed, so the row count is just the number of pass ids.
		int offerRowCount = offerVerifyResult.getPassIds().size();
		showEndInductionForm(offerRowCount);
	}

	private void showEndInductionForm( int offerRowCount) {
		logger.info("InductionBtnEndIdcPlugin.showEndInductionForm offerRowCount {}", offerRowCount);
		FormShowParameter endInductionShowParam = new FormShowParameter();
		endInductionShowParam.setFormId("tso_endidcreason");
		endInductionShowParam.setCaption(ResManager.loadKDString("终止入职", "InductionBtnEndIdcPlugin_0", "tsc-tso-formplugin", new Object[0]));
		endInductionShowParam.getOpenStyle().setShowType(ShowType.Modal);
		endInductionShowParam.setCustomParam("offerRowCount",offerRowCount);
		// The reason form receives the fully qualified name of the validator class it is to use.
		endInductionShowParam.setCustomParam("secondValidatorClass","kd.tsc.tso.business.domain.induction.validator.InductionEndIdcSecondValidator");
		CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALLBACK_ENDIDC);
		endInductionShowParam.setCloseCallBack(closeCallBack);
		// The current form's app id is put into this page's cache under cache_appid before the
		// modal opens.
		getView().getPageCache().put("cache_appid", (getView().getFormShowParameter().getAppId()));
		getView().showForm(endInductionShowParam);

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);


		// Only this plugin's action id with non-null returned data proceeds; closing the reason
		// form without data does nothing.
		if (HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSE_CALLBACK_ENDIDC) && closedCallBackEvent.getReturnData() != null) {
			InductionEndResVo returnData = (InductionEndResVo) closedCallBackEvent.getReturnData();

			//重新查询用户选择的offer
			OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
			// The selection is verified again instead of reusing the earlier result, so only
			// offers that still pass are stopped.
			Integer verifyFlag = offerVerifyResult.getResultType();
			OfferVerifyResultEnum resultEnum = OfferVerifyResultEnum.getEnumByCode(verifyFlag);

			// Codes are compared as int values; an all-fail result only shows the failure messages
			// and stops nothing.
			if (OfferVerifyResultEnum.ALL_FAIL.getCode().intValue() == resultEnum.getCode().intValue()) {

				this.handleverifyresultAllfail(offerVerifyResult);
			} else {
				// Induction is stopped only for the passing ids, using the reason data returned by
				// the modal form.
				boolean isSuccess = InductionEndService.getInstance().stopInduction(offerVerifyResult.getPassIds(), returnData);

				if (!isSuccess) {

					getView().showErrorNotification(InductionOpMultiLangConstants.errorIdcEnd());
					// Returning on failure also skips the refresh, so the page keeps its current
					// data.
					return;
				}

				// On partial success the failed offers are listed in the result form instead of a
				// success notification.
				if (super.checkIsPartSuccess(offerVerifyResult)) {

					super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
				} else {

					getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcEnd());
				}

				// The page is refreshed after any successful stop, partial or complete.
				getView().invokeOperation("refresh");
			}
		}
	}
}
