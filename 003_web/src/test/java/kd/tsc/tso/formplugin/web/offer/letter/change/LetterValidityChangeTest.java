/*
 * Exercises the letter validity change screens end to end against a database that is reset and
 * reloaded before each test: direct changes from the change record form, changes routed through an
 * approval bill, and editing, submitting, deleting and abandoning that bill, plus the per-offer
 * record list. Helpers open forms from a show parameter and read rows back through
 * HRBaseServiceHelper, so each assertion checks what was stored and not only what the view shows.
 * setConfig rewrites the one parameter config row, and tests call it before opening the form it
 * should affect.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Orm;
import standin.Screen;

/** Letter validity change: the change record, the change bill and the record list, as the host opens them (fixture letter-validity.json). */
class LetterValidityChangeTest {

    /**
     * Resets the database and loads the JSON fixture from the classpath, then calls Screen.take
     * once so output produced while loading is taken before the test runs. A missing resource
     * gives a null stream, and the test fails on readAllBytes.
     */
    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/letter-validity.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Screen.take();
    }

    /**
     * Uses a new helper for every read, so a value read after an operation is the stored one, not
     * a copy held by a view.
     */
    private static DynamicObject row(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id);
    }

    /**
     * Loads config row 1, changes one field and writes the row back. Every other field keeps its
     * fixture value.
     */
    private static void setConfig(String key, Object value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerparamconfig");
        DynamicObject config = helper.loadSingle(1L);
        config.set(key, value);
        helper.updateOne(config);
    }

    /**
     * The change record form finds its letter only through the letterId custom parameter; no
     * primary key is set.
     */
    private static FormView openChange(long letterId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_changelettervalid");
        parameter.setCustomParam("letterId", letterId);
        return FormView.open(parameter, null);
    }

    /**
     * Opens an existing bill by primary key in the given status.
     * billDoesNotOpenWithoutTheViewPermission shows that this returns null when the view
     * permission is missing.
     */
    private static FormView openBill(long billId, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tso_changeletterbill");
        parameter.setPkId(billId);
        parameter.setStatus(status);
        return FormView.open(parameter, null);
    }

    /** The form shown last inside the view with that form id. */
    private static FormView shown(FormView view, String formId) {
        // Picks the last match, so a form opened more than once (detail in the record list test)
        // yields the newest one. No match makes get(-1) throw IndexOutOfBoundsException.
        List<FormView> forms = view.getShownForms().stream()
                .filter(v -> formId.equals(v.getFormShowParameter().getFormId())).collect(Collectors.toList());
        return forms.get(forms.size() - 1);
    }

    @Test
    void j22DirectChangeIsStoredAndItsAuditModeReturned() {
        FormView view = openChange(1001);
        Date validTime = row("tso_offerletter", 1001).getDate("validtime");
        // The earliest selectable date is the day after the current validity, at midnight. For
        // example, a validtime of 10 March 18:30 gives a minDate of 11 March 00:00.
        assertEquals(DateUtils.truncate(DateUtils.addDays(validTime, 1), Calendar.DATE),
                view.getControl("newvalidtime").getState().get("minDate"));
        // Truncated to midnight so that the stored letter validity can be compared with
        // endOfDay(newDate) below.
        Date newDate = DateUtils.truncate(DateUtils.addDays(new Date(), 10), Calendar.DATE);
        view.getModel().setValue("newvalidtime", newDate);
        view.getModel().setValue("changereason", "候选人申请延期");
        view.click("submit");
        assertTrue(view.getNotifications().isEmpty());
        DynamicObject record = row("tso_changelettervalid", view.getModel().getDataEntity().getLong("id"));
        assertEquals(1001L, record.getLong("offerletter.id"));
        assertEquals(2, record.getInt("letteraudit"));
        assertEquals("候选人申请延期", record.getString("changereason"));
        assertTrue(DateUtils.isSameDay(newDate, record.getDate("newvalidtime")));
        // A direct change moves the letter's validity at once, to the last second of the chosen
        // day.
        assertEquals(endOfDay(newDate), row("tso_offerletter", 1001).getDate("validtime"));
        assertEquals(1L, record.getLong("creator.id"));
        assertTrue(DateUtils.isSameDay(new Date(), record.getDate("createtime")));
        view.close();
        assertEquals(2, view.getReturnData());
    }

    @Test
    void j22ThroughApprovalMakesTheChangeBillAndSubmitsIt() {
        // Setting letteraudit to 1 sends the change through the bill. The next line adds a process
        // definition for the bill entity, and without it submit is refused, as
        // validatorRefusesAnInvalidLetterAndAMissingWorkflow shows.
        setConfig("letteraudit", 1);
        DataLoader.load("{\"wf_procdef\": [{\"id\": 9100, \"entity\": \"tso_changeletterbill\"}]}");
        Date validTime = row("tso_offerletter", 1003).getDate("validtime");
        FormView view = openChange(1003);
        view.getModel().setValue("newvalidtime", DateUtils.addDays(new Date(), 10));
        view.click("submit");
        // The bill is found through its changelettervalid reference to the record that submit
        // saved.
        long recordId = view.getModel().getDataEntity().getLong("id");
        DynamicObject bill = new HRBaseServiceHelper("tso_changeletterbill")
                .queryOne(new QFilter("changelettervalid", "=", recordId).toArray());
        assertEquals(2003L, bill.getLong("offer.id"));
        assertEquals(1003L, bill.getLong("offerletter.id"));
        assertEquals(100L, bill.getLong("busunit.id"));
        // The apply name is the fixed caption prefix joined with the candidate's name by a hyphen.
        assertEquals("Offer Letter有效期变更申请单-Wang Fang", bill.getString("applyname"));
        assertEquals("B", bill.getString("billstatus"));
        DynamicObject offer = row("tso_somk_offerbase", 2003);
        assertEquals("B", offer.getString("letterauditstatus"));
        // The offer takes the bill's status and its bill number, which links the offer to the
        // pending bill.
        assertEquals(bill.getString("billno"), offer.getString("letterauditno"));
        // Because the change is waiting for approval, the letter keeps the validity it had before
        // the form opened.
        assertEquals(validTime, row("tso_offerletter", 1003).getDate("validtime"));
    }

    /**
     * Truncates to midnight, adds one day and takes off one second. For 5 May 14:00 this gives 5
     * May 00:00, then 6 May 00:00, then 5 May 23:59:59.
     */
    private static Date endOfDay(Date day) {
        return DateUtils.addSeconds(DateUtils.addDays(DateUtils.truncate(day, Calendar.DATE), 1), -1);
    }

    @Test
    void preGeneratedLetterTakesItsTimesFromTheLastInvalidLetter() {
        // For letter 1005, the form prefills newvalidtime from 1005's own validity, but validtime
        // and sendtime come from letter 1002. It also marks the record as a regenerated letter
        // pointing at 1005.
        FormView view = openChange(1005);
        DynamicObject data = view.getModel().getDataEntity();
        DynamicObject invalid = row("tso_offerletter", 1002);
        assertEquals(row("tso_offerletter", 1005).getDate("validtime"), data.getDate("newvalidtime"));
        assertEquals(invalid.getDate("validtime"), data.getDate("validtime"));
        assertEquals(invalid.getDate("sendtime"), data.getDate("sendtime"));
        assertEquals(1, data.getInt("isregeneratletter"));
        assertEquals(1005L, data.getLong("noregenerateletterid"));
    }

    @Test
    void validatorRefusesAnInvalidLetterAndAMissingWorkflow() {
        // Letter 1002 is refused at submit. Closing afterwards returns an empty string in place of
        // an audit mode.
        FormView invalid = openChange(1002);
        invalid.getModel().setValue("newvalidtime", DateUtils.addDays(new Date(), 10));
        invalid.click("submit");
        assertEquals(List.of("error: 已失效的Offer letter不允许变更有效期。"), invalid.getNotifications());
        invalid.close();
        assertEquals("", invalid.getReturnData());

        setConfig("letteraudit", 1);
        FormView noStatus = openChange(1004);
        // For letter 1004 the send time field is hidden as soon as the form opens.
        assertEquals(false, noStatus.getControl("sendtime").getState().get("visible"));
        noStatus.getModel().setValue("newvalidtime", DateUtils.addDays(new Date(), 10));
        noStatus.click("submit");
        // In this test no process definition exists for the bill entity, so the approval path
        // refuses submit. The next line shows that no change record was stored.
        assertEquals(List.of("error: 未匹配到工作流，请先完成相关流程配置。"), noStatus.getNotifications());
        assertNull(new HRBaseServiceHelper("tso_changelettervalid").queryOne(new QFilter("offerletter", "=", 1004L).toArray()));
    }

    @Test
    void j23ModifySaveAndSubmitWithoutApprovalChangesTheLetter() {
        FormView bill = openBill(4001, OperationStatus.VIEW);
        assertEquals("暂存", bill.getControl("status").getState().get("text"));
        assertEquals(true, bill.getControl("bar_delete").getState().get("visible"));
        // modify switches the open bill to edit status and shows save. The fields live in the
        // embedded tso_changelettervalidedit form, not in the bill itself.
        bill.invokeOperation("modify");
        assertEquals(OperationStatus.EDIT, bill.getFormShowParameter().getStatus());
        assertEquals(true, bill.getControl("save").getState().get("visible"));
        FormView edit = shown(bill, "tso_changelettervalidedit");
        Date newDate = DateUtils.truncate(DateUtils.addDays(new Date(), 15), Calendar.DATE);
        edit.getModel().setValue("newvalidtime", newDate);
        edit.getModel().setValue("changereason", "候选人需要两周考虑");
        // Saving writes the embedded form's fields to change record 5001 and returns the bill to
        // view status.
        bill.invokeOperation("save");
        assertEquals("候选人需要两周考虑", row("tso_changelettervalid", 5001).getString("changereason"));
        assertEquals(OperationStatus.VIEW, bill.getFormShowParameter().getStatus());

        // Without approval, submit first asks for confirmation. The bill status stays A until the
        // answer is Yes; after Yes the status, the letter validity and the offer's audit status
        // all change.
        bill.invokeOperation("submit");
        assertEquals("A", row("tso_changeletterbill", 4001).getString("billstatus"));
        bill.answer(MessageBoxResult.Yes);
        assertEquals("B", row("tso_changeletterbill", 4001).getString("billstatus"));
        assertEquals(endOfDay(newDate), row("tso_offerletter", 1001).getDate("validtime"));
        assertEquals("B", row("tso_somk_offerbase", 2001).getString("letterauditstatus"));
        assertEquals("已提交", bill.getControl("status").getState().get("text"));
    }

    @Test
    void editSubmitChecksTheFieldsAndWaitsForApproval() {
        setConfig("letteraudit", 1);
        Date validTime = row("tso_offerletter", 1002).getDate("validtime");
        FormView bill = openBill(4002, OperationStatus.EDIT);
        FormView edit = shown(bill, "tso_changelettervalidedit");
        // Clearing both required fields makes submit stop with one tip that names both, and the
        // bill keeps status C.
        edit.getModel().setValue("newvalidtime", null);
        edit.getModel().setValue("changereason", "");
        bill.invokeOperation("submit");
        assertEquals(List.of("tip: 新有效日期、变更原因不能为空。"), bill.getNotifications());
        assertEquals("C", row("tso_changeletterbill", 4002).getString("billstatus"));

        edit.getModel().setValue("newvalidtime", DateUtils.addDays(new Date(), 20));
        edit.getModel().setValue("changereason", "重新考虑");
        // With approval on, submit asks no confirmation. The bill moves to B and the record is
        // updated, but the letter validity waits for approval.
        bill.invokeOperation("submit");
        assertFalse(bill.hasConfirm());
        assertEquals("B", row("tso_changeletterbill", 4002).getString("billstatus"));
        assertEquals("重新考虑", row("tso_changelettervalid", 5002).getString("changereason"));
        assertEquals(validTime, row("tso_offerletter", 1002).getDate("validtime"));
    }

    @Test
    void saveAndSubmitAreRefusedOutOfProcessOrInTheWrongStatus() {
        // Bill 4003 belongs to an offer that is not in process, so submit is refused before any
        // confirmation.
        FormView outOfProcess = openBill(4003, OperationStatus.VIEW);
        outOfProcess.invokeOperation("submit");
        assertEquals(List.of("tip: 只能对流程中的候选人进行Offer Letter有效期变更申请单提交。"), outOfProcess.getNotifications());
        assertFalse(outOfProcess.hasConfirm());

        // The first submit and Yes move bill 4001 out of the statuses that allow a submit, so the
        // second submit is refused.
        FormView bill = openBill(4001, OperationStatus.VIEW);
        bill.invokeOperation("submit");
        bill.answer(MessageBoxResult.Yes);
        bill.invokeOperation("submit");
        assertEquals(List.of("tip: 只能对审批状态是暂存或待重新提交的Offer Letter有效期变更申请单进行提交。"), bill.getNotifications());
        assertFalse(bill.hasConfirm());
    }

    @Test
    void billDoesNotOpenWithoutTheViewPermission() {
        // Removing grant 9000 takes away the view permission, and opening the bill then returns
        // null.
        Orm.delete("perm_grant", 9000L);
        assertNull(openBill(4001, OperationStatus.VIEW));
        // A bill that cannot be loaded has nothing to check and opens empty.
        BillShowParameter empty = new BillShowParameter();
        empty.setFormId("tso_changeletterbill");
        empty.setStatus(OperationStatus.ADDNEW);
        assertFalse(FormView.open(empty, null).isClosed());
    }

    @Test
    void j24DeleteADraftAfterTheConfirmation() {
        // Bill 4002 is not a draft, so delete is refused with a tip and no confirmation.
        FormView refused = openBill(4002, OperationStatus.VIEW);
        refused.click("bar_delete");
        assertEquals(List.of("tip: 只能对Offer Letter有效期变更审批状态为暂存的Offer Letter有效期变更申请单进行删除。"), refused.getNotifications());
        assertFalse(refused.hasConfirm());

        FormView bill = openBill(4001, OperationStatus.VIEW);
        bill.click("bar_delete");
        bill.answer(MessageBoxResult.Yes);
        // Deletion sets flags on the bill and the record; both rows still load afterwards. The
        // bill closes and returns the success text.
        assertTrue(row("tso_changeletterbill", 4001).getBoolean("deletestatus"));
        assertTrue(row("tso_changelettervalid", 5001).getBoolean("isdelete"));
        assertEquals("删除成功。", bill.getReturnData());
        assertTrue(bill.isClosed());
    }

    @Test
    void j25AbandonABillWaitingForResubmission() {
        // Abandon opens the reason dialog. Confirming there writes status D and the reason to the
        // bill, E to the change record and D to the offer's audit status, and posts the success
        // notice on the bill.
        FormView bill = openBill(4002, OperationStatus.VIEW);
        bill.click("bar_abandon");
        FormView dialog = shown(bill, "tso_abandonreason");
        dialog.getModel().setValue("abandondesc", "候选人已另有安排");
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);
        assertTrue(dialog.isClosed());
        DynamicObject stored = row("tso_changeletterbill", 4002);
        assertEquals("D", stored.getString("billstatus"));
        assertEquals("候选人已另有安排", stored.getString("offerabandondesc"));
        assertEquals("E", row("tso_changelettervalid", 5002).getString("lettervalidstatus"));
        assertEquals("D", row("tso_somk_offerbase", 2002).getString("letterauditstatus"));
        assertEquals(List.of("success: 废弃成功"), bill.getNotifications());
    }

    @Test
    void abandonIsRefusedForADraftOrAnOfferEditedByAnother() {
        FormView draft = openBill(4001, OperationStatus.VIEW);
        // A draft cannot be abandoned. The tip appears and no reason dialog is opened.
        draft.invokeOperation("abandon");
        assertEquals(List.of("tip: 只能对OfferLetter有效期变更审批状态为待重新提交的OfferLetter有效期变更申请单进行废弃。"), draft.getNotifications());
        assertTrue(draft.getShownForms().stream().noneMatch(v -> "tso_abandonreason".equals(v.getFormShowParameter().getFormId())));

        // Switches to user 2 only to take the modify lock on offer 2002, then restores the current
        // context, so the abandon below runs as the usual user against a lock held by another.
        RequestContext me = RequestContext.get();
        RequestContext.set(new RequestContext(2L, "other", 100L));
        MutexHelper.require("tso_somk_offerbase", 2002L, "modify");
        RequestContext.set(me);
        try {
            FormView locked = openBill(4002, OperationStatus.VIEW);
            locked.invokeOperation("abandon");
            assertEquals(List.of("tip: Offer Letter有效期变更申请单正在被编辑，不能被废弃。"), locked.getNotifications());
            assertEquals("C", row("tso_changeletterbill", 4002).getString("billstatus"));
        } finally {
            // Released in finally, so the lock is dropped even when an assertion fails.
            MutexHelper.release("tso_somk_offerbase", 2002L);
        }
    }

    @Test
    void j26RecordListShowsTheOffersChangesAndOpensThem() {
        BillShowParameter offerPage = new BillShowParameter();
        offerPage.setFormId("tso_somk_offerbase");
        offerPage.setPkId(2001L);
        FormView offer = FormView.open(offerPage, null);
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setFormId("tso_changeletterrecord");
        listParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listParameter.setCustomParam("offer", 2001L);
        // Takes earlier screen output first, so the next take returns only what showing the list
        // produced.
        Screen.take();
        offer.showForm(listParameter);
        FormView list = shown(offer, "tso_changeletterrecord");
        // Keeps only the printed list rows. Record 5001 shows a dash for the new reply time, while
        // 5003 shows no dash anywhere.
        List<String> rows = Screen.take().stream().filter(l -> l.contains(" row ")).collect(Collectors.toList());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("row 5001: ") && rows.get(0).contains("newlastreplytime=\"-\""));
        assertTrue(rows.get(1).contains("row 5003: ") && !rows.get(1).contains("\"-\""));

        // Record 5003 opens the change record form in a modal window, while 5001 opens the bill
        // with a caption that carries the candidate name.
        list.select(List.of(5003L));
        list.click("detail");
        assertEquals(ShowType.Modal, shown(list, "tso_changelettervalid").getFormShowParameter().getOpenStyle().getShowType());

        list.select(List.of(5001L));
        list.click("detail");
        FormView bill = shown(list, "tso_changeletterbill");
        assertEquals("Offer Letter有效期变更申请单-Li Lei", bill.getFormShowParameter().getCaption());
        // Deleting from the bill posts its success notice on the offer view, which hosts the list.
        bill.click("bar_delete");
        bill.answer(MessageBoxResult.Yes);
        assertEquals(List.of("success: 删除成功。"), offer.getNotifications());

        // Opening the deleted record again puts a tip on the offer view, second after the earlier
        // success notice.
        list.select(List.of(5001L));
        list.click("detail");
        assertEquals("tip: Offer Letter有效期变更申请单已被删除，请退出并刷新。", offer.getNotifications().get(1));
    }
}
