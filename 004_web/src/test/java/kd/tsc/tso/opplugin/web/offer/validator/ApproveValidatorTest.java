/*
 * Runs ApproveValidator for the abandon operation over three offer application bills in one batch.
 * OA-1 has no offer with that number, OA-2's offer is flagged deleted, and OA-3's offer is live.
 * The whole batch must yield exactly one error, the message that the offer does not exist.
 */
package kd.tsc.tso.opplugin.web.offer.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.ExtendedDataEntity;
import standin.DataLoader;
import standin.Database;
import standin.Orm;

/** The abandon check of the offer application bills, over a batch (data inline: three bills). */
class ApproveValidatorTest {

    @Test
    void everyBillOfABatchIsCheckedEvenAfterOneWithoutAnOffer() {
        Database.reset();
        // Bills are matched to offers through offerauditno equal to billno. No offer row carries
        // OA-1.
        DataLoader.load("{\"tso_somk_offerbase\": [{\"id\": 2, \"offerauditno\": \"OA-2\", \"isdelete\": true},"
                + " {\"id\": 3, \"offerauditno\": \"OA-3\", \"isdelete\": false}],"
                + " \"tso_somk_offerapproveinfo\": [{\"id\": 11, \"billno\": \"OA-1\"}, {\"id\": 12, \"billno\": \"OA-2\"},"
                + " {\"id\": 13, \"billno\": \"OA-3\"}]}");
        // The bills are wrapped in the order 11, 12, 13, so the bill without an offer comes first
        // and the others follow it.
        ExtendedDataEntity[] bills = List.of(11L, 12L, 13L).stream()
                .map(id -> new ExtendedDataEntity(Orm.loadById("tso_somk_offerapproveinfo", id))).toArray(ExtendedDataEntity[]::new);
        ApproveValidator validator = new ApproveValidator();
        // The operation key is passed as "abandon".
        validator.initialize("abandon", bills);
        validator.validate();
        // The messages are compared as an ordered list, so any second error, or a different text,
        // fails the test.
        assertEquals(List.of("Offer数据不存在，请退出页面，重新创建Offer。"), validator.getValidateResult().getAllErrorInfo().stream()
                .map(e -> e.getMessage()).collect(Collectors.toList()));
    }
}
