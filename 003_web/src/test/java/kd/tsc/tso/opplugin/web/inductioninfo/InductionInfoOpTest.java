/*
 * Opens the onboarding list, selects bills 4001 and 4002 and runs the delete operation. The test
 * then checks three results: a refresh shows no rows, both bills have isdelete set, and candidate
 * records 3004 and 3005 no longer point to any onboarding bill (their inductioninfo_id reads 0).
 * Before each test, the data is reset and then loaded from the onboarding-list.json fixture.
 */
package kd.tsc.tso.opplugin.web.inductioninfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Orm;
import standin.Screen;

/** Deleting onboarding bills from their list, through the delete operation's plug-in (fixture onboarding-list.json). */
class InductionInfoOpTest {

    @BeforeEach
    void load() throws IOException {
        Database.reset();
        // The resource path is absolute on the classpath. If the fixture is missing, the stream is
        // null and readAllBytes throws NullPointerException before anything is loaded.
        try (InputStream in = getClass().getResourceAsStream("/onboarding-list.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void j31DeleteFlagsTheBillsUnlinksTheCandidatesAndLeavesThemOutOfTheList() {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("tso_inductioninfolist");
        FormView list = FormView.open(p, null);
        // Bills are selected by primary key, as Long values.
        list.select(List.of(4001L, 4002L));
        list.invokeOperation("delete");
        // The output taken here is dropped, so the delete's output is not part of the list
        // compared after the refresh.
        Screen.take();
        list.invokeOperation("refresh");
        assertEquals(List.of("[tso_inductioninfolist] 0 rows"), Screen.take());
        assertTrue(Orm.loadById("tso_inductioninfo", 4001L).getBoolean("isdelete"));
        assertTrue(Orm.loadById("tso_inductioninfo", 4002L).getBoolean("isdelete"));
        // The candidates are checked by id, so this holds only if the fixture links candidate 3004
        // to a deleted bill.
        assertEquals(0L, Orm.loadById("tsrsc_appfile_viewmabr", 3004L).getLong("inductioninfo_id"));
        assertEquals(0L, Orm.loadById("tsrsc_appfile_viewmabr", 3005L).getLong("inductioninfo_id"));
    }
}
