/*
 * Drives the onboarding bill form tso_inductioninfo and its list through FormView the way the host
 * runs them, then checks stored records, notifications, lock holders and shown forms. Before each
 * test the Database is reset and reloaded from onboarding.json. After each test the request
 * context goes back to user 1, because one test switches to another user and the lock check
 * expects user 1. Bills are opened new from an application file and offer, by primary key in view
 * status, or selected in the list. The helpers bill and count read the outcome back through Orm.
 */
package kd.tsc.tso.formplugin.web.induction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.integrated.InductionBtnStartIdcPlugin;
import kd.tsc.tspr.business.domain.util.ValidateUtils;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Orm;
import standin.Screen;

/** Onboarding bills: save, edit, start, end, as the host runs them (fixture onboarding.json). */
class InductionJobsTest {

    /**
     * Tip for a save refused because the candidate's offer stage is unfinished or a valid
     * onboarding bill already exists. It is compared as the whole text, so it must match exactly.
     */
    private static final String BLOCKED = "tip: 候选人Offer环节未完成，或已存在有效的入职协同单据。";
    /**
     * Tip given for each operation on a bill whose record does not exist, as with the deleted bill
     * 4003.
     */
    private static final String NOT_EXIST = "tip: 入职协同数据不存在，请退出页面，重新创建入职协同。";

    @BeforeEach
    void load() throws IOException {
        // Resetting before loading keeps records saved by one test out of the next.
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/onboarding.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @AfterEach
    void restoreUser() {
        // Brings back user 1 after each test, even when the test fails.
        RequestContext.set(new RequestContext(1L, "administrator", 100000L));
    }

    /**
     * Opens a new bill the way the application file page does, with the file and offer in custom
     * parameters. The new entity already has an id when the form opens, but nothing is stored
     * until save.
     */
    private static FormView openNew(long appfile, long offer) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tso_inductioninfo");
        p.setStatus(OperationStatus.ADDNEW);
        p.setCustomParam("fromPage", "appFilePage");
        p.setCustomParam("appfile", appfile);
        p.setCustomParam("offerId", offer);
        p.setCustomParam("name", "candidate");
        p.setCustomParam("busunit.name", "总部");
        return FormView.open(p, null);
    }

