/*
 * Shows the list of offer-letter validity change records for one offer and opens each record's
 * detail. afterCreateNewData limits the list "billlistap" to the offer passed in the custom
 * parameters. A click on the "detail" label then looks up the selected record and opens one of two
 * forms, chosen by its letteraudit value. When the change bill form closes, closedCallBack
 * refreshes this list and the parent view and passes any returned message to the parent as a
 * success notice.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class ChangeLetterRecordDynPlugin extends HRDynamicListBasePlugin{
	/**
	 * Key of the clickable label that opens the selected record; click compares the control key
	 * against it.
	 */
	private static final String LAB_DETAIL = "detail";

	private static final Log LOGGER = LogFactory.getLog(ChangeLetterRecordDynPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(LAB_DETAIL);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		if (HRStringUtils.equals(control.getKey(),LAB_DETAIL)) {
			BillList billList = getControl("billlistap");
			// Takes the primary key of the row currently selected in the list and reloads the full
			// record so its delete flag and audit mode are current.
			Object primaryKeyValue = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
			DynamicObject dynamicObject = ChangeLetterValidHelper.getInstance().queryOne(primaryKeyValue);
			// The record may have been deleted since the list loaded, so both lists are refreshed
			// and the parent gets a tip instead of a form.
			if (dynamicObject.getBoolean("isdelete")){
				this.getView().invokeOperation("refresh");
				this.getView().getParentView().showTipNotification(OfferDeleteMultiLangConstants.noLetterChangeBill());
				this.getView().getParentView().invokeOperation("refresh");
				// Pushes the actions queued on the parent view to the client so its refresh and
				// tip take effect from this child view.
				this.getView().sendFormAction(this.getView().getParentView());
				return;
			}
			int letterAudit = dynamicObject.getInt("letteraudit");
			FormShowParameter formShowParameter = null;
			// letteraudit 1 opens the change bill as a view-only tab with a close callback; 2
			// opens the change record itself in a modal.
			if (letterAudit == 1) {
				String name = dynamicObject.getDynamicObject("offerletter")
						.getDynamicObject("appfile").getString("name");
				formShowParameter = this.showChangeLetterBillParameter(
						primaryKeyValue,name);
				// The "actionBillInfo" action id is what closedCallBack matches to refresh the
				// lists once the bill tab closes.
				CloseCallBack closeCallBack = new CloseCallBack(this,
						"actionBillInfo");
				formShowParameter.setCloseCallBack(closeCallBack);
			} else if (letterAudit == 2) {
				formShowParameter = this.showChangeLetterValidParameter(dynamicObject.getPkValue());
			}
			this.getView().showForm(formShowParameter);
		}
	}
	//展示变更单
	private BillShowParameter showChangeLetterBillParameter(Object primaryKeyValue, String name) {
		// Finds the change bill whose changelettervalid field points at the selected record, then
		// opens that bill's id.
		QFilter filter = new QFilter("changelettervalid", "=",primaryKeyValue);
		DynamicObject changeLetterBill = ChangeLetterBillHelper.getInstance().queryOne(filter.toArray());
		BillShowParameter billShowParameter = FormShowHelper.createBillShowParameter(
				"tso_changeletterbill", null, ShowType.MainNewTabPage, null);
		billShowParameter.setPkId(changeLetterBill.get("id"));
		// The bill opens read-only, and its caption holds the offer letter file name, for example
		// a file named X gives a caption ending in "-X".
		billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.setCaption(MessageFormat.format(ResManager.loadKDString(
				"Offer Letter有效期变更申请单-{0}", "ChangeLetterRecordDynPlugin_1", "tsc-tso-formplugin", new Object[0]), name));
		return billShowParameter;
	}


	//展示变更有效日期
	private BaseShowParameter showChangeLetterValidParameter(Object primaryKeyValue) {
		BaseShowParameter baseShowParameter = FormShowHelper.createBaseFormShowParameter(
				"tso_changelettervalid", null, ShowType.Modal, null);
		baseShowParameter.setPkId(primaryKeyValue);
		baseShowParameter.setStatus(OperationStatus.VIEW);
		return baseShowParameter;
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		LOGGER.info("ChangeLetterRecordDynPlugin customParams:{}", customParams);
		// Without custom parameters no offer filter is applied; with them, only non-deleted
		// records whose letter belongs to the given offer are listed.
		if (!customParams.isEmpty()) {
			Object offerId = customParams.get("offer");
			BillList billList = this.getControl("billlistap");
			QFilter filter = new QFilter("offerletter.offer", "=", offerId)
					.and("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
			FilterParameter filterParameter = new FilterParameter();
			filterParameter.setFilter(filter);
			// Newest records come first.
			filterParameter.setOrderBy("createtime desc");
			billList.setFilterParameter(filterParameter);
			// Formats each cell as it is packaged: an empty newlastreplytime shows "-" rather than
			// a blank, and other columns are left as they are.
			billList.addPackageDataListener(packageDataEvent -> {
				AbstractColumnDesc columnDesc=(AbstractColumnDesc)packageDataEvent.getSource();
				String fieldKey=columnDesc.getFieldKey();
				if (HRStringUtils.equals(fieldKey,"newlastreplytime")) {
					Date date=packageDataEvent.getRowData().getDate("newlastreplytime");
					if (date==null) {
						packageDataEvent.setFormatValue("-");
					}
				}
			});
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if (HRStringUtils.equals(actionId,"actionBillInfo")) {
			this.getView().invokeOperation("refresh");
			// The change bill form may return a message; when it does, the parent shows it as a
			// success notice.
			Optional.ofNullable(closedCallBackEvent.getReturnData())
					.ifPresent(msg-> this.getView().getParentView().showSuccessNotification(msg.toString()));
			// The parent list is refreshed as well, and sendFormAction pushes that refresh to the
			// client.
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}
}
