/*
 * Runs each of the four scheduled offer-letter tasks through AbstractTask.execute against the
 * letters.json fixture. Each test then checks which letters changed status, data status or
 * validity time, and which letters stayed the same. The expected tsrsc messages all concern
 * application file 3001 and offer 2001. Two tests switch off a flag in row 1 of
 * tso_offerparamconfig before running a task, so the setting must be changed before execute is
 * called.
 */
package kd.tsc.tso.business.domain.offer.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import standin.DataLoader;
import standin.Database;
import standin.Outbox;

/** The four scheduled tasks on letters in several states (fixture letters.json). */
class OfferLetterTasksTest {

    private final HRBaseServiceHelper letters = new HRBaseServiceHelper("tso_offerletter");

    @BeforeEach
    void load() throws IOException {
        // Reset, load, then take the outbox, so any messages produced while loading are dropped
        // before a test compares Outbox.take().
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/letters.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Outbox.take();
    }

    /**
     * Runs a task with the current request context and an empty parameter map.
     */
    private void run(AbstractTask task) {
        task.execute(RequestContext.get(), new HashMap<>());
    }

    /**
     * Reads the id of a status reference, for example field "replystatus" gives replystatus.id.
     */
    private long status(long letterId, String field) {
        return letters.queryOne(letterId).getLong(field + ".id");
    }

    /**
     * Sets one boolean setting in row 1 to false and saves it. Tasks run after this call see the
     * change.
     */
    private void configOff(String key) {
        HRBaseServiceHelper config = new HRBaseServiceHelper("tso_offerparamconfig");
        DynamicObject row = config.queryOne(1L);
        row.set(key, false);
        config.updateOne(row);
    }

    /**
     * The one tsrsc message this fixture can produce, with only the status varying.
     */
    private static String message(long status) {
        return "mq tsrsc {\"appfileId\":3001,\"offerId\":2001,\"offerStatus\":" + status + "}";
    }

    @Test
    void sendTaskMarksOnlyDueUnsentLetters() {
        // Only letter 1001 is due and unsent. Letters 1002 and 1003 keep PRE_SEND, and exactly one
        // message is sent.
        run(new OfferLatestSendDateExceededTask());
        assertEquals(OfferLetterStatus.NOSEND_OUTTIME.getCode(), status(1001, "letterstatus"));
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), status(1002, "letterstatus"));
        assertEquals(OfferLetterStatus.PRE_SEND.getCode(), status(1003, "letterstatus"));
        assertEquals(List.of(message(OfferLetterStatus.NOSEND_OUTTIME.getCode())), Outbox.take());
    }

    @Test
    void replyTaskMarksLettersDueYesterdayAndInvalidatesThemWhenConfigured() {
        // The record is read before the run so that validtime can be compared afterwards.
        DynamicObject before = letters.queryOne(1004L);
        run(new OfferLatestReplyDateExceededTask());
        DynamicObject after = letters.queryOne(1004L);
        assertEquals(OfferLetterReplyStatus.ALR_OUTTIME.getCode(), status(1004, "replystatus"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode(), status(1004, "datastatus"));
        // Invalidating the letter also moves its validtime earlier.
        assertEquals(true, after.getDate("validtime").before(before.getDate("validtime")));
        // Letters 1008 and 1005 keep PRE_REPLY; only 1004 is marked overdue.
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(), status(1008, "replystatus"));
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(), status(1005, "replystatus"));
        assertEquals(List.of(message(OfferLetterReplyStatus.ALR_OUTTIME.getCode())), Outbox.take());
    }

    @Test
    void replyTaskKeepsLettersInEffectWhenNotConfigured() {
        // With noreplayouttime off, the reply status still becomes ALR_OUTTIME, but the letter
        // stays in effect and validtime does not change.
        configOff("noreplayouttime");
        DynamicObject before = letters.queryOne(1004L);
        run(new OfferLatestReplyDateExceededTask());
        assertEquals(OfferLetterReplyStatus.ALR_OUTTIME.getCode(), status(1004, "replystatus"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1004, "datastatus"));
        assertEquals(before.getDate("validtime"), letters.queryOne(1004L).getDate("validtime"));
    }

    @Test
    void noReplyTaskInvalidatesExpiredLettersWhoseReplyDateIsNotPast() {
        run(new OfferNoReplyAfterExpirationTask());
        // Letter 1005 loses effect while 1009 and 1006 do not. The message carries the ALR_OUTTIME
        // reply code, not a data status code.
        assertEquals(OfferLetterDataStatus.INVALID.getCode(), status(1005, "datastatus"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1009, "datastatus"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1006, "datastatus"));
        assertEquals(List.of(message(OfferLetterReplyStatus.ALR_OUTTIME.getCode())), Outbox.take());
    }

    @Test
    void rejectTaskInvalidatesLettersValidUntilYesterdayWithoutMessages() {
        // Letters 1006, 1005 and 1010 lose effect and 1007 keeps it, with no message sent.
        run(new OfferRejectAfterExpirationTask());
        assertEquals(OfferLetterDataStatus.INVALID.getCode(), status(1006, "datastatus"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode(), status(1005, "datastatus"));
        assertEquals(OfferLetterDataStatus.INVALID.getCode(), status(1010, "datastatus"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1007, "datastatus"));
        assertEquals(Collections.emptyList(), Outbox.take());
    }

    @Test
    void expirationTasksDoNothingWhenNotConfigured() {
        // One outvalidtime flag switches off both expiration tasks: letters 1005 and 1006 stay in
        // effect and the outbox stays empty.
        configOff("outvalidtime");
        run(new OfferNoReplyAfterExpirationTask());
        run(new OfferRejectAfterExpirationTask());
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1005, "datastatus"));
        assertEquals(OfferLetterDataStatus.TAKE_EFFECT.getCode(), status(1006, "datastatus"));
        assertEquals(Collections.emptyList(), Outbox.take());
    }
}