    /**
     * Opens a stored bill in view status, so the modify operation is needed before editing.
     */
    private static FormView openBill(long pk) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("tso_inductioninfo");
        p.setPkId(pk);
        p.setStatus(OperationStatus.VIEW);
        return FormView.open(p, null);
    }

    /**
     * Opens the list and selects the given primary keys in the order passed, as if the user had
     * ticked them.
     */
    private static FormView openList(Object... pks) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("tso_inductioninfolist");
        FormView view = FormView.open(p, null);
        view.select(List.of(pks));
        return view;
    }

    /**
     * Returns null when the bill is not stored; the refusal tests use this to show that nothing
     * was saved.
     */
    private static DynamicObject bill(long id) {
        return Orm.loadById("tso_inductioninfo", id);
    }

    /**
     * Counts records of the entity whose field equals the value, e.g. 1 for hom_onbrdinfo with
     * appfile 3001 after a start.
     */
    private static int count(String entity, String field, long value) {
        return Orm.count(entity, new QFilter[]{new QFilter(field, "=", value)});
    }

    /** The start button's own after-operation path, as the host runs it once the licence check has passed. */
    private static void startBehindTheLicenceCheck(FormView view) {
        InductionBtnStartIdcPlugin plugin = new InductionBtnStartIdcPlugin();
        plugin.setView(view);
        Donothing operate = new Donothing();
        operate.setOperateKey("startinduction");
        // Only afterDoOperation is called, which skips the beforeDoOperation step where the
        // licence check refuses start (see j29). The result is a new OperationResult with nothing
        // recorded in it.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, "startinduction", new OperationResult()));
    }

    @Test
    void j27NewBillForACandidateWithAnAcceptedLetterIsSavedAndLinked() {
        FormView view = openNew(3001, 2001);
        // The id is read before save, because the new entity already carries it.
        long id = view.getModel().getDataEntity().getLong("id");
        view.invokeOperation("save");
        DynamicObject saved = bill(id);
        assertEquals("1", saved.getString("inductionstatus"));
        assertEquals(2001L, saved.getLong("offer.id"));
        assertEquals(100010L, saved.getLong("peadminorg.id"));
        assertEquals("44030019900101123X", saved.getString("credentialsnumber"));
        // Joined into one string so that one assertion checks gender, age, nation and work age
        // together.
        assertEquals("1/26/汉/3", saved.getString("candidategender") + "/" + saved.getInt("candidateage") + "/"
                + saved.getString("candidatenation") + "/" + saved.getInt("candidateworkage"));
        assertEquals(id, Orm.loadById("tsrsc_appfile_viewmabr", 3001L).getLong("inductioninfo_id"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void theCandidateOfANewBillOpensWithItsIdPassedAsText() {
        // The bill was opened with appfile as a number. Setting it to the text "3001" checks that
        // bar_getappfile still opens file 3001.
        FormView view = openNew(3001, 2001);
        view.getFormShowParameter().setCustomParam("appfile", "3001");
        view.click("bar_getappfile");
        // The last shown form is the one the click just opened.
        FormView appFile = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("tsrsc_appfile_viewmabr", appFile.getFormShowParameter().getFormId());
        assertEquals(3001L, appFile.getModel().getDataEntity().getLong("id"));
    }

    @Test
    void j28ModifyThenSaveStoresTheChangeAndReleasesTheLock() {
        FormView view = openBill(4001);
        view.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        // modify switches to edit status and takes the lock on bill 4001 for user 1. Save must
        // then store the change, return to view status and release the lock, leaving the holder
        // null.
        assertEquals(1L, MutexHelper.getHolder("tso_inductioninfo", 4001L));
        view.getModel().setValue("candidateemail", "zq@example.com");
        view.invokeOperation("save");
        assertEquals("zq@example.com", bill(4001).getString("candidateemail"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertNull(MutexHelper.getHolder("tso_inductioninfo", 4001L));
    }

    @Test
    void j29StartIsRefusedByTheLicenceCheckAndBehindItLaunchesOnboarding() {
        FormView view = openNew(3001, 2001);
        long id = view.getModel().getDataEntity().getLong("id");
        // Through the normal path, startinduction is stopped by the licence check. Its message is
        // computed from ValidateUtils here, so the test follows whatever that check returns.
        view.invokeOperation("startinduction");
        assertEquals(List.of("tip: " + ValidateUtils.validateVerifyCert("1WXB5G9/BL46", "hom_onbrdpersonlist", 1).getRight()),
                view.getNotifications());
        // The refusal comes before any save, so the new bill is not stored.
        assertNull(bill(id));

        // Past the check, start stores the bill with status 2 and a launch time and links it to
        // file 3001. It also creates one business event, one candidate and one onboarding record
        // for that file.
        startBehindTheLicenceCheck(view);
        assertEquals("2", bill(id).getString("inductionstatus"));
        assertNotNull(bill(id).getDate("launchindtime"));
        assertEquals(id, Orm.loadById("tsrsc_appfile_viewmabr", 3001L).getLong("inductioninfo_id"));
        assertEquals(1, count("tso_businessevent", "busid", 3001));
        assertEquals(1, count("hcf_candidate", "appfile", 3001));
        assertEquals(1, count("hom_onbrdinfo", "appfile", 3001));
        // contains rather than equals, because other notifications may come before the success
        // one.
        assertTrue(view.getNotifications().contains("success: " + InductionOpMultiLangConstants.successIdcStart()));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    void j30EndOnboardingOfTwoBillsFromTheListStoresTheReason() {
        // This first take discards earlier output, so the take after the list opens begins with
        // the list's rows.
        Screen.take();
        FormView list = openList(4001L, 4002L);
        String row = Screen.take().get(0);
        // endsWith is used because the row text has a prefix. The date is rendered with
        // Screen.json from the stored value, so the test does not depend on its format.
        assertTrue(row.endsWith("row 4001: number=\"IDC-4001\"; candidatename=\"Zhao Qiang\"; inductionstatus=\"1\"; "
                + "peadminorg=100010(研发部); pemploymenttime=" + Screen.json(bill(4001).getDate("pemploymenttime"))), row);
        list.invokeOperation("endinduction");
        FormView dialog = list.getShownForms().get(0);
        // The dialog receives the number of rows being ended, 2 here, through offerRowCount.
        assertEquals((Object) 2, dialog.getFormShowParameter().getCustomParam("offerRowCount"));
        dialog.getModel().setValue("endIdcReasonType", 1080L);
        dialog.getModel().setValue("endIdcReason", 1070L);
        dialog.getModel().setValue("end_idc_reason", "接受了其他Offer");
        // OK asks for confirmation; only the Yes answer ends both bills and closes the dialog.
        dialog.click("btnok");
        dialog.answer(MessageBoxResult.Yes);
        assertTrue(dialog.isClosed());
        // Both bills get status 3, reason 1070 and the same text, because one reason covers the
        // whole selection.
        for (long id : new long[]{4001, 4002}) {
            assertEquals("3", bill(id).getString("inductionstatus"));
            assertEquals(1070L, bill(id).getLong("endidcreason.id"));
            assertEquals("接受了其他Offer", bill(id).getString("breakupreasontext"));
        }
        assertEquals(List.of("success: " + InductionOpMultiLangConstants.successIdcEnd()), list.getNotifications());
        // Clicking the number column opens a bill form keyed by 4001, the first selected row.
        list.click("number");
        FormView opened = list.getShownForms().get(list.getShownForms().size() - 1);
        assertEquals((Object) 4001L, ((BillShowParameter) opened.getFormShowParameter()).getPkId());
    }

    @Test
    void saveIsRefusedForALetterNotAcceptedAndForAnEmptyDepartmentWithoutDrawingANumber() {
        // Offer 2003 for file 3003 has a letter that was not accepted, so save is refused with
        // BLOCKED and nothing is stored.
        FormView notAccepted = openNew(3003, 2003);
        notAccepted.invokeOperation("save");
        assertEquals(List.of(BLOCKED), notAccepted.getNotifications());
        assertNull(bill(notAccepted.getModel().getDataEntity().getLong("id")));

        FormView noDepartment = openNew(3001, 2001);
        // With the department cleared, save is refused with the required-field tip before a number
        // is drawn. bos_coderule stays empty and file 3001 keeps inductioninfo_id 0.
        noDepartment.getModel().setValue("peadminorg", null);
        noDepartment.invokeOperation("save");
        assertEquals(List.of("tip: 请按要求填写\"拟入职部门\"。"), noDepartment.getNotifications());
        assertNull(bill(noDepartment.getModel().getDataEntity().getLong("id")));
        assertEquals(0, Orm.count("bos_coderule", null));
        assertEquals(0L, Orm.loadById("tsrsc_appfile_viewmabr", 3001L).getLong("inductioninfo_id"));
    }

    @Test
    void startLaunchesOnlyTheStartableBillsAndReportsTheOthers() {
        FormView list = openList(4001L, 4002L, 4004L);
        // Starting 4001, 4002 and 4004 from the list moves 4001 to status 2, gives file 3004 one
        // onboarding record and file 3005 none, and leaves 4004 at 3. The bills that were not
        // started are reported in the single form shown.
        startBehindTheLicenceCheck(list);
        assertEquals("2", bill(4001).getString("inductionstatus"));
        assertEquals(1, count("hom_onbrdinfo", "appfile", 3004));
        assertEquals(0, count("hom_onbrdinfo", "appfile", 3005));
        assertEquals("3", bill(4004).getString("inductionstatus"));
        assertEquals(1, list.getShownForms().size());

        FormView past = openNew(3001, 2001);
        // A planned employment date of yesterday is refused with the employment time tip. The bill
        // is still stored with status 1, but no onboarding record is made for file 3001.
        past.getModel().setValue("pemploymenttime", DateUtils.addDays(new Date(), -1));
        startBehindTheLicenceCheck(past);
        assertEquals(List.of("tip: " + InductionOpMultiLangConstants.employmentTimeError()), past.getNotifications());
        assertEquals("1", bill(past.getModel().getDataEntity().getLong("id")).getString("inductionstatus"));
        assertEquals(0, count("hom_onbrdinfo", "appfile", 3001));
    }

    @Test
    void endIsRefusedForAnEndedBillAndWithoutThePermission() {
        FormView ended = openBill(4004);
        // Bill 4004 is already ended with status 3, so end is refused with the status tip and the
        // reason dialog tso_endidcreason never opens.
        ended.invokeOperation("endinduction");
        assertEquals(List.of("tip: 只能对入职协同状态为待入职/发起成功/发起异常的入职协同单进行终止入职。"), ended.getNotifications());
        assertTrue(ended.getShownForms().stream().noneMatch(f -> "tso_endidcreason".equals(f.getFormShowParameter().getFormId())));

        // User 2 lacks the end-onboarding permission. The list shows the permission error, opens
        // nothing, and bill 4001 stays at status 1.
        RequestContext.set(new RequestContext(2L, "guest", 100000L));
        FormView list = openList(4001L);
        list.invokeOperation("endinduction");
        assertEquals(List.of("error: 无“入职集成管理”的“终止入职”操作的功能权限。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
        assertEquals("1", bill(4001).getString("inductionstatus"));
    }

    @Test
    void aSelectionOverTheRowLimitIsRefusedWithThatLimit() {
        // Setting the app parameter limitrow to 1 makes two selected rows too many, so end is
        // refused with that limit in the tip.
        DataLoader.load("{\"bos_appparam\": [{\"id\": 9900, \"appid\": \"1NQEI=GMSBRC\", \"org\": 0, \"paramkey\": \"limitrow\", \"paramvalue\": \"1\"}]}");
        FormView list = openList(4001L, 4002L);
        list.invokeOperation("endinduction");
        assertEquals(List.of("tip: 最多可选择1条数据执行。"), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void aDeletedBillIsNotEditedStartedOrEnded() {
        // For the deleted bill 4003, modify, start and end each report NOT_EXIST. The form stays
        // in view status, no reason dialog opens and no lock is left behind.
        FormView view = openBill(4003);
        view.invokeOperation("modify");
        view.invokeOperation("startinduction");
        view.invokeOperation("endinduction");
        assertEquals(List.of(NOT_EXIST, NOT_EXIST, NOT_EXIST), view.getNotifications());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertFalse(view.getShownForms().stream().anyMatch(f -> "tso_endidcreason".equals(f.getFormShowParameter().getFormId())));
        assertNull(MutexHelper.getHolder("tso_inductioninfo", 4003L));
    }
}
