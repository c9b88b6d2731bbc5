/*
 * Covers OfferReplaceReplyService, which records a reply on the candidate's behalf. canExecute
 * checks a list of offer ids and reports pass ids and failure reasons. replaceReply applies an
 * OfferLetterReplaceReplyBO to the letters of the given offers and returns whether it succeeded.
 * The tests then read the letter records (offers 2102 and 2104 have letters 1102 and 1104), the
 * offer's inductionstatus and the outgoing messages. Each test starts from a reset database loaded
 * from letters.json.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import standin.DataLoader;
import standin.Database;
import standin.Outbox;

/** Replying on the candidate's behalf: the checks and the reply (fixture letters.json). */
class OfferReplaceReplyServiceTest {

    private final OfferReplaceReplyService service = OfferReplaceReplyService.getInstance();
    /**
     * Letters are read back by letter id, not by offer id.
     */
    private final HRBaseServiceHelper letters = new HRBaseServiceHelper("tso_offerletter");

    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/letters.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Failed reason codes in the order of getFailInfos.
     */
    private static List<String> reasons(OfferVerifyResult result) {
        return result.getFailInfos().stream().map(VerifyOfferFailedInfo::getFailedReason).collect(Collectors.toList());
    }

    @Test
    void offersAwaitingAReplyPassAndOthersFail() {
        // Offer 2105 fails with REPLACE_REPLY_ERR_001 while the other two pass, giving PART_PASS.
        OfferVerifyResult result = service.canExecute(List.of(2102L, 2104L, 2105L));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(List.of(2102L, 2104L), result.getPassIds());
        assertEquals(List.of(OfferErrorEnum.REPLACE_REPLY_ERR_001.getCode()), reasons(result));
    }

    @Test
    void lettersSentOnDifferentDaysFailAll() {
        // Each offer passes the checks alone, but together every offer fails with
        // REPLACE_REPLY_ERR_003, one entry per offer, so even a passing offer is rejected when the
        // batch is mixed.
        OfferVerifyResult result = service.canExecute(List.of(2102L, 2106L));
        assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), result.getResultType());
        assertEquals(List.of(OfferErrorEnum.REPLACE_REPLY_ERR_003.getCode(), OfferErrorEnum.REPLACE_REPLY_ERR_003.getCode()), reasons(result));
    }

    @Test
    void refusalRecordsTheReasonAndInvalidatesTheLetters() {
        OfferLetterReplaceReplyBO bo = new OfferLetterReplaceReplyBO();
        // "2" selects refusal, and "1" selects acceptance in the test below.
        bo.setReplyResult("2");
        bo.setRealReplyDate(new Date());
        // The reject reason is a whole record loaded from tsrbd_rejectreason, not just its id.
        bo.setRejectReason(new HRBaseServiceHelper("tsrbd_rejectreason").queryOne(1050120L));
        bo.setOtherReasonDesc("薪资低于预期");
        assertEquals(true, service.replaceReply(List.of(2102L, 2104L), bo));
        // Both letters get refused status, lose effect, and keep the same reason record and text.
        for (long id : new long[]{1102L, 1104L}) {
            assertEquals(OfferLetterReplyStatus.ALR_REFUSE.getCode(), letters.queryOne(id).getLong("replystatus.id"));
            assertEquals(OfferLetterDataStatus.INVALID.getCode(), letters.queryOne(id).getLong("datastatus.id"));
            assertEquals(1050120L, letters.queryOne(id).getLong("rejectreason.id"));
            assertEquals("薪资低于预期", letters.queryOne(id).getString("rejectdesc"));
        }
    }

    @Test
    void acceptanceSetsTheLetterAndTheOfferAndTellsTheApplicationFile() {
        OfferLetterReplaceReplyBO bo = new OfferLetterReplaceReplyBO();
        bo.setReplyResult("1");
        bo.setRealReplyDate(new Date());
        assertEquals(true, service.replaceReply(List.of(2102L), bo));
        assertEquals(OfferLetterReplyStatus.ALR_ACCEPT.getCode(), letters.queryOne(1102L).getLong("replystatus.id"));
        // Code "1" is InductionStatus.PRE_INDUCTION.
        assertEquals("1", new HRBaseServiceHelper("tso_somk_offerbase").queryOne(2102L).getString("inductionstatus"));
        // 1040030 is the code of OfferLetterReplyStatus.ALR_ACCEPT. Only acceptance is asserted to
        // produce this message.
        assertEquals(List.of("mq tsrsc {\"appfileId\":3001,\"offerId\":2102,\"offerStatus\":1040030}"), Outbox.take());
    }

    @Test
    void refusalWithoutAReasonChangesNothing() {
        OfferLetterReplaceReplyBO bo = new OfferLetterReplaceReplyBO();
        bo.setReplyResult("2");
        // A refusal with neither a reject reason nor a reply date returns false.
        assertFalse(service.replaceReply(List.of(2102L), bo));
        // The letter stays PRE_REPLY, so the failed call wrote nothing.
        assertEquals(OfferLetterReplyStatus.PRE_REPLY.getCode(),
                letters.loadDynamicObject(new QFilter("id", "=", 1102L)).getLong("replystatus.id"));
    }
}
