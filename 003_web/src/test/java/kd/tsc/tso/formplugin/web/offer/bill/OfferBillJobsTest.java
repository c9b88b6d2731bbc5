/*
 * Drives offer submission and the offer application bill through FormView. It covers submitting an
 * offer with approval off, on, or switched off midway, and copying and submitting a discarded
 * offer. It also covers the bill's open, save, submit, delete, abandon and close paths and their
 * refusals. Each test resets the database and loads approval-bills.json. Helpers open bills with
 * BillShowParameter, read rows by id through Orm, toggle the approval switch on config row 1, and
 * find child forms by id. Results are checked as notifications, as child forms shown or closed,
 * and as billstatus and status values saved on both the bill and its offer.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Orm;

/**
 * Submitting an offer and the offer application bill: open, save, submit, delete, abandon,
 * opened as the host opens them (fixture approval-bills.json: approval on, a workflow defined;
 * bill 4001 waits for resubmission, 4002 is temporary, 4003 deleted).
 */
class OfferBillJobsTest {

    /**
     * The apply content the submit page returns when only the résumé is ticked; it is stored on
     * the new bill unchanged.
     */
    private static final String APPLY_CONTENT = "{\"original_resume\":0,\"resume\":1,\"arf\":0,\"appraise\":0,\"offer_letter\":0}";
    /**
     * The error both the offer page and the bill give when no workflow matches.
     */
    private static final String NO_WORKFLOW = "error: 未匹配到工作流，请先完成相关流程配置。";

    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/approval-bills.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * parent is null for top-level opens; closingAChangedBillAsksAndClosesOnYes passes an offer
     * view so the bill opens as its child.
     */
    private static FormView open(String formId, long pk, OperationStatus status, FormView parent) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return FormView.open(parameter, parent);
    }

    private static FormView bill(long pk, OperationStatus status) {
        return open("tso_somk_offerapproveinfo", pk, status, null);
    }

    private static DynamicObject row(String entity, long id) {
        return Orm.loadById(entity, id);
    }

    private static void approval(boolean on) {
        DynamicObject config = row("tso_offerparamconfig", 1);
        // The fixture has approval on, so tests call this only to switch it off.
        config.set("offerapproval", on);
        Orm.save(config);
    }

    private static FormView shown(FormView view, String formId) {
        // Returns the first shown form with the id and throws NoSuchElementException when there is
        // none, so a missing form fails the test at once.
        return view.getShownForms().stream().filter(v -> formId.equals(v.getFormShowParameter().getFormId())).findFirst().orElseThrow();
    }

    /** The offer page submits; with approval the user ticks the résumé on the submit page, whose OK returns the apply content. */
    private static FormView submitOffer(boolean answerSubmitPage) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tso_somk_offerbaseinfo");
        parameter.setPkId(2001L);
        parameter.setStatus(OperationStatus.VIEW);
        FormView offerPage = FormView.open(parameter, null);
        // With approval on, submit opens the submit page and waits; passing false leaves that page
        // unanswered for the caller.
        offerPage.click("bar_submit");
        if (answerSubmitPage) {
            FormView submitPage = shown(offerPage, "tso_somk_offersubmitpage");
            submitPage.getModel().setValue("resume", true);
            submitPage.click("btn_ok");
        }
        return offerPage;
    }

    @Test
    void offerWithoutApprovalIsPassedWithAPendingLetter() {
        approval(false);
        FormView offerPage = submitOffer(false);
        assertEquals(List.of("success: " + OfferSubmitMultiLangConstants.submitSuccess()), offerPage.getNotifications());
        DynamicObject offer = row("tso_somk_offerbase", 2001);
        // With approval off the offer is passed at once: status 1010020, its letter at 1020020,
        // and the application file linked to the same letter.
        assertEquals(1010020L, offer.getLong("status.id"));
        assertEquals(1020020L, offer.getLong("offerletter.letterstatus.id"));
        assertEquals(offer.getLong("offerletter.id"), row("tsrsc_appfile_viewmabr", offer.getLong("appfile.id")).getLong("offerletter.id"));
        assertEquals(OperationStatus.VIEW, offerPage.getFormShowParameter().getStatus());
    }

    @Test
    void offerWithApprovalIsSubmittedThroughANewBill() {
        FormView offerPage = submitOffer(true);
        assertEquals(List.of("success: " + OfferSubmitMultiLangConstants.submitSuccess()), offerPage.getNotifications());
        DynamicObject offer = row("tso_somk_offerbase", 2001);
        // The bill is found by the billno that the offer stores as offerauditno.
        DynamicObject bill = Orm.load("tso_somk_offerapproveinfo", new QFilter("billno", "=", offer.getString("offerauditno")).toArray(), null).get(0);
        assertEquals("1", bill.getString("enable"));
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(APPLY_CONTENT, bill.getString("applycontent"));
        assertEquals(2001L, bill.getDynamicObjectCollection("entryentity").get(0).getLong("offer.id"));
        assertEquals("B", offer.getString("billstatus"));
        assertEquals(1010010L, offer.getLong("status.id"));
        // The bill form opened during submit is closed once the bill is submitted.
        assertTrue(shown(offerPage, "tso_somk_offerapproveinfo").isClosed());
    }

    @Test
    void submitPageRechecksThatApprovalIsStillNeeded() {
        FormView offerPage = submitOffer(false);
        FormView submitPage = shown(offerPage, "tso_somk_offersubmitpage");
        // Approval is switched off after the submit page opens, so OK must recheck it, warn, stay
        // open and leave the offer's billstatus empty.
        approval(false);
        submitPage.click("btn_ok");
        assertEquals(List.of("tip: " + OfferSubmitMultiLangConstants.noApproveTip()), submitPage.getNotifications());
        assertFalse(submitPage.isClosed());
        assertEquals("", row("tso_somk_offerbase", 2001).getString("billstatus"));
    }

    @Test
    void copyOfADiscardedOfferIsSubmittedThroughABillOfItsOwn() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tso_somk_offerbaselist");
        FormView list = FormView.open(parameter, null);
        // 2004 is a discarded offer on file 3004; its copy gets a bill of its own whose entry
        // points at the copy, and the original ends at status 1010040.
        list.select(List.of(2004L));
        list.invokeOperation("copy");
        FormView copyPage = shown(list, "tso_somk_offerbaseinfo");
        copyPage.click("bar_submit");
        FormView submitPage = shown(copyPage, "tso_somk_offersubmitpage");
        submitPage.getModel().setValue("resume", true);
        submitPage.click("btn_ok");
        assertEquals(List.of("success: " + OfferSubmitMultiLangConstants.submitSuccess()), copyPage.getNotifications());
        DynamicObject copy = Orm.load("tso_somk_offerbase", new QFilter("appfile", "=", 3004L).and("id", "!=", 2004L).toArray(), null).get(0);
        DynamicObject bill = Orm.load("tso_somk_offerapproveinfo", new QFilter("billno", "=", copy.getString("offerauditno")).toArray(), null).get(0);
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(copy.getLong("id"), bill.getDynamicObjectCollection("entryentity").get(0).getLong("offer.id"));
        assertEquals(1010040L, row("tso_somk_offerbase", 2004).getLong("status.id"));
    }

    @Test
    void billOpensWithTheTabsOfItsApplyContent() {
        FormView view = bill(4001, OperationStatus.EDIT);
        assertEquals("Offer申请单-李四", view.getFormShowParameter().getCaption());
        // The tabs show or hide according to the bill's apply content.
        assertEquals(true, view.getControl("tabapprsmtab").getState().get("visible"));
        assertEquals(false, view.getControl("tabofferletter").getState().get("visible"));
        assertEquals("tso_offerhead_bill", view.getShownForms().get(1).getFormShowParameter().getFormId());
        // Opening must leave the model unchanged, so no edit has happened yet when the bill is
        // closed.
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    void savedBillCopiesItsValuesIntoTheOffer() {
        FormView view = bill(4001, OperationStatus.EDIT);
        view.getModel().setValue("jobduties", "负责招聘系统开发");
        // Saving bill 4001 writes jobduties to both the bill and its offer 2002, then returns to
        // VIEW.
        view.invokeOperation("save");
        assertEquals(List.of("success: " + OfferSaveMultiLangConstants.saveOfferSuccess()), view.getNotifications());
        assertEquals("负责招聘系统开发", row("tso_somk_offerapproveinfo", 4001).getString("jobduties"));
        assertEquals("负责招聘系统开发", row("tso_somk_offerbase", 2002).getString("jobduties"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    void resubmittedBillAndItsOfferAreSubmitted() {
        FormView view = bill(4001, OperationStatus.EDIT);
        // Submit marks the bill, its entry's offerauditstatus and offer 2002 with B.
        view.invokeOperation("submit");
        assertEquals(List.of("success: " + OfferSubmitMultiLangConstants.submitSuccess()), view.getNotifications());
        assertEquals("B", row("tso_somk_offerapproveinfo", 4001).getString("billstatus"));
        assertEquals("B", row("tso_somk_offerapproveinfo", 4001).getDynamicObjectCollection("entryentity").get(0).getString("offerauditstatus"));
        assertEquals("B", row("tso_somk_offerbase", 2002).getString("billstatus"));
    }

    @Test
    void deletedTemporaryBillIsFlaggedAndTheParentTold() {
        FormView view = bill(4002, OperationStatus.EDIT);
        view.invokeOperation("bar_delete");
        view.answer(MessageBoxResult.Yes);
        // The bill row stays but is flagged deleted, offer 2003's billstatus is cleared, and the
        // parent receives the success message as return data.
        assertTrue(row("tso_somk_offerapproveinfo", 4002).getBoolean("deletestatus"));
        assertNull(row("tso_somk_offerbase", 2003).getString("billstatus"));
        assertEquals(OfferDeleteMultiLangConstants.deleteSuccessMokaOfferBill(), view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void billIsNotDeletedWithoutTheDeletePermission() {
        FormView view = bill(4002, OperationStatus.EDIT);
        view.invokeOperation("bar_delete");
        // The superuser row is removed between the delete click and the Yes, so the permission is
        // checked on confirmation.
        Orm.delete("perm_superuser", 1L);
        view.answer(MessageBoxResult.Yes);
        assertEquals(List.of("error: 您没有“Offer申请单”的“删除”操作的功能权限。"), view.getNotifications());
        assertFalse(row("tso_somk_offerapproveinfo", 4002).getBoolean("deletestatus"));
    }

    @Test
    void abandonedBillGivesItsReasonAndEndsItsWorkflow() {
        FormView view = bill(4001, OperationStatus.VIEW);
        view.invokeOperation("abandon");
        // Abandon opens the reason dialog as the last shown form; its OK asks once more, and Yes
        // applies the reason.
        FormView dialog = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("tso_abandonreason", dialog.getFormShowParameter().getFormId());
        dialog.getModel().setValue("abandondesc", "候选人已另有安排");
        dialog.click("btn_ok");
        dialog.answer(MessageBoxResult.Yes);
        assertTrue(dialog.isClosed());
        DynamicObject bill = row("tso_somk_offerapproveinfo", 4001);
        assertEquals("D", bill.getString("billstatus"));
        assertEquals("候选人已另有安排", bill.getString("offerabandondesc"));
        assertEquals("D", bill.getDynamicObjectCollection("entryentity").get(0).getString("offerauditstatus"));
        assertEquals("D", row("tso_somk_offerbase", 2002).getString("billstatus"));
        // No wf_procstatus rows remain, so the bill's workflow is ended.
        assertEquals(0, Orm.count("wf_procstatus", null));
        assertEquals(List.of("success: 废弃成功"), view.getNotifications());
    }

    // ---- rules and error paths

    @Test
    void withoutAWorkflowNeitherTheOfferNorTheBillIsSubmitted() {
        // Deleting workflow definition 1 leaves no workflow to match, so no OFFER-numbered bill is
        // created and 4001 stays C.
        Orm.delete("wf_procdef", 1L);
        FormView offerPage = submitOffer(true);
        assertEquals(List.of(NO_WORKFLOW), offerPage.getNotifications());
        assertEquals(0, Orm.count("tso_somk_offerapproveinfo", new QFilter("billno", "like", "OFFER%").toArray()));

        FormView view = bill(4001, OperationStatus.EDIT);
        view.invokeOperation("submit");
        assertEquals(List.of(NO_WORKFLOW), view.getNotifications());
        assertEquals("C", row("tso_somk_offerapproveinfo", 4001).getString("billstatus"));
    }

    @Test
    void billSubmittedAfterApprovalWasSwitchedOffAsksFirst() {
        approval(false);
        FormView view = bill(4001, OperationStatus.EDIT);
        // With approval off, submitting a waiting bill asks first; No leaves it C, and Yes submits
        // it to B.
        view.invokeOperation("submit");
        assertTrue(view.hasConfirm());
        view.answer(MessageBoxResult.No);
        assertEquals("C", row("tso_somk_offerapproveinfo", 4001).getString("billstatus"));
        view.invokeOperation("submit");
        view.answer(MessageBoxResult.Yes);
        assertEquals("B", row("tso_somk_offerapproveinfo", 4001).getString("billstatus"));
    }

    @Test
    void deletedOrUnpermittedBillsDoNotOpen() {
        // 4003 is deleted, and 4001 opens only while user 1 is a superuser, so both opens return
        // null.
        assertNull(bill(4003, OperationStatus.VIEW));
        Orm.delete("perm_superuser", 1L);
        assertNull(bill(4001, OperationStatus.VIEW));
    }

    @Test
    void billWithoutAdministrativeOrganisationIsNotSaved() {
        FormView view = bill(4001, OperationStatus.EDIT);
        view.getModel().setValue("adminorg", null);
        view.getModel().setValue("jobduties", "x");
        view.invokeOperation("save");
        // Without adminorg the save is refused and nothing is written, so jobduties stays empty.
        assertEquals(List.of("tip: " + OfferSaveMultiLangConstants.valiedateAdminOrgError()), view.getNotifications());
        assertEquals("", row("tso_somk_offerapproveinfo", 4001).getString("jobduties"));
    }

    @Test
    void onlyATemporaryBillIsDeletedAndOnlyAWaitingOneAbandoned() {
        FormView waiting = bill(4001, OperationStatus.EDIT);
        // Delete on the waiting bill 4001 is refused without a confirmation, and abandon on the
        // temporary 4002 is refused without opening a dialog.
        waiting.invokeOperation("bar_delete");
        assertFalse(waiting.hasConfirm());
        assertFalse(row("tso_somk_offerapproveinfo", 4001).getBoolean("deletestatus"));

        FormView temporary = bill(4002, OperationStatus.VIEW);
        int shown = temporary.getShownForms().size();
        temporary.invokeOperation("abandon");
        assertEquals(List.of("tip: 只能对Offer审批状态为待重新提交的Offer申请单进行废弃。"), temporary.getNotifications());
        assertEquals(shown, temporary.getShownForms().size());
    }

    @Test
    void abandonReasonDialogRechecksTheBillBeforeAsking() {
        FormView view = bill(4001, OperationStatus.VIEW);
        view.invokeOperation("abandon");
        FormView dialog = view.getShownForms().get(view.getShownForms().size() - 1);
        DynamicObject bill = row("tso_somk_offerapproveinfo", 4001);
        // The bill moves to B after the dialog opens, so OK rechecks its state and warns without
        // asking.
        bill.set("billstatus", "B");
        Orm.save(bill);
        dialog.click("btn_ok");
        assertEquals(List.of("tip: 只能对Offer审批状态为待重新提交的Offer申请单进行废弃。"), dialog.getNotifications());
        assertFalse(dialog.hasConfirm());
    }

    @Test
    void closingAChangedBillAsksAndClosesOnYes() {
        // The parent is opened on the tso_somk_offerbase entity id; closing the changed child bill
        // asks, and Yes closes it without saving.
        FormView parent = open("tso_somk_offerbase", 2002, OperationStatus.VIEW, null);
        FormView view = open("tso_somk_offerapproveinfo", 4001, OperationStatus.EDIT, parent);
        view.getModel().setValue("jobduties", "x");
        view.close();
        assertFalse(view.isClosed());
        view.answer(MessageBoxResult.Yes);
        assertTrue(view.isClosed());
        assertEquals("", row("tso_somk_offerapproveinfo", 4001).getString("jobduties"));
    }
}
