/*
 * Edit form for a request to change an offer letter's valid time. For a new request,
 * beforeBindData fills the letter reference, send time and current valid time, and sets the
 * earliest allowed new valid time. beforeDoOperation runs an optional second validator and stamps
 * the approval mode into letteraudit. afterDoOperation caches that mode when the operation
 * succeeds. On close, beforeClosed returns the mode to the parent, or "" if nothing was saved.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.operate.EntityOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class ChangeOfferLetterEdit extends HRCoreBaseBillEdit {
	private static final Log log = LogFactory.getLog(ChangeOfferLetterEdit.class);

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		this.addClickListeners("submit");
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object pkId = ((BillShowParameter) formShowParameter).getPkId();
		// An existing request already carries its own data, so prefilling is only done for a new
		// one.
		if (!Objects.isNull(pkId)) {
			return;
		}
		Object letterId = formShowParameter.getCustomParams().get("letterId");
		this.getModel().setValue("offerletter", letterId);
		DynamicObject letterObj = OfferLetterServiceHelper.getInstance().queryOne(letterId);
		long letterStatus = letterObj.getLong("letterstatus.id");
		// For a letter in the pre-generate status, the new valid time starts as that letter's
		// valid time. The send and valid times shown are then taken from the most recently
		// modified invalid, non-deleted letter of the same offer, and the request is flagged as
		// tied to the not-yet-regenerated letter.
		if (OfferLetterStatus.PRE_GENERATE.getCode() == letterStatus) {
			this.getModel().setValue("newvalidtime", letterObj.getDate("validtime"));
			QFilter qFilter = new QFilter("offer","=",letterObj.getLong("offer.id"))
					.and("datastatus", "=", OfferLetterDataStatus.INVALID.getCode())
					.and("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
			String queryProperties = "sendtime,validtime";
			letterObj = OfferLetterServiceHelper.getInstance().queryOne(queryProperties, qFilter.toArray(), "modifytime desc");
			this.getModel().setValue("isregeneratletter", 1);
			this.getModel().setValue("noregenerateletterid", letterId);
		}
		Object sendTime = letterObj.get("sendtime");
		// The send time field is hidden when the chosen letter has no send time.
		if (!Objects.isNull(sendTime)) {
			this.getModel().setValue("sendtime", letterObj.get("sendtime"));
		} else {
			this.getView().setVisible(Boolean.FALSE, "sendtime");
		}

		this.getModel().setValue("validtime", letterObj.get("validtime"));
		DateTimeEdit dateValid = this.getView().getControl("newvalidtime");
		Date date = this.getModel().getDataEntity(true).getDate("validtime");
		// The new valid time cannot be earlier than the day after the date getMaxWithCurSysDate
		// returns for the current valid time, taken at midnight.
		dateValid.setMinDate(addOneDay(DateUtils.getMaxWithCurSysDate(date)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
		// The validator class name comes from the form's custom parameters, and a missing
		// parameter becomes the text "null". The validator only runs when the factory returns an
		// instance.
		SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
		if (secondValidatorInterface != null) {
			EntityOperate entityOperate = (EntityOperate) args.getSource();
			secondValidatorInterface.doValidator(this.getView(), args, entityOperate.getOperateKey());
		}
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		// The picked date is adjusted by DateUtils.addTimeForDate before saving.
		Date newValidTime = this.getModel().getDataEntity(true).getDate("newvalidtime");
		dataEntity.set("newvalidtime", DateUtils.addTimeForDate(newValidTime));

		// The approval setting in force when the operation runs is stored on the request; the
		// record list later reads letteraudit to choose between the change bill and the record
		// form.
		int letterAudit = OfferParamConfigService.getInstance().getOfferLetterApprovalConfig();
		log.info("offer audit config : {}", letterAudit);
		dataEntity.set("letteraudit", letterAudit);
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		if (operationResult.isSuccess()) {
			afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
			// Only a successful operation leaves a cached letteraudit, so beforeClosed can tell
			// whether anything was saved.
			this.getView().getPageCache().put("letteraudit", dataEntity.getString("letteraudit"));
		}
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		super.afterBindData(eventObject);
		// Values filled in while binding are not counted as user edits.
		this.getModel().setDataChanged(false);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent closedEvent) {
		super.beforeClosed(closedEvent);
		closedEvent.setSkipNoField(true);

		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		DataEntityState dataEntityState = dataEntity.getDataEntityState();

		DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
		// The listed fields are filled by the form, not typed by the user, so their
		// business-changed flags are cleared before the close-time change check runs.
		for (String unChangedProp : UN_CHANGED_PROPS) {
			IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);

			if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
				dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
			}
		}

		this.getModel().updateCache();
		String returnData = this.getView().getPageCache().get("letteraudit");
		// The parent receives the saved letteraudit value after a successful operation, and an
		// empty string otherwise.
		if (!Objects.isNull(returnData)){
			this.getView().returnDataToParent(dataEntity.get("letteraudit"));
		} else {
			this.getView().returnDataToParent("");
		}
	}

	/**
	 * Field keys whose changes beforeClosed ignores; a key with no matching property is skipped.
	 */
	public static final String[] UN_CHANGED_PROPS = {
			"sendtime","validtime","lastreplytime","offerletter","creator","letteraudit"
	};

	/**
	 * Returns midnight at the start of the next day; for example, a date on day D at 15:30 becomes
	 * day D+1 at 00:00.
	 */
	private Date addOneDay(Date date) {
		LocalDate localDateByDate = DateUtils.getLocalDateByDate(date);
		LocalDate localDate = localDateByDate.plusDays(1);
		return DateUtils.getDateByLocalDateTime(LocalDateTime.of(localDate, LocalTime.MIN));
	}
}
