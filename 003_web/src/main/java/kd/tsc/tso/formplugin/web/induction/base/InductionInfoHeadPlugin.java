/*
 * Fills the header of an induction application form. It works in one of two modes, depending on
 * whether the form was opened from the application-file page. In that mode afterBindData builds
 * the header from custom parameters, the current user and the current time, and shows the
 * pre-induction status. Otherwise it loads the stored induction record, makes the header view-only
 * and takes every value from that record. Both paths fill an OfferHeadInfoBO and pass it to the
 * shared form service. They then set the status label, the business-unit label and the status
 * control metadata. Clicks are passed on to the same service.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadFormPluginService;
import kd.tsc.tso.business.domain.offer.service.head.OfferHeadInfoService;
import kd.tsc.tso.common.constants.offer.OfferHeadInfoConstants;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 入职申请单-基本信息
 */
public class InductionInfoHeadPlugin extends AbstractOfferDynamicFramePlugin implements OfferHeadInfoConstants {

    /**
     * Shared service singletons. formPluginService both renders the header and handles the
     * candidate-name clicks, so the display code and the click code go through one object.
     */
    private final OfferHeadInfoService headInfoService = OfferHeadInfoService.getInstance();
    private final OfferHeadFormPluginService formPluginService = OfferHeadFormPluginService.getInstance();
    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering this key is what lets click() receive events from the application-file
        // control.
        this.addClickListeners("appfilevector");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // One header object is filled on either path and handed to initPageInfo, which draws every
        // header field from it.
        OfferHeadInfoBO headInfoBO = new OfferHeadInfoBO();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "fromPage" parameter equal to "appFilePage" marks a form that has no stored
        // induction record yet, so nothing is loaded by primary key here.
        if (HRStringUtils.equals((String) formShowParameter.getCustomParam("fromPage"), "appFilePage")) {
            headInfoBO.setNumber((String) formShowParameter.getCustomParam("number"));
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_recrutyp");
            // Looks up the recruitment-type record by the preset social-recruitment id. If that
            // record is not found, the recruitment type stays unset.
            DynamicObject recrutypeDy = serviceHelper.queryOne(TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
            if (!HRObjectUtils.isEmpty(recrutypeDy)) {
                headInfoBO.setRecruitType(recrutypeDy.getString("name"));
            }
            // The applicant is the logged-in user, and the apply time is the current minute. This
            // path uses the pattern "yyyy-MM-dd HH:mm", while getApplyTime formats the date only.
            headInfoBO.setApplicantName(RequestContext.get().getUserName());
            headInfoBO.setApplyTime(HRDateTimeUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
            // initPageInfo runs before the labels below are set, so the status and business-unit
            // texts written afterwards are the ones that remain on those labels.
            formPluginService.initPageInfo(this.getView(), headInfoBO);
            Label statusLbl = this.getView().getControl("status");
            statusLbl.setText(InductionStatus.PRE_INDUCTION.getName());
            Label busunitname = this.getView().getControl("busunitname");
            // The business-unit name comes from the "busunit.name" custom parameter, because there
            // is no record to read it from.
            busunitname.setText((String) formShowParameter.getCustomParam("busunit.name"));
            // The status control's metadata is updated with the map for the same status whose name
            // was just written, so the text and the metadata stay consistent.
            this.getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(InductionStatus.PRE_INDUCTION));
            // Ends the new-form path so none of the record-loading steps below run.
            return;
        } else {
            //仅查看
            OfferOnlyViewHelper.onlyViewForHeadInfo(this.getView());
            //查询入职单据
            DynamicObject inductionObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(headInfoService.getPkId(this.getView()));
            // Stores the loaded induction record in the model's "offer" field.
            getModel().setValue("offer",inductionObj);
            headInfoBO.setNumber(inductionObj.getString("number"));
            DynamicObject recruitType = inductionObj.getDynamicObject("recrutyp");
            if(!HRObjectUtils.isEmpty(recruitType)){
                headInfoBO.setRecruitType(recruitType.getString("name"));
            }
            OperationStatus pageStatus = formShowParameter.getStatus();
            // The applicant name is resolved from both the page status and the record, so an edit
            // page and a view page can show different values.
            headInfoBO.setApplicantName(headInfoService.getApplicantName(pageStatus, inductionObj));
            headInfoBO.setApplyTime(this.getApplyTime(pageStatus, inductionObj));
            // Sets the offer status on the header object. The label text set further down uses the
            // induction status instead.
            headInfoBO.setOfferStatus(headInfoService.getStatus(inductionObj));

            formPluginService.initPageInfo(this.getView(), headInfoBO);

            //还原入职申请单状态
            InductionStatus inductionStatus = InductionStatus.getInductionStatus(inductionObj.getString("inductionstatus"));
            // This text is written after initPageInfo. It shows the induction status parsed from
            // the record's "inductionstatus" value.
            Label statusLbl = this.getView().getControl("status");
            statusLbl.setText(inductionStatus.getName());
            Label busunitname = this.getView().getControl("busunitname");
            // The business-unit name is read through the "busunit" reference on the record.
            busunitname.setText(inductionObj.getString("busunit.name"));
            this.getView().updateControlMetadata("status", OfferStatusHelper.getStatusMetaDataMap(inductionStatus));
        }
    }

    /**
     * 获取入职申请时间
     */
    private String getApplyTime(OperationStatus pageStatus, DynamicObject dynamicObject) {
        // Returns "-" when the entity type has no "applytime" property at all, so reading it below
        // cannot fail on a missing field.
        if (!OfferUtils.checkHasProperty(dynamicObject, "applytime")) {
            return "-";
        }
        Date applyTime = null;
        // A stored date always wins. If no date is stored, an edit page shows the current time and
        // any other status shows "-". For example, a record with an empty apply time opened in
        // VIEW status gets "-".
        if (dynamicObject.getDate("applytime") == null) {
            if (pageStatus == OperationStatus.EDIT) {
                applyTime = DateUtils.nowDateTime();
            }
        } else {
            applyTime = dynamicObject.getDate("applytime");
        }
        if (Objects.isNull(applyTime)) {
            return "-";
        }
        // Only the day is kept, as yyyy-MM-dd. A new formatter is built on every call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(applyTime);
    }

    @Override
    public void beforeClick(BeforeClickEvent beforeClickEvent) {
        // The base class handles the event first, then the shared service handles the
        // candidate-name control.
        super.beforeClick(beforeClickEvent);
        // 人员信息 点击事件
        formPluginService.handleCddNameBeforeClickEvt(beforeClickEvent, this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        // The base class handles the click first, then the service acts on it.
        super.click(eventObject);
        // 人员信息 点击事件
        formPluginService.handleCddNameLblClickEvt(eventObject, this.getView());
    }
}
