/*
 * Exercises OfferBaseDeleteService in its two steps: canExecute splits offer ids into ids that
 * pass and reasons for those that fail, and deleteOfferAndSendMq deletes the passed ids. After a
 * deletion the tests read the results back through helpers on the offer and application-file
 * entities, count operation records and compare the outgoing messages. Every test starts from a
 * reset database loaded from the offers-to-delete.json resource. One test holds an edit mutex
 * under another request context to block a deletion.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.operate.MutexHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;
import standin.DataLoader;
import standin.Database;
import standin.Orm;
import standin.Outbox;

/** Deleting offers through the public service (fixture offers-to-delete.json). */
class OfferBaseDeleteServiceTest {

    /**
     * Shared instance from getInstance; the tests create no service state of their own.
     */
    private final OfferBaseDeleteService service = OfferBaseDeleteService.getInstance();
    /**
     * Read-back helpers: offers checks the isdelete flag, and appFiles checks which offer each
     * application file points to after a deletion.
     */
    private final HRBaseServiceHelper offers = new HRBaseServiceHelper("tso_somk_offerbase");
    private final HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");

    @BeforeEach
    void load() throws IOException {
        // The reset comes before the load, so each test sees only the fixture rows and nothing
        // written by an earlier test.
        Database.reset();
        // Called only for its effect on the outbox, with the result dropped, ahead of assertions
        // that compare Outbox.take() with exact lists.
        Outbox.take();
        // getResourceAsStream returns null if the fixture is not on the classpath, and
        // readAllBytes then fails with a NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/offers-to-delete.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Failed reason codes in the order of getFailInfos, so assertions compare ordered lists.
     */
    private static List<String> reasons(OfferVerifyResult result) {
        return result.getFailInfos().stream().map(VerifyOfferFailedInfo::getFailedReason).collect(Collectors.toList());
    }

    @Test
    void pendingOffersAreDeletedAndTheApplicationFilesGetTheirOlderOffer() {
        // Offer 2203 fails with DELETE_ERR_002 while 2201 and 2202 pass, so the result type is
        // PART_PASS rather than ALL_PASS or ALL_FAIL.
        OfferVerifyResult result = service.canExecute(List.of(2201L, 2202L, 2203L));
        assertEquals(OfferVerifyResultEnum.PART_PASS.getCode(), result.getResultType());
        assertEquals(List.of(2201L, 2202L), result.getPassIds());
        assertEquals(List.of(OfferErrorEnum.DELETE_ERR_002.getCode()), reasons(result));

        // Only the ids that passed the check are deleted.
        assertTrue(service.deleteOfferAndSendMq(result.getPassIds(), "删除"));
        assertTrue(offers.queryOne(2201L).getBoolean("isdelete"));
        assertTrue(offers.queryOne(2202L).getBoolean("isdelete"));
        assertFalse(offers.queryOne(2203L).getBoolean("isdelete"));
        // After the deletion, file 3201 points at offer 2200 and file 3202 has offer id 0.
        assertEquals(2200L, appFiles.queryOne(3201L).getLong("offer.id"));
        assertEquals(0L, appFiles.queryOne(3202L).getLong("offer.id"));
        // One operation record for each of the two deleted offers.
        assertEquals(2, Orm.count("tsrbs_oprecord", null));
        // The tsrsc statuses 1010040 and 1010010 are the codes of OfferStatus.ALR_DISCARD and
        // PRE_APPLY. The single hcdm message lists offer 2201 only.
        assertEquals(List.of("mq tsrsc {\"appfileId\":3201,\"offerId\":2201,\"offerStatus\":1010040}",
                "mq tsrsc {\"appfileId\":3202,\"offerId\":2202,\"offerStatus\":1010010}",
                "mq hcdm {\"offerId\":[2201],\"offerCode\":[\"OF-2201\"],\"offerStatus\":\"delete\"}"), Outbox.take());
    }

    @Test
    void anOfferAnotherUserIsEditingCannotBeDeleted() {
        // The mutex on 2202 is taken as a different user, and the context is then restored so that
        // canExecute runs as the original user and meets another user's lock.
        RequestContext admin = RequestContext.get();
        RequestContext.set(new RequestContext(2L, "Zhang HR", 100000L));
        MutexHelper.require("tso_somk_offerbase", 2202L, "modify");
        RequestContext.set(admin);
        try {
            OfferVerifyResult result = service.canExecute(List.of(2202L));
            assertEquals(OfferVerifyResultEnum.ALL_FAIL.getCode(), result.getResultType());
            // The reason here is a literal string, not an OfferErrorEnum code.
            assertEquals(List.of("offerHasEditMutex"), reasons(result));
            assertTrue(result.getFailInfos().get(0).getFailedMsg().startsWith("Zhang HR"));
        } finally {
            // Releasing in finally keeps the lock from outliving this test even when an assertion
            // fails.
            MutexHelper.release("tso_somk_offerbase", 2202L);
        }
    }

    @Test
    void anOfferWithoutApplicationFileRollsTheWholeDeletionBack() {
        // Offer 2202 can be deleted on its own, but paired with 2204 the call returns false and
        // neither offer is marked, with no operation records written: the deletion is all or
        // nothing.
        assertFalse(service.deleteOfferAndSendMq(List.of(2202L, 2204L), "删除"));
        assertFalse(offers.queryOne(2202L).getBoolean("isdelete"));
        assertFalse(offers.queryOne(2204L).getBoolean("isdelete"));
        assertEquals(0, Orm.count("tsrbs_oprecord", null));
    }
}
