/*
 * Exercises the offer page on candidates from candidates.json: creating an offer from an
 * application file, editing, the salary sums and cap, refusals for deleted, locked or approving
 * offers, the cancel and close prompts, and opening the candidate's file from an offer or an
 * onboarding bill. Each test resets the database, reloads the fixture and releases any edit lock
 * on offer 2001 first. Edits go through the model and toolbar clicks. Results are read back
 * through HRBaseServiceHelper, Orm and MutexHelper, so each test checks both the page state and
 * the saved rows.
 */
package kd.tsc.tso.formplugin.web.offer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Orm;

/** The offer page: create, edit, cancel or close, and the candidate's file (fixture candidates.json). */
class OfferPageTest {

    private static final String PAGE = "tso_somk_offerbaseinfo";
    /**
     * Shown when the candidate's application file is deleted, both on save and on opening the
     * file.
     */
    private static final String DELETED_CANDIDATE = "tip: 候选人已删除，请刷新列表选择有效的候选人数据。";
    /**
     * Shown for the deleted offer 2002, both on edit and on opening its file.
     */
    private static final String NO_OFFER = "tip: Offer数据不存在，请退出页面，重新创建Offer。";

    private final HRBaseServiceHelper offers = new HRBaseServiceHelper("tso_somk_offerbase");
    /**
     * Application files, read to check which offer each one links to.
     */
    private final HRBaseServiceHelper appFiles = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");

    @BeforeEach
    void load() throws IOException {
        Database.reset();
        try (InputStream in = getClass().getResourceAsStream("/candidates.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Releases the edit lock on 2001 so that a lock left by an earlier test, such as the one
        // aDeletedOrLockedOfferCannotBeEdited takes, does not block editing.
        MutexHelper.release("tso_somk_offerbase", 2001L);
    }

    private static FormView newOffer(long appFile, String name) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(PAGE);
        parameter.setStatus(OperationStatus.ADDNEW);
        // These parameters open the page as created from a candidate's application file, with that
        // file's id, the candidate name and the business unit name.
        parameter.setCustomParam("fromPage", "appFilePage");
        parameter.setCustomParam("appfile", appFile);
        parameter.setCustomParam("name", name);
        parameter.setCustomParam("busunit.name", "华南事业部");
        return FormView.open(parameter, null);
    }

    private static FormView open(String formId, long pk) {
        // The offer page opens with a BaseShowParameter and other forms with a BillShowParameter;
        // the assignment compiles only because BaseShowParameter is a subtype of
        // BillShowParameter.
        BillShowParameter parameter = PAGE.equals(formId) ? new BaseShowParameter() : new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.VIEW);
        return FormView.open(parameter, null);
    }

    private static long value(FormView view, String field) {
        // longValueExact throws ArithmeticException if the amount has a fraction or exceeds a
        // long, so every sum checked through this helper must be a whole number.
        return view.getModel().getDataEntity().getBigDecimal(field).longValueExact();
    }

