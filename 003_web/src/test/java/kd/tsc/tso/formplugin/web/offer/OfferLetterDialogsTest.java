/*
 * Opens the delay-send, delay-reply and replace-reply dialogs with their offers passed in
 * pass_offers, fills their fields and clicks OK. It checks the notifications, the confirmation
 * step and the BO each dialog returns before closing. Before each test the database is reset and
 * reloaded from offers.json, so offers 2101, 2102 and 2103 start from their fixture state.
 */
package kd.tsc.tso.formplugin.web.offer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelaySendMultiLanConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelayedReplyMultiLangConstants;
import standin.DataLoader;
import standin.Database;
import standin.FormView;

/** The delay-send, delay-reply and replace-reply dialogs, opened as the host opens them (fixture offers.json). */
class OfferLetterDialogsTest {

    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/offers.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Each dialog reads its offers from pass_offers, given as text such as "[2101]". No parent
     * view is passed.
     */
    private static FormView open(String formId, String offers) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("pass_offers", offers);
        return FormView.open(parameter, null);
    }

    @Test
    void delaySendReturnsTheNewDateOnceAReasonIsGiven() {
        FormView view = open("tso_offerdelaysend", "[2101]");
        Date tomorrow = DateUtils.addDays(new Date(), 1);
        // For offer 2101 the old last send time is tomorrow, and the new date's picker allows only
        // the day after or later.
        assertTrue(DateUtils.isSameDay(tomorrow, view.getModel().getDataEntity().getDate("olastsendtime")));
        assertTrue(DateUtils.isSameDay(DateUtils.addDays(tomorrow, 1), (Date) view.getControl("lastsendtime").getState().get("minDate")));
        // Five days after the old date, so it is above the picker's minimum.
        Date newDate = DateUtils.addDays(tomorrow, 5);
        view.getModel().setValue("lastsendtime", newDate);

        // Without a delay reason, OK only shows a tip and the dialog stays open.
        view.click("btn_ok");
        assertEquals(List.of("tip: " + OfferDelaySendMultiLanConstants.noDelaySendReasonError()), view.getNotifications());
        assertFalse(view.isClosed());

        // Padded with spaces so the test shows that the returned description is trimmed.
        view.getModel().setValue("delaydesc", " 候选人出差 ");
        view.click("btn_ok");
        OfferDelaySendBO bo = (OfferDelaySendBO) view.getReturnData();
        assertEquals(newDate, bo.getLastSendTime());
        assertEquals("候选人出差", bo.getDelaySendDesc());
        assertTrue(view.isClosed());
    }

    @Test
    void delayReplyReturnsTheNewDateAfterTheConfirmation() {
        FormView view = open("tso_offerdelayreply", "[2102]");
        Date newDate = DateUtils.addDays(new Date(), 5);
        view.getModel().setValue("newlastreplytime", newDate);
        view.getModel().setValue("delayreplaydesc", "需要更多时间");
        // Delay reply asks for confirmation first, so nothing is returned until the answer Yes.
        view.click("btn_ok");
        assertNull(view.getReturnData());
        view.answer(MessageBoxResult.Yes);
        OfferLetterDelayReplyBO bo = (OfferLetterDelayReplyBO) view.getReturnData();
        assertEquals(newDate, bo.getLastReplyTime());
        assertEquals("需要更多时间", bo.getDelaySendDesc());
        assertTrue(view.isClosed());
    }

    @Test
    void delayReplyIsRefusedForAnInvalidLetterThatMayNotTakeEffectAgain() {
        // The letter of offer 2103 is invalid and may not take effect again, so OK gives an error
        // and no confirmation.
        FormView view = open("tso_offerdelayreply", "[2103]");
        view.click("btn_ok");
        assertEquals(List.of("error: " + OfferDelayedReplyMultiLangConstants.dataStatusError()), view.getNotifications());
        assertFalse(view.hasConfirm());
    }

    @Test
    void replaceReplyRefusalNeedsAReasonAndAConfirmation() {
        FormView view = open("tso_offerreplacereply", "[2102]");
        // Choosing result 2 makes the reject reason mandatory. OK without a reason gives one
        // notification and no confirmation.
        view.getModel().setValue("replyresult", "2");
        assertEquals(true, view.getControl("rejectreason").getState().get("mustInput"));
        view.click("btn_ok");
        assertEquals(1, view.getNotifications().size());
        assertFalse(view.hasConfirm());

        // With a reason, OK still waits for Yes before it returns the BO with result 2 and that
        // reason.
        view.getModel().setValue("rejectreason", 1050120L);
        view.click("btn_ok");
        assertNull(view.getReturnData());
        view.answer(MessageBoxResult.Yes);
        OfferLetterReplaceReplyBO bo = (OfferLetterReplaceReplyBO) view.getReturnData();
        assertEquals("2", bo.getReplyResult());
        assertEquals(1050120L, bo.getRejectReason().getPkValue());
        assertTrue(view.isClosed());
    }

    @Test
    void replaceReplyAcceptReturnsAtOnce() {
        FormView view = open("tso_offerreplacereply", "[2102]");
        // Result 1 needs no reason and no confirmation, so OK returns the BO and closes at once.
        view.getModel().setValue("replyresult", "1");
        view.click("btn_ok");
        assertEquals("1", ((OfferLetterReplaceReplyBO) view.getReturnData()).getReplyResult());
        assertTrue(view.isClosed());
    }
}
