/*
 * Handles the getappfile button, which opens the candidate file view from an induction form.
 * Before the operation, an existing saved record is reloaded and the operation is blocked if that
 * record is flagged deleted. On a new form, the appfile custom parameter must name a candidate
 * that exists and is not deleted. After success, the candidate id comes from that parameter on a
 * new form, or from the stored induction record's appfile reference otherwise. showAppFileForm
 * then opens a read-only, minimal candidate page in a new main tab.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 查看候选人按钮插件
 *
 */
public class InductionBtnGetAppFilePlugin extends AbstractOfferButtonPlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// 获取事件源
		Object source = args.getSource();

		// 类型转换
		if (!(source instanceof Donothing)) {
			return;
		}
		Donothing donothing = (Donothing) source;
		
		if (!HRStringUtils.equals(donothing.getOperateKey(), "getappfile")) {
			return;
		}
		
		// An existing form whose id is still 0 matches neither branch, so the operation proceeds
		// without any check.
		if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0) {
			
			
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tso_inductioninfo");
			DynamicObject dynamicObject = serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
			
			if (dynamicObject.getBoolean("isdelete")) {

				getView().showTipNotification(
						ResManager.loadKDString("入职协同数据不存在，请退出页面，重新创建入职协同。", "InductionBtnGetAppFilePlugin_0",
								"tsc-tso-formplugin", new Object[0]));
				args.setCancel(true);
		
			}
		} else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW){

			Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
			// A missing parameter cancels silently, with no message shown.
			if (appfileId == null) {
				args.setCancel(true);
				return;
			}
			
			// Converting through String.valueOf lets both a Long and a numeric string parameter
			// parse to a long id.
			DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
			
			// If no candidate record is found, the operation is cancelled silently.
			if (HRObjectUtils.isEmpty(appfileDy)) {
				args.setCancel(true);
				return;
			}
			if (appfileDy.getBoolean("isdelete")) {
				getView().showTipNotification(
						ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。", "InductionBtnGetAppFilePlugin_1",
								"tsc-tso-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
		}
		
	}
	

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);

		// 获取事件源
		FormOperate formOperate = (FormOperate) args.getSource();
		// 获取操作标识
		String operateKey = formOperate.getOperateKey();

		if (HRStringUtils.equals("getappfile", operateKey) && args.getOperationResult().isSuccess()) {


			//新建入职时，直接使用页面传入的候选人
			if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW){
				// As in beforeDoOperation, the appfile parameter may be a number or a numeric string.
				this.showAppFileForm(Long.parseLong(String.valueOf((Object) this.getCustomParam("appfile"))), this.getView().getPageId());
			} else {
				HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");
				// Only id, isdelete and appfile are loaded, since just the appfile reference is
				// needed here.
				DynamicObject inductionInfo = inductionHelper.queryOne("id,isdelete,appfile", getModel().getValue("id"));
				
				DynamicObject appFile = inductionInfo.getDynamicObject("appfile");
				
				
				// If no candidate is linked to the induction record, nothing is opened.
				if (HRObjectUtils.isEmpty(appFile)) {

					return;
			   }
				
				this.showAppFileForm(appFile.getLong("id"), this.getView().getPageId());
			}

		}
	}
	
	private void showAppFileForm(long appFileId, String pageId) {

		BaseShowParameter appFileParam = new BaseShowParameter();
		appFileParam.setPkId(appFileId);
		appFileParam.setFormId("tsrsc_appfile_viewmabr");
		appFileParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// The page id joins the candidate id, this page's id and the form id. For example,
		// candidate 123 opened from page P always gets the same id, while another candidate or
		// page gets a different one.
		appFileParam.setPageId((String.valueOf(appFileId) + pageId + "tsrsc_appfile_viewmabr"));
		appFileParam.setStatus(OperationStatus.VIEW);
		// 1、隐藏所有操作按钮
		appFileParam.setCustomParam("isHideAllBtn", Boolean.TRUE);
		// 2、以精简页面方式展示
		appFileParam.setCustomParam("isMinPage", Boolean.TRUE);
		// parent_key tells the candidate page that it was opened from the induction form.
		appFileParam.setCustomParam("parent_key", "inductionform");

		String fromPage = this.getView().getFormShowParameter().getCustomParam("fromPage");

		// When this induction form was itself opened from the candidate page, the candidate view
		// is told it comes from createInducInfoPage.
		if (HRStringUtils.equals(fromPage, "appFilePage")) {
			appFileParam.setCustomParam("fromPage", "createInducInfoPage");
		}

		this.getView().showForm(appFileParam);

	}

}