    @Test
    void aNewOfferForACandidateIsSavedAndLinkedToTheFile() {
        FormView view = newOffer(3001L, "张三");
        // The caption and the job duties are filled from the file before any edit.
        assertEquals("Offer-张三", view.getFormShowParameter().getCaption());
        assertEquals("负责后端开发", view.getModel().getValue("jobduties"));
        view.getModel().setValue("regbwages", new BigDecimal("12000"));
        view.getModel().setValue("regpossub", new BigDecimal("2000"));
        view.getModel().setValue("prpesacaltype", "P");
        view.getModel().setValue("prpesaratio", new BigDecimal("80"));
        view.getModel().setValue("regpaycu", 1L);
        view.click("bar_save");

        // Saving gives the model the new offer id.
        long id = view.getModel().getDataEntity().getLong("id");
        DynamicObject offer = offers.loadSingle(id);
        assertEquals("张三的Offer", offer.getString("name"));
        // Gender, age, nation and work age are copied from the candidate into the offer.
        assertEquals("1/28/汉/5", offer.getString("candidategender") + "/" + offer.getInt("candidateage") + "/"
                + offer.getString("candidatenation") + "/" + offer.getInt("candidateworkage"));
        assertTrue(Orm.load("tsrbs_oprecord", new QFilter("bizobj", "=", String.valueOf(id)).toArray(), null).get(0)
                .getString("content").startsWith("系统管理员为"));
        assertEquals(1010010L, offer.getLong("status.id"));
        // Monthly pay 14000 is base 12000 plus subsidy 2000; probation pay 11200 is 80 percent of
        // it, matching calculation type P with ratio 80.
        assertEquals(0, new BigDecimal("14000").compareTo(offer.getBigDecimal("regmonthly")));
        assertEquals(0, new BigDecimal("11200").compareTo(offer.getBigDecimal("prpemonthly")));
        assertEquals(1L, offer.getLong("prpepaycu.id"));
        // Both the file and one tso_offerfieswit row link to the new offer.
        assertEquals(id, appFiles.loadSingle(3001L).getLong("offer.id"));
        assertEquals(1, new HRBaseServiceHelper("tso_offerfieswit").loadDynamicObjectArray(new QFilter("offer", "=", id).toArray()).length);
        // The success message is the last notification, and its full text continues past this
        // prefix.
        assertTrue(view.getNotifications().get(view.getNotifications().size() - 1).startsWith("success: 保存成功，由于您还未提交Offer"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    void aCandidateHoldingAValidOfferOrDeletedGetsNoNewOffer() {
        // 3003 already holds a valid offer, 3006 an onboarding bill, and 3004 is deleted; each
        // save is refused with a single tip.
        FormView holding = newOffer(3003L, "王五");
        holding.click("bar_save");
        assertEquals(List.of("tip: 候选人已存在有效的Offer或入职协同单据。"), holding.getNotifications());
        FormView onboarding = newOffer(3006L, "周八");
        onboarding.click("bar_save");
        assertEquals(List.of("tip: 候选人已存在有效的Offer或入职协同单据。"), onboarding.getNotifications());
        FormView deleted = newOffer(3004L, "赵六");
        deleted.click("bar_save");
        assertEquals(List.of(DELETED_CANDIDATE), deleted.getNotifications());
        // Only the fixture's two offers remain, and the deleted file still links to no offer (id
        // 0).
        assertEquals(2, offers.loadDynamicObjectArray(new QFilter[0]).length);
        assertEquals(0L, appFiles.loadSingle(3004L).getLong("offer.id"));
    }

    @Test
    void anEditedOfferIsSavedWithItsSums() {
        FormView view = open(PAGE, 2001L);
        view.click("bar_edit");
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        // Editing takes the offer lock for user 1 and disables pejob.
        assertEquals(1L, MutexHelper.getHolder("tso_somk_offerbase", 2001L));
        assertEquals(Boolean.FALSE, view.getControl("pejob").getState().get("enable"));
        view.getModel().setValue("regbwages", new BigDecimal("12000"));
        // Monthly pay sums base, subsidy and regprp; with the fixture's subsidy 1000 and regprp
        // 500, a base of 12000 gives 12000 + 1000 + 500 = 13500.
        assertEquals(13500L, value(view, "regmonthly"));
        view.getModel().setValue("pperiodtermunit", "D");
        // Switching the term unit to D resets the term to 0.
        assertEquals(0, view.getModel().getDataEntity().getInt("pperiodterm"));
        // Clearing the recruitment scene must save as a null reference.
        view.getModel().setValue("recruscene", null);
        view.click("bar_save");

        DynamicObject offer = offers.loadSingle(2001L);
        assertEquals(0, new BigDecimal("13500").compareTo(offer.getBigDecimal("regmonthly")));
        assertEquals("D", offer.getString("pperiodtermunit"));
        assertNull(offer.getDynamicObject("recruscene"));
        assertEquals(List.of("success: 保存成功。"), view.getNotifications());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertNull(MutexHelper.getHolder("tso_somk_offerbase", 2001L));
    }

    @Test
    void aSalaryOverTheLimitIsRefusedAndZeroed() {
        FormView view = open(PAGE, 2001L);
        view.click("bar_edit");
        // Eleven digits exceed the 9999999999.99 cap, so the value is refused and set to 0, and
        // the sum drops to 10000 + 0 + 500 = 10500.
        view.getModel().setValue("regpossub", new BigDecimal("99999999999"));
        assertEquals(List.of("tip: 月度薪酬不能大于9999999999.99，需要重新填写"), view.getNotifications());
        assertEquals(0L, value(view, "regpossub"));
        assertEquals(10500L, value(view, "regmonthly"));
        view.getModel().setValue("prpebwages", new BigDecimal("99999999999"));
        // The probation wage has its own cap message, appended as the second notification.
        assertEquals("tip: 试用期月薪不能大于9999999999.99，需要重新填写", view.getNotifications().get(1));
        assertEquals(0L, value(view, "prpebwages"));
    }

    @Test
    void aDeletedOrLockedOfferCannotBeEdited() {
        FormView deleted = open(PAGE, 2002L);
        deleted.click("bar_edit");
        assertEquals(List.of(NO_OFFER), deleted.getNotifications());
        assertEquals(OperationStatus.VIEW, deleted.getFormShowParameter().getStatus());

        // Locks 2001 as the current user, then switches the request context to user id 2 so the
        // page sees a lock held by someone else; finally restores the original context so the
        // later steps run as user 1.
        MutexHelper.require("tso_somk_offerbase", 2001L, "modify");
        kd.bos.context.RequestContext admin = kd.bos.context.RequestContext.get();
        kd.bos.context.RequestContext.set(new kd.bos.context.RequestContext(2L, "other", admin.getOrgId()));
        try {
            FormView locked = open(PAGE, 2001L);
            locked.click("bar_edit");
            assertEquals(OperationStatus.VIEW, locked.getFormShowParameter().getStatus());
            // Exactly one notification explains the refusal; its text is not fixed here.
            assertEquals(1, locked.getNotifications().size());
        } finally {
            kd.bos.context.RequestContext.set(admin);
        }

        DynamicObject inApproval = Orm.loadById("tso_somk_offerbase", 2001L);
        // Setting billstatus B with audit number OA-2001 makes edit refuse and name that bill.
        inApproval.set("billstatus", "B");
        inApproval.set("offerauditno", "OA-2001");
        new HRBaseServiceHelper("tso_somk_offerbase").updateOne(inApproval);
        FormView approving = open(PAGE, 2001L);
        approving.click("bar_edit");
        assertEquals(List.of("tip: 当前Offer存在未完结的审批单OA-2001，请先处理该审批单据。"), approving.getNotifications());
    }

    @Test
    void cancelAndCloseAskBeforeDroppingChanges() {
        FormView view = open(PAGE, 2001L);
        view.click("bar_edit");
        view.getModel().setValue("regbwages", new BigDecimal("15000"));
        // Cancel after a change asks first; answering No keeps editing with the change.
        view.click("bar_cancel");
        view.answer(MessageBoxResult.No);
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        view.click("bar_cancel");
        // Yes drops the change (base back to 10000), returns to VIEW and releases the lock.
        view.answer(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals(10000L, value(view, "regbwages"));
        assertNull(MutexHelper.getHolder("tso_somk_offerbase", 2001L));

        view.click("bar_edit");
        view.getModel().setValue("regprp", new BigDecimal("800"));
        // Closing with an unsaved regprp change asks and stays open; Yes closes without saving, so
        // regprp stays 500 and the lock is gone.
        view.close();
        assertFalse(view.isClosed());
        assertTrue(view.hasConfirm());
        view.answer(MessageBoxResult.Yes);
        assertTrue(view.isClosed());
        assertNull(MutexHelper.getHolder("tso_somk_offerbase", 2001L));
        assertEquals(0, new BigDecimal("500").compareTo(offers.loadSingle(2001L).getBigDecimal("regprp")));
    }

    @Test
    void theApplicationFileOpensFromAnOfferAndAnOnboardingBill() {
        FormView offer = open(PAGE, 2001L);
        offer.click("bar_getappfile");
        // Offer 2001's file is 3003, opened as the last shown form.
        FormView fromOffer = offer.getShownForms().get(offer.getShownForms().size() - 1);
        assertEquals("tsrsc_appfile_viewmabr", fromOffer.getFormShowParameter().getFormId());
        assertEquals(3003L, fromOffer.getModel().getDataEntity().getLong("id"));

        FormView bill = open("tso_inductioninfo", 5001L);
        // From onboarding bill 5001, file 3006 opens read-only with parent_key inductionform.
        bill.click("bar_getappfile");
        FormShowParameter shown = bill.getShownForms().get(bill.getShownForms().size() - 1).getFormShowParameter();
        assertEquals(3006L, (Long) ((BillShowParameter) shown).getPkId());
        assertEquals("inductionform", shown.getCustomParam("parent_key"));
        assertEquals(OperationStatus.VIEW, shown.getStatus());
    }

    @Test
    void noApplicationFileForADeletedOfferBillOrCandidate() {
        FormView offer = open(PAGE, 2002L);
        // Counting forms before the click shows that the refused click opens nothing.
        int shown = offer.getShownForms().size();
        offer.click("bar_getappfile");
        assertEquals(List.of(NO_OFFER), offer.getNotifications());
        assertEquals(shown, offer.getShownForms().size());

        FormView bill = open("tso_inductioninfo", 5002L);
        int shownByBill = bill.getShownForms().size();
        bill.click("bar_getappfile");
        assertEquals(List.of("tip: 入职协同数据不存在，请退出页面，重新创建入职协同。"), bill.getNotifications());
        assertEquals(shownByBill, bill.getShownForms().size());

        // A new offer for the deleted candidate 3004 gives the deleted-candidate tip instead of
        // opening a file.
        FormView candidate = newOffer(3004L, "赵六");
        candidate.click("bar_getappfile");
        assertEquals(List.of(DELETED_CANDIDATE), candidate.getNotifications());
    }
}
