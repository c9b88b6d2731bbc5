/*
 * Runs inside the transaction of the notice settings page's send. It reads only the first data
 * entity together with the variables the page put on the operation option. If the attachment
 * option is off, the advice is sent first through OfferAdviceBizHelper with the verify code. The
 * offer named by the offerid variable and its letter are then loaded. The letter is marked as
 * sent, awaiting reply and in effect, and takes the deadline, template, flags, content and
 * copy-user lists from the page. Modify info is stamped last, and the letter is saved once.
 */
package kd.tsc.tso.opplugin.web.offer.advice;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * 发送Offer通知操作插件: the send of the notice settings page (tso_somk_offernotice, op donothing). It reads
 * the option the notice page hands over and sends the offer letter, whatever messages are switched on.
 */
public class OfferAdviceSendOp extends HRDataBaseOp {

    /**
     * Each name is both a multi-user field on the letter and the option variable that holds a JSON
     * array of user ids for it.
     */
    private static final String[] COPY_USERS = {"candidatenoticecr", "candidatenoticesr", "rcpersonopencr", "rcpersonopensr"};

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        OperateOption option = getOption();
        // Only the first entity is read, so any further entities in the operation are not used.
        DynamicObject advice = e.getDataEntities()[0];
        // If the page set no verify code, the empty string is used here and is also what gets
        // stored on the letter.
        String verifyCode = option.getVariableValue("verifycode", "");
        // With the attachment option on, the settings page has published the letter just before this operation.
        if (!advice.getBoolean("isgtannex")) {
            OfferAdviceBizHelper.mokaSendOfferAdvice(advice, verifyCode);
        }
        // offerid has no default. It must be present and numeric, or Long.valueOf throws
        // NumberFormatException and the send stops.
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(Long.valueOf(option.getVariableValue("offerid")));
        DynamicObject letter = OfferLetterServiceHelper.getInstance().loadSingle(offer.getLong("offerletter.id"));
        // The same computed deadline is written to both lastreplytime and validtime, so the
        // letter's validity ends with its reply window.
        Date lastReplyTime = DateUtils.addTimeForDate(advice.getDate("lastreplytime"));
        letter.set("letterstatus", OfferLetterStatus.ALR_SEND.getCode());
        letter.set("replystatus", OfferLetterReplyStatus.PRE_REPLY.getCode());
        letter.set("datastatus", OfferLetterDataStatus.TAKE_EFFECT.getCode());
        // The send time is the server's clock when this operation runs.
        letter.set("sendtime", new Date());
        letter.set("lastreplytime", lastReplyTime);
        letter.set("validtime", lastReplyTime);
        letter.set("template", advice.getDynamicObject("template"));
        letter.set("isgtannex", advice.getBoolean("isgtannex"));
        letter.set("verifycode", verifyCode);
        String templateContent = option.getVariableValue("templatecontent_tag", "");
        // Content is replaced only when the page sent some; otherwise the letter keeps its
        // existing content.
        if (HRStringUtils.isNotEmpty(templateContent)) {
            letter.set("lettercontent_tag", templateContent);
        }
        // The copy and blind-copy users of a message come only when that message is switched on.
        for (String key : COPY_USERS) {
            DynamicObjectCollection users = letter.getDynamicObjectCollection(key);
            // The field is cleared before refilling, so an absent or empty variable leaves no
            // users rather than the old ones. For example, "[5,7]" gives two rows whose
            // fbasedataid values are 5 and 7.
            users.clear();
            String ids = option.getVariableValue(key, "");
            if (HRStringUtils.isNotEmpty(ids)) {
                SerializationUtils.fromJsonStringToList(ids, Long.class).forEach(id -> users.addNew().set("fbasedataid", id));
            }
        }
        // The modify info is set before updateOne, so it is saved with the other changes.
        OfferUtils.updateModifyInfo(letter);
        OfferLetterServiceHelper.getInstance().updateOne(letter);
    }
}
