/*
 * Drives the page where an offer letter is viewed. It shows the letter body as HTML, a status
 * label, a tip with the days of validity left and, for attachment letters, the file's name and
 * size. The letter id comes from the letterid custom parameter, and most steps query the letter
 * again by that id rather than sharing one loaded copy. Each click on the download link, Accept or
 * Refuse first checks the validity date, and the page closes once that date has passed. Accept
 * calls the letter service directly, while Refuse checks the reply status and opens the reject
 * form as a modal.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.watermark.WaterMark;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;

public class OfferLetterBillEdit extends HRCoreBaseBillEdit {
    private static final String BTN_DOWN = "btn_down";
    private static final String BTN_ACCEPT = "btn_accept";
    private static final String BTN_REFUSE = "btn_refuse";
    private static final String LBL_OFFERATTACHNAME = "letterattachname";
    private static final String LBL_OFFERATTACHSIZE = "letterattachsize";
    private static final String OFFERLETTER_ATTACHMENTKEY = "attachmentpanel_offerletter";
    private static final String FLEX_OFFERLETTERATTACH = "letterattachflex";
    private static final String FLEX_BTN = "btnflex";
    private static final String FLEX_HIREINFO = "hireinfoflex";
    private static final String LBL_OFFER_STATUS = "offerstatus";
    private static final String KEY_HTMLAP = "htmlap";
    private static final String KEY_WARNING_TIP = "warningtip";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // BTN_DOWN is a Label, not a Button, so click has to resolve keys from both control types.
        Label label = getControl(BTN_DOWN);
        label.addClickListener(this);

        Button btnRefuse = getControl(BTN_REFUSE);
        btnRefuse.addClickListener(this);

        Button btnAccept = getControl(BTN_ACCEPT);
        btnAccept.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Long letterId = getLetterId();
        // A letterid of 0 leaves the form as bound, with no letter content, tip or status filled
        // in.
        if (letterId == 0) {
            return;
        }

        // Letter details are filled before the status label, and each of the two queries the
        // letter on its own.
        initLetterInfo(letterId);

        statusHandle(letterId);
    }

    /**
     * 录用函水印
     * @param e
     */
    public void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e){
        // The event source is the show parameter, so the letter id is read from it through the
        // overload rather than from the view.
        FormShowParameter parameter = (FormShowParameter)e.getSource();
        long letterId = getLetterId(parameter);
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        // A letter without a template gets no watermark. With a template, the watermark for
        // tso_offerletterbill is applied only when the template's id is flagged for one.
        DynamicObject template = offerLetter.getDynamicObject("template");
        if (null == template){
            return;
        }
        OfferTemplateHelper offerTemplateHelper = new OfferTemplateHelper();
        if (offerTemplateHelper.isWatermark(template.getLong("id"))) {
            WaterMark waterMark = offerTemplateHelper.getWaterMark("tso_offerletterbill");
            e.setWaterMark(waterMark);
        }
    }

    private void statusHandle(Long offerLetterId) {
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(offerLetterId);

        Label label = this.getControl(LBL_OFFER_STATUS);
        IOfferStatus statusObj;
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatus(offerLetter);
        // A discarded letter shows the INVALID data-status name and passes its letter status on
        // for the metadata. Every other letter shows its reply status name and passes the reply
        // status.
        if (letterStatus == OfferLetterStatus.ALR_DISCARD) {
            statusObj = letterStatus;
            label.setText(OfferLetterDataStatus.INVALID.getName());
        } else {
            OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatus(offerLetter);
            statusObj = replyStatus;
            label.setText(replyStatus.getName());
        }

        // The metadata map is built from whichever status object was picked above, so the label
        // text and its metadata always follow the same branch.
        getView().updateControlMetadata(LBL_OFFER_STATUS, OfferStatusHelper.getStatusMetaDataMap(statusObj));

    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        // 按钮事件 或 文字下载标签
        String key;
        // Only Label and Button sources yield a key; a click from any other control is ignored.
        if (eventObject.getSource() instanceof Label) {
            Label label = (Label) eventObject.getSource();
            key = label.getKey();
        } else if (eventObject.getSource() instanceof Button) {
            Button button = (Button) eventObject.getSource();
            key = button.getKey();
        } else {
            return;
        }

        Long letterId = getLetterId();
        if (letterId == 0) {
            return;
        }

        //判断是否生效
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        Date validtime = offerLetter.getDate("validtime");
        // checkValidDay gives the days left until validtime. A negative count means the link has
        // expired, so the page closes without handling the click, while 0 (the last day) still
        // lets the click through.
        long days = OfferLetterServiceHelper.getInstance().checkValidDay(validtime);
        if (days < 0L) {
            getView().close();
            return;
        }

        if (HRStringUtils.equals(key, BTN_DOWN)) {
            handleDownFileClickEvt(letterId);
        } else if (HRStringUtils.equals(key, BTN_ACCEPT)) {
            // 点击"接受"按钮
            handleBtnAcceptClickEvt(letterId);
        } else if (HRStringUtils.equals(key, BTN_REFUSE)) {
            // 点击"婉拒"按钮弹出录用函婉拒单
            handleBtnRefuseClickEvt(letterId);
        }

    }

    private void handleDownFileClickEvt(Long letterId) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", letterId, OFFERLETTER_ATTACHMENTKEY);
        // An empty attachment list gives an error notification; otherwise only the first
        // attachment's url is downloaded.
        if (attachments.size() < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("附件信息丢失，请联系管理员", "OfferLetterBillEdit_0",
                    "tsc-tso-formplugin", new Object[0]));
            return;
        }
        String url = attachments.get(0).get("url").toString();
        this.getView().download(url);
    }

    private void handleBtnRefuseClickEvt(Long letterId) {
        // Throws KDBizException unless the reply status is still PRE_REPLY, so the reject form
        // opens only for letters that have not been answered yet.
        checkOfferStatus(letterId);
        FormShowParameter formShowParameter = new FormShowParameter();
        // The reject form gets the letter id through the same letterid custom parameter this page
        // reads.
        formShowParameter.setCustomParam("letterid", letterId);
        formShowParameter.setFormId("tso_offerreject");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(formShowParameter);
    }

    private void handleBtnAcceptClickEvt(Long letterId) {
        OfferLetterService offerLetterService = OfferLetterService.Singleton.INSTANCE.getInstance();
        // The boolean from acceptOffer picks the branch; on false only a busy message is shown,
        // with no refresh and no notice.
        boolean isSuccess = offerLetterService.acceptOffer(letterId);
        if (isSuccess) {
            // 提示
            DynamicObject letterObj = OfferLetterServiceHelper.getInstance().loadSingle(letterId);
            // The company is read through the offer linked to the letter; without one, the success
            // message is formatted with an empty name.
            DynamicObject companyObj = letterObj.getDynamicObject("offer.pecompany");
            String companyName = "";
            if (companyObj != null) {
                companyName = companyObj.getString("name");
            }

            String msg = MessageFormat.format(OfferMultilingualConstants.acceptOfferSuccess(), companyName);
            getView().showSuccessNotification(msg);

            getView().invokeOperation("refresh");

            // The sender is notified, with "1" as the flag, only after a successful accept and
            // after the refresh has been requested.
            offerLetterService.noticeSendUser(letterId, "1");
        } else {
            getView().showErrorNotification(ResManager.loadKDString("系统繁忙，请稍后再试。", "OfferLetterBillEdit_1",
                    "tsc-tso-formplugin", new Object[0]));
        }
    }

    private void checkOfferStatus(Long letterId) {
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatus(offerLetter);
        if (replyStatus != OfferLetterReplyStatus.PRE_REPLY) {
            throw new KDBizException(OfferMultilingualConstants.offerStatusChange());
        }
    }

    private void initLetterInfo(Long letterId) {
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        OfferLetterReplyStatus replyStatus = OfferStatusUtil.getLetterReplyStatus(offerLetter);
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatus(offerLetter);
        // Hides the button panel when the letter is discarded or already has a reply; only a
        // letter that is not discarded and still awaits a reply keeps Accept and Refuse visible.
        if (letterStatus == OfferLetterStatus.ALR_DISCARD || replyStatus != OfferLetterReplyStatus.PRE_REPLY) {
            getView().setVisible(false, FLEX_BTN);
        }
        // 录用函
        setOfferLetterToHtmlAp(letterId);

        Date validtime = offerLetter.getDate("validtime");
        // isgtannex picks the attachment variant. Its tips also invite a download and its
        // attachment labels are filled, while the other variant hides both the hire-info and the
        // attachment panels.
        boolean isGtAnnex = offerLetter.getBoolean("isgtannex");
        //附件录用函
        if (isGtAnnex) {
            String normalTip = ResManager.loadKDString("访问链接有效期剩余{0}天，您可以下载Offer Letter附件留存查看", "OfferLetterBillEdit_2",
                    "tsc-tso-formplugin", new Object[0]);
            String abortTip = ResManager.loadKDString("访问链接有效期截止今天，您可以下载Offer Letter附件留存查看", "OfferLetterBillEdit_3",
                    "tsc-tso-formplugin", new Object[0]);
            setWarningTip(validtime, normalTip, abortTip);
            updateAttachmentLabelInfo(letterId, validtime);
        } else {
            //不是附件录用函
            String normalTip = ResManager.loadKDString("访问链接有效期剩余{0}天", "OfferLetterBillEdit_4",
                    "tsc-tso-formplugin", new Object[0]);
            String abortTip = ResManager.loadKDString("访问链接有效期截止今天", "OfferLetterBillEdit_5",
                    "tsc-tso-formplugin", new Object[0]);
            setWarningTip(validtime, normalTip, abortTip);
            getView().setVisible(false, FLEX_HIREINFO, FLEX_OFFERLETTERATTACH);
        }


    }

    /**
     * Turns the days left into a tip. Above 0 the count fills {0} in normalTip, so 5 days gives
     * the text with 5; exactly 0 gives abortTip; a negative count sets the label to an empty
     * string.
     */
    public void setWarningTip(Date validtime, String normalTip, String abortTip) {
        long days = OfferLetterServiceHelper.getInstance().checkValidDay(validtime);

        String tipMsg = "";
        if (days > 0L) {
            tipMsg = MessageFormat.format(normalTip, days);
        } else if (days == 0L) {
            tipMsg = abortTip;
        }
        Label warningTip = getView().getControl(KEY_WARNING_TIP);
        warningTip.setText(tipMsg);
    }

    private void setOfferLetterToHtmlAp(long letterId) {
        DynamicObject offerLetter = OfferLetterServiceHelper.getInstance().queryOne(letterId);

        // A missing letter sets the HTML control to an empty string rather than leaving earlier
        // content in place.
        Html html = getView().getControl(KEY_HTMLAP);
        if (offerLetter != null) {
            String letterContent = OfferAttachmentService.getInstance().getSendLetterContentByOfferLetter(offerLetter);
            html.setConent(letterContent);
        } else {
            html.setConent("");
        }
    }

    /**
     * Reads from the view's own show parameter; setWaterMarkInfo uses the overload instead,
     * because it takes the parameter from the event.
     */
    private long getLetterId() {
        return getLetterId(getView().getFormShowParameter());
    }

    private long getLetterId(FormShowParameter formShowParameter) {
        Object idObj =  formShowParameter.getCustomParam("letterid");
        // letterid must be present. Its text form is parsed to a long, so either a Long or a
        // numeric string works.
        return Long.parseLong(idObj.toString());
    }

    private void updateAttachmentLabelInfo(Long letterId, Date validtime) {

        List<Map<String, Object>> letterAttachs = AttachmentServiceHelper.getAttachments("tso_offerletter", letterId, OFFERLETTER_ATTACHMENTKEY);

        // With no attachment, both panels are hidden and the tip loses its download hint,
        // replacing the one set earlier in initLetterInfo.
        if (letterAttachs.size() < 1) {
            getView().setVisible(false, FLEX_HIREINFO, FLEX_OFFERLETTERATTACH);

            String normalTip = ResManager.loadKDString("访问链接有效期剩余{0}天。", "OfferLetterBillEdit_6",
                    "tsc-tso-formplugin", new Object[0]);
            String abortTip = ResManager.loadKDString("访问链接有效期截止今天。", "OfferLetterBillEdit_7",
                    "tsc-tso-formplugin", new Object[0]);
            setWarningTip(validtime, normalTip, abortTip);
            return;
        }
        // The displayed name, with its extension, comes from the letter service, while the size is
        // read from the first attachment's size entry, which must hold a Long.
        String letterAttachName = OfferLetterServiceHelper.getInstance().getLetterAttachNameWithExt(letterId);
        Label label = this.getView().getControl(LBL_OFFERATTACHNAME);
        label.setText(letterAttachName);

        long size = (Long) letterAttachs.get(0).get("size");
        Label labelSize = this.getView().getControl(LBL_OFFERATTACHSIZE);
        // The byte size is converted by OfferUtils and shown in parentheses with an M suffix.
        labelSize.setText("(" + OfferUtils.getFileSizeOfMb(size) + "M)");
    }
}
