/*
 * Guards the modify operation on an induction form. Before the operation runs, it reloads the
 * tso_inductioninfo record by the model's id and cancels with a tip if the record is flagged
 * deleted. After a successful modify it checks the delete flag again through InductionFormHelper.
 * It then either shows the offer-deleted tip or hands the view to the edit base info service.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.Modify;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.info.btn.InductionEditBaseInfoService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

/**
 * 编辑按钮插件
 *
 */
public class InductionBtnEditPlugin extends AbstractOfferButtonPlugin {
	
	/**
	 * This singleton service carries out the actual edit after a successful modify.
	 */
	private InductionEditBaseInfoService editBaseInfoService = InductionEditBaseInfoService.getInstance();

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		
		Object source = args.getSource();

	    // Only Modify operations with the key modify are checked; every other operation passes
	    // through untouched.
	    if (!(source instanceof Modify)) {
			return;
		}

		Modify modify = (Modify) source;
		
		if (!HRStringUtils.equals(modify.getOperateKey(), "modify")) {
			return;
		}
		
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
		// The record is read from storage rather than from the page data, so a deletion made
		// elsewhere after the page opened is still caught.
		DynamicObject dynamicObject = serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
		
		if (dynamicObject.getBoolean("isdelete")) {

			getView().showTipNotification(
					ResManager.loadKDString("入职协同数据不存在，请退出页面，重新创建入职协同。", "InductionBtnEditPlugin_0",
							"tsc-tso-formplugin", new Object[0]));
			// Cancelling here keeps the form from entering edit mode for a record flagged deleted.
			args.setCancel(true);
	
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		if (!HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "modify")) {
			return;
		}
		// A failed modify does nothing further, so the edit service runs only after success.
		if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			return;
		}
		
 	   // The delete flag is checked a second time after the operation, here using the model's id
 	   // value.
 	   DynamicObject offerObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(getModel().getValue("id"));
 	   if (offerObj.getBoolean("isdelete")) {
			getView().showTipNotification(OfferMultilingualConstants.offerIsDelete());
 		   
 	   } else {

				editBaseInfoService.execute(getView());

 	   }
	}
	

}
