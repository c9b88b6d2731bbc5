/*
 * Drives sending an offer notice from the offer list and from the offer page, through the notice
 * page and its settings page, and then the candidate's letter page for accepting or refusing. Each
 * test starts from a reset database and an emptied Outbox, so Outbox.take returns only the mails
 * and SMS that the test produced. Outbox entries are a channel word followed by JSON, which the
 * tests match as text or parse. Results are also read back from tso_offerletter and offer rows.
 */
package kd.tsc.tso.formplugin.web.offer.moka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import kd.tsc.tsrbd.common.utils.DateUtils;
import standin.Outbox;
import standin.Screen;

/** Sending an offer notice from the offer list or page and the candidate's letter page, fixture offers-to-send.json. */
class OfferSendAndReplyTest {

    /**
     * Resets the database and loads the fixture, then empties the Outbox so messages from earlier
     * tests cannot be counted.
     */
    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/offers-to-send.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Outbox.take();
    }

    /**
     * Opens the offer list and selects the given offer ids. The send operation acts on this
     * selection.
     */
    private static FormView list(Long... offerIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tso_somk_offerbaselist");
        FormView list = FormView.open(parameter, null);
        list.select(List.of((Object[]) offerIds));
        return list;
    }

    /** The notice page that sending the offer opened; its settings page has a contact and report address. */
    private static FormView noticePage(FormView list) {
        // Depends on the order of shown forms: send opens the notice page first, and that page's
        // second shown form is the settings page. Contact 12 and report address 501 are filled in
        // here because the sending tests need them.
        list.invokeOperation("send");
        FormView noticeInfo = list.getShownForms().get(0);
        FormView settings = noticeInfo.getShownForms().get(1);
        settings.getModel().setValue("contact", 12L);
        settings.getModel().setValue("reportaddress", 501L);
        return noticeInfo;
    }

    /** The notice page that the send button of the offer page opened. */
    private static FormView noticePageOfOfferPage(long offerId) {
        // Opens the offer page in view status and clicks its send button. orElseThrow fails the
        // test when no notice page was opened.
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tso_somk_offerbaseinfo");
        parameter.setPkId(offerId);
        parameter.setStatus(OperationStatus.VIEW);
        FormView page = FormView.open(parameter, null);
        page.click("bar_send");
        return page.getShownForms().stream().filter(v -> "tso_somk_offernoticeinfo".equals(v.getFormShowParameter().getFormId()))
                .findFirst().orElseThrow();
    }

    private static DynamicObject letter(long id) {
        return new HRBaseServiceHelper("tso_offerletter").loadSingle(id);
    }

    private static FormView letterPage(long letterId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_offerletterbill");
        parameter.setCustomParam("letterid", letterId);
        return FormView.open(parameter, null);
    }

    @Test
    void sendingAnOfferSendsItsLetterAndTheCandidateMessages() {
        FormView list = list(2201L);
        FormView noticeInfo = noticePage(list);
        assertEquals("Offer通知-Li Lei", noticeInfo.getFormShowParameter().getCaption());
        FormView settings = noticeInfo.getShownForms().get(1);
        // Choosing contact 12 fills the contact mail on the settings page.
        assertEquals("wang@hr.example", settings.getModel().getValue("contactemail"));
        // Adds user 11 to the mkuser collection of the settings page's first embedded form. After
        // sending, the letter lists that user in candidatenoticecr.
        settings.getShownForms().get(0).getModel().getDataEntity().getDynamicObjectCollection("mkuser").addNew().set("fbasedataid", 11L);

        noticeInfo.invokeOperation("send");
        assertEquals(List.of("success: 发送成功。"), noticeInfo.getNotifications());
        DynamicObject letter = letter(1201L);
        assertEquals(OfferLetterStatus.ALR_SEND.getCode(), letter.getLong("letterstatus.id"));
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(), letter.getLong("replystatus.id"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), letter.getLong("datastatus.id"));
        // The letter's validity is the settings' last reply time passed through addTimeForDate,
        // and its own last reply time is set to the same value.
        assertEquals(DateUtils.addTimeForDate((java.util.Date) settings.getModel().getValue("lastreplytime")), letter.getDate("validtime"));
        assertEquals(letter.getDate("validtime"), letter.getDate("lastreplytime"));
        assertEquals(11L, letter.getDynamicObjectCollection("candidatenoticecr").get(0).getLong("fbasedataid.id"));
        assertEquals("<p>Li Lei，工作地点深圳，请到深圳总部报到。</p>", letter.getString("sendlettercontent_tag"));
        String code = letter.getString("verifycode");
        // The settings page shows the code masked as its first character, four asterisks and its
        // sixth character. The mail itself carries the full code.
        assertEquals(code.charAt(0) + "****" + code.charAt(5), settings.getModel().getValue("verifycode"));
        // Exactly two messages go out, first the mail and then the SMS.
        List<String> sent = Outbox.take();
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("mail {\"to\":\"lilei@mail.example\",\"cc\":[\"zhang@hr.example\"]"));
        assertTrue(sent.get(0).contains("Li Lei您好，固定密码" + code + "，联系人Contact Wang。"));
        assertTrue(sent.get(1).startsWith("sms {\"to\":\"13900000001\""));
        // Closing the notice page also closes the settings page shown inside it.
        noticeInfo.close();
        assertTrue(noticeInfo.isClosed());
        assertTrue(settings.isClosed());
    }

    @Test
    void sendIsRefusedForTwoOffersForAMessageWithoutTemplateAndWhenEveryMessageFails() {
        // Sending for two selected offers is refused before any form opens.
        FormView two = list(2201L, 2202L);
        two.invokeOperation("send");
        assertEquals(List.of("tip: 只能给一位候选人发送Offer。"), two.getNotifications());
        assertTrue(two.getShownForms().isEmpty());

        FormView noticeInfo = noticePage(list(2201L));
        // Turning rcpersonopen on without a channel or a template fails both checks. Both messages
        // come in one tip, joined by a comma; the letter stays unsent and nothing goes out.
        noticeInfo.getShownForms().get(1).getModel().setValue("rcpersonopen", true);
        noticeInfo.invokeOperation("send");
        assertEquals(List.of("tip: 请按要求填写“通知渠道”。,请按要求填写“消息模板”。"), noticeInfo.getNotifications());
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), letter(1201L).getLong("letterstatus.id"));
        assertTrue(Outbox.take().isEmpty());

        // Close asks for confirmation first and leaves the page open until the answer is Yes.
        noticeInfo.invokeOperation("close");
        assertFalse(noticeInfo.isClosed());
        assertEquals(1, noticeInfo.getNotifications().size());
        noticeInfo.answer(MessageBoxResult.Yes);
        assertTrue(noticeInfo.isClosed());

        // With both candidate mail and phone blank, every message fails. Send then reports an
        // error and leaves the letter unsent.
        HRBaseServiceHelper offers = new HRBaseServiceHelper("tso_somk_offerbase");
        DynamicObject withoutAddress = offers.loadSingle(2201L);
        withoutAddress.set("candidateemail", "");
        withoutAddress.set("candidatephone", "");
        offers.updateOne(withoutAddress);
        FormView failed = noticePage(list(2201L));
        failed.invokeOperation("send");
        assertEquals(List.of("error: 发送失败。"), failed.getNotifications());
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), letter(1201L).getLong("letterstatus.id"));
        failed.close();
        failed.answer(MessageBoxResult.Yes);
    }

    @Test
    void anEmptyLetterVariableIsSentOnlyAfterTheConfirmationFromTheOfferPageWithoutMessages() {
        FormView noticeInfo = noticePageOfOfferPage(2202L);
        FormView settings = noticeInfo.getShownForms().get(1);
        settings.getModel().setValue("contact", 12L);
        settings.getModel().setValue("reportaddress", 501L);
        // With candidate notices off and template 602, the work location variable renders empty.
        // Send waits for a confirmation before storing the letter, and no message is sent.
        settings.getModel().setValue("candidatenoticeopen", false);
        settings.getModel().setValue("template", 602L);
        noticeInfo.invokeOperation("send");
        assertTrue(noticeInfo.hasConfirm());
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), letter(1202L).getLong("letterstatus.id"));
        noticeInfo.answer(MessageBoxResult.Yes);
        assertEquals(List.of("success: 发送成功。"), noticeInfo.getNotifications());
        assertEquals(OfferLetterStatus.ALR_SEND.getCode(), letter(1202L).getLong("letterstatus.id"));
        assertEquals(602L, letter(1202L).getLong("template.id"));
        assertEquals("<p>Han Meimei，工作地点。</p>", letter(1202L).getString("sendlettercontent_tag"));
        assertTrue(Outbox.take().isEmpty());
        noticeInfo.close();
    }

    @Test
    void aMessageSwitchedToOneWithoutTheFixedPasswordIsConfirmedAtTheNextSend() {
        // Adds template 702, whose mail and SMS texts use only the candidate name variable.
        DataLoader.load("{\"tsrbd_msgtemplate\": [{\"id\": 702, \"scene\": \"1080\", \"receivertype\": \"1010\", \"entryentity\": ["
                + "{\"id\": 7021, \"channelid\": 1, \"emailtempcontext\": \"${候选人姓名}您好。\"},"
                + " {\"id\": 7022, \"channelid\": 2, \"smstempcontext\": \"${候选人姓名}您好。\"}]}]}");
        FormView noticeInfo = noticePage(list(2202L));
        noticeInfo.invokeOperation("send");
        // The first send is confirmed with No, which leaves the letter unsent.
        noticeInfo.answer(MessageBoxResult.No);
        // After switching to template 702, send needs two Yes answers in a row. The letter is
        // marked sent only after the second one.
        noticeInfo.getShownForms().get(1).getShownForms().get(0).getModel().setValue("msgtemplate", 702L);
        noticeInfo.invokeOperation("send");
        noticeInfo.answer(MessageBoxResult.Yes);
        assertTrue(noticeInfo.hasConfirm());
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), letter(1202L).getLong("letterstatus.id"));
        noticeInfo.answer(MessageBoxResult.Yes);
        assertEquals(OfferLetterStatus.ALR_SEND.getCode(), letter(1202L).getLong("letterstatus.id"));
        // Drops the channel word before parsing the mail JSON, so the rendered content can be
        // compared directly.
        assertEquals("Han Meimei您好。", JSON.parseObject(Outbox.take().get(0).substring("mail ".length())).getString("content"));
        noticeInfo.close();
    }

    @Test
    void theCandidateAcceptsTheLetter() {
        // Empties screen output so the first line taken is the letter page's watermark.
        Screen.take();
        FormView page = letterPage(1203L);
        assertTrue(Screen.take().get(0).startsWith("[tso_offerletterbill] watermark administrator "));
        assertEquals("<p>Wang Fang</p>", page.getControl("htmlap").getState().get("content"));
        assertEquals("访问链接有效期剩余3天", page.getControl("warningtip").getState().get("text"));
        assertEquals("待回复", page.getControl("offerstatus").getState().get("text"));

        // Accepting updates the reply status and the offer's inductionstatus, hides the buttons
        // and sends a notice that names the candidate.
        page.click("btn_accept");
        assertEquals(List.of("success: 您已成功接受示例科技有限公司的Offer Letter。"), page.getNotifications());
        assertEquals("已接受", page.getControl("offerstatus").getState().get("text"));
        assertEquals(false, page.getControl("btnflex").getState().get("visible"));
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode(), letter(1203L).getLong("replystatus.id"));
        assertEquals("1", new HRBaseServiceHelper("tso_somk_offerbase").loadSingle(2203L).getString("inductionstatus"));
        assertTrue(Outbox.take().stream().anyMatch(m -> m.contains("候选人Wang Fang已接受Offer Letter。")));
    }

    @Test
    void aLetterAlreadyRepliedToCanNeitherBeAcceptedNorRefusedAgain() {
        // For letter 1204 the buttons are hidden already. Clicking accept anyway posts an error,
        // and refuse throws KDBizException without opening a dialog.
        FormView page = letterPage(1204L);
        assertEquals(false, page.getControl("btnflex").getState().get("visible"));
        page.click("btn_accept");
        assertEquals(List.of("error: 系统繁忙，请稍后再试。"), page.getNotifications());
        assertThrows(KDBizException.class, () -> page.click("btn_refuse"));
        assertTrue(page.getShownForms().isEmpty());

        FormView pending = letterPage(1203L);
        // Letter 1203 has no stored attachment, so the download button only reports an error.
        pending.click("btn_down");
        assertEquals(List.of("error: 附件信息丢失，请联系管理员"), pending.getNotifications());
        pending.click("btn_refuse");
        FormView reject = pending.getShownForms().get(0);
        assertEquals("tso_offerreject", reject.getFormShowParameter().getFormId());
        // The reject dialog refuses to confirm without a reason. With a reason it closes, stores
        // the reason and description on the letter and updates the open letter page.
        reject.click("btn_ok");
        assertEquals(List.of("tip: 拒绝原因不能为空。"), reject.getNotifications());
        reject.getModel().setValue("rejectreason", 1050110L);
        reject.getModel().setValue("otherreasondesc", "薪资低于预期");
        reject.click("btn_ok");
        assertTrue(reject.isClosed());
        assertFalse(pending.isClosed());
        DynamicObject refused = letter(1203L);
        assertEquals(OfferLetterReplyStatus.ALR_REFUSE.getCode(), refused.getLong("replystatus.id"));
        assertEquals(1050110L, refused.getLong("rejectreason.id"));
        assertEquals("薪资低于预期", refused.getString("rejectdesc"));
        assertTrue(Outbox.take().stream().anyMatch(m -> m.contains("候选人Wang Fang已拒绝Offer Letter。")));
        assertEquals("已拒绝", pending.getControl("offerstatus").getState().get("text"));
        assertEquals(false, pending.getControl("btnflex").getState().get("visible"));
    }

    @Test
    void aMailOfSendTypeTwoCarriesTheLetter() {
        HRBaseServiceHelper configs = new HRBaseServiceHelper("tso_offerparamconfig");
        DynamicObject config = configs.loadSingle(1L);
        // With sendtype set to 2, sending stores one PDF on the letter's attachment panel. The
        // mail lists that file's name and the same url; the mail text is passed as the failure
        // message.
        config.set("sendtype", "2");
        configs.updateOne(config);
        FormView noticeInfo = noticePage(list(2201L));
        noticeInfo.invokeOperation("send");
        assertEquals(List.of("success: 发送成功。"), noticeInfo.getNotifications());
        List<Map<String, Object>> stored = AttachmentServiceHelper.getAttachments("tso_offerletter", 1201L, "attachmentpanel_offerletter");
        assertEquals(1, stored.size());
        List<String> sent = Outbox.take();
        assertTrue(sent.get(0).contains("\"attachments\":[{\"name\":\"Li Lei-Offer Letter.pdf\",\"url\":\"" + stored.get(0).get("url") + "\"}]"), sent.get(0));
        noticeInfo.close();
    }
}
