/*
 * Checks CreateMkOfferServiceImpl.create against data loaded from candidates.json. A call without
 * offerId stores a new offer with its field switch record and returns its id. A call with offerId
 * updates that offer and returns its id. A candidate whose application file already has a valid
 * offer is refused with a KDBizException. Each test starts from a reset database loaded from the
 * fixture.
 */
package kd.tsc.tso.business.domain.moka.offer.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.DataLoader;
import standin.Database;

/** Creating or updating an offer from recruiting data (fixture candidates.json). */
class CreateMkOfferServiceImplTest {

    private final HRBaseServiceHelper offers = new HRBaseServiceHelper("tso_somk_offerbase");
    private final HRBaseServiceHelper switches = new HRBaseServiceHelper("tso_offerfieswit");

    /**
     * Reset comes first so that offers made by one test, such as the new offer of the first, do
     * not reach the others, whose offer counts assume only the fixture's records.
     */
    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/candidates.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void createsAnOfferAndItsFieldSwitch() {
        Map<String, Object> param = new HashMap<>();
        param.put("appfileId", "3001");
        param.put("positionId", "501");
        param.put("postassignmode", "2");
        param.put("peadminorg", 100200L);
        param.put("pejob", 901L);
        param.put("jobduties", "写代码");
        // Ids are given as strings here and as longs in the other tests; both are expected to
        // work.
        Object id = new CreateMkOfferServiceImpl().create(param);

        DynamicObject offer = offers.loadSingle(id);
        assertEquals(3001L, offer.getLong("appfile.id"));
        assertEquals(501L, offer.getLong("recruposi.id"));
        // The candidate's name, gender, age, nation and work age are not in the parameters. The
        // expected values come from the fixture's application file 3001.
        assertEquals(1010010L, offer.getLong("status.id"));
        assertEquals("MK", offer.getString("tpsys"));
        assertEquals("3001_501", offer.getString("pindexes"));
        assertEquals("张三", offer.getString("candidatename"));
        assertEquals("1/28/汉/5", offer.getString("candidategender") + "/" + offer.getInt("candidateage") + "/"
                + offer.getString("candidatenation") + "/" + offer.getInt("candidateworkage"));
        assertEquals(100200L, offer.getLong("peadminorg.id"));
        // pejob was passed as 901 yet is expected to be empty, while peadminorg keeps its value.
        // The switch record below marks peadminorg "1" and pejob "0".
        assertNull(offer.getDynamicObject("pejob"));
        assertEquals("写代码", offer.getString("jobduties"));
        DynamicObject fieldSwitch = switches.loadDynamicObject(new QFilter("offer", "=", id).toArray());
        assertEquals("tso_somk_offerbase", fieldSwitch.getString("pagekey"));
        JSONObject control = JSON.parseObject(fieldSwitch.getString("displaycontrol"));
        assertEquals("0", control.getString("flex_haveperiodterm"));
        assertEquals("1", control.getString("peadminorg"));
        assertEquals("0", control.getString("pejob"));
        assertEquals("0", control.getString("candidatename"));

        // the new offer is valid: a second one for the same candidate is refused
        param.put("appfileId", "3001");
        assertThrows(KDBizException.class, () -> new CreateMkOfferServiceImpl().create(param));
        // The count shows the refused call stored nothing: application file 3001 still has one
        // offer.
        assertEquals(1, offers.loadDynamicObjectArray(new QFilter("appfile", "=", 3001L).toArray()).length);
    }

    @Test
    void updateKeepsStoredValuesForEmptyParametersAndItsSwitchRecord() {
        Map<String, Object> param = new HashMap<>();
        param.put("offerId", 2001L);
        param.put("appfileId", 3003L);
        // Position ids of "0" and a null labour relation type must leave the stored 501 and 801
        // untouched.
        param.put("positionId", "0");
        param.put("recruposi", "0");
        param.put("laborreltypecls", null);
        param.put("postassignmode", "1");
        param.put("candidatephone", "13911112222");
        assertEquals(2001L, new CreateMkOfferServiceImpl().create(param));

        DynamicObject offer = offers.loadSingle(2001L);
        assertEquals(501L, offer.getLong("recruposi.id"));
        assertEquals(801L, offer.getLong("laborreltypecls.id"));
        // postassignmode was passed as "1", but the stored "2" is expected to stay.
        assertEquals("2", offer.getString("postassignmode"));
        assertEquals("13911112222", offer.getString("candidatephone"));
        assertEquals("MK", offer.getString("tpsys"));
        // The update reuses the offer's switch record instead of adding a second one.
        assertEquals(1, switches.loadDynamicObjectArray(new QFilter("offer", "=", 2001L).toArray()).length);
    }

    @Test
    void aCandidateHoldingAValidOfferGetsNoSecondOne() {
        Map<String, Object> param = new HashMap<>();
        param.put("appfileId", 3003L);
        assertThrows(KDBizException.class, () -> new CreateMkOfferServiceImpl().create(param));
        // The two offers are the fixture's; the refused call added none.
        assertEquals(2, offers.loadDynamicObjectArray(new QFilter[0]).length);
    }
}
