/*
 * Drives the offer list, the offer page and the letter preview pages through FormView, and checks
 * what they leave behind: child forms shown, control states, notifications and saved rows. Before
 * each test the database is reset and refilled from offer-list.json. Screen's output is then taken
 * once, so later reads start empty. Helpers open the list or an offer page from show parameters,
 * pick the newest shown child form with a given id, parse list rows out of Screen output, and read
 * the rendered letter from the application cache. The offers helper reads offer rows back after
 * the copy is saved.
 */
package kd.tsc.tso.formplugin.web.offer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import standin.DataLoader;
import standin.Database;
import standin.FormView;
import standin.Screen;

/** The offer list, its copy and links, the offer page's tabs and the letter previews (fixture offer-list.json). */
class OfferListAndPageTest {

    /**
     * Queries rows of the tso_somk_offerbase entity; the copy test uses it to find the saved copy
     * and to confirm the original kept its status.
     */
    private final HRBaseServiceHelper offers = new HRBaseServiceHelper("tso_somk_offerbase");

    @BeforeEach
    void load() throws IOException {
        // Reset comes before loading, so each test sees the fixture's rows and not rows saved by
        // an earlier test.
        Database.reset();
        // The fixture is read from the test classpath as UTF-8 because it holds Chinese names and
        // messages; try-with-resources closes the stream even when loading fails.
        try (InputStream in = getClass().getResourceAsStream("/offer-list.json")) {
            DataLoader.load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Taking the output here discards whatever loading printed, so rows() later sees only rows
        // rendered after a form opens.
        Screen.take();
    }

    private static FormView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tso_somk_offerbaselist");
        return FormView.open(parameter, null);
    }

    private static FormView openOffer(long id, OperationStatus status) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tso_somk_offerbaseinfo");
        // The page loads the offer with this primary key, and the status decides whether it opens
        // read-only (VIEW) or editable (EDIT).
        parameter.setPkId(id);
        parameter.setStatus(status);
        return FormView.open(parameter, null);
    }

    private static FormView shown(FormView view, String formId) {
        // reduce((a, b) -> b) keeps the last match, so after repeated actions the newest form is
        // returned; it gives null when none matches, which lets tests assert a tab is absent with
        // assertNull.
        return view.getShownForms().stream().filter(f -> formId.equals(f.getFormShowParameter().getFormId()))
                .reduce((a, b) -> b).orElse(null);
    }

    private static List<String> rows() {
        // Takes and clears Screen's output, keeps lines holding "] row " and cuts each from "row "
        // onward; splitting such a line on a space or colon then puts the offer id at index 1.
        return Screen.take().stream().filter(l -> l.contains("] row ")).map(l -> l.substring(l.indexOf("row ")))
                .collect(Collectors.toList());
    }

    private static Object letterPreview() {
        // The rendered letter is read from the richtexteditorap entry of the tso_offerletterinfo
        // app cache rather than from a shown form.
        return AppCache.get("tso_offerletterinfo").get("richtexteditorap", String.class);
    }

    @Test
    void copyOfADiscardedOfferIsSavedAsANewPendingOffer() {
        FormView list = openList();
        // 2301 is a discarded offer on application file 3301; copying it must open an editable
        // offer page.
        list.select(List.of(2301L));
        list.invokeOperation("copy");
        FormView page = shown(list, "tso_somk_offerbaseinfo");
        assertEquals(OperationStatus.EDIT, page.getFormShowParameter().getStatus());
        FormView head = shown(page, "tso_offerhead_base");
        // The number previewed from the code rule must show in the header before saving and must
        // be the number the copy is saved with.
        String previewed = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", null, null);
        assertEquals(previewed, head.getControl("number").getState().get("text"));
        assertEquals("待申请", head.getControl("status").getState().get("text"));

        page.invokeOperation("save");
        assertTrue(page.getNotifications().get(0).startsWith("success: "));
        // The copy is the offer on the same application file whose id differs from the original's.
        DynamicObject copy = offers.queryOne(new QFilter("appfile", "=", 3301L).and("id", "!=", 2301L).toArray());
        assertEquals(OfferStatus.PRE_APPLY.getCode(), copy.getLong("status.id"));
        assertTrue(StringUtils.isEmpty(copy.getString("offerabandondesc")));
        assertTrue(StringUtils.isEmpty(copy.getString("offerauditno")));
        assertEquals(previewed, copy.getString("number"));
        // The application file now points at the copy, while the original 2301 stays discarded.
        assertEquals(copy.getLong("id"), new HRBaseServiceHelper("tsrsc_appfile_viewmabr").queryOne(3301L).getLong("offer.id"));
        assertEquals(OfferStatus.ALR_DISCARD.getCode(), offers.queryOne(2301L).getLong("status.id"));
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
    }

    @Test
    void copyIsRefusedWithTheFirstRuleTheSelectionBreaks() {
        FormView list = openList();
        // Map.of fixes no iteration order, so each case clears notifications and must not rely on
        // an earlier case. Each tip is expected as the only notification, so checking stops at the
        // first rule broken: two offers fail the single-offer rule before any status rule.
        Map<List<Long>, String> refusals = Map.of(
                List.of(2301L, 2304L), "tip: 只能对单个Offer进行复制。",
                List.of(2305L), "tip: 只能对流程中的候选人进行复制。",
                List.of(2304L), "tip: 只能对Offer状态为已废弃/申请终止的Offer进行复制。",
                List.of(2302L), "tip: 候选人已存在有效的Offer或入职协同单据。");
        refusals.forEach((selection, tip) -> {
            list.getNotifications().clear();
            list.select(List.copyOf(selection));
            list.invokeOperation("copy");
            assertEquals(List.of(tip), list.getNotifications());
        });
        // No refused copy opens the offer page.
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void viewingAnOfferRendersItsLetterFromTheTemplate() {
        FormView page = openOffer(2301L, OperationStatus.VIEW);
        FormView preview = shown(page, "tso_offerletter_preview");
        // The letter text is filled from the template with the candidate name and position.
        assertEquals("<p>Li Lei：诚邀您担任Java开发工程师。</p>", preview.getControl("content").getState().get("content"));
        assertEquals(false, page.getControl("noletter").getState().get("visible"));
        assertEquals("已废弃", shown(page, "tso_offerhead_base").getControl("status").getState().get("text"));
        assertEquals(2301L, shown(page, "tso_approval").getFormShowParameter().getCustomParams().get("offerid"));
        // The operation record tab receives the offer id as a String, while the approval and
        // letter-change tabs receive it as a Long.
        assertEquals("2301", shown(page, "tsrbs_oprecord_list").getFormShowParameter().getCustomParams().get("bizobj"));
        assertEquals(2301L, shown(page, "tso_changeletterrecord").getFormShowParameter().getCustomParams().get("offer"));
        // 2301 gets no notice tab, unlike the sent offer 2308.
        assertNull(shown(page, "tso_sost_offernotice"));
    }

    @Test
    void aWorkflowTaskOpensTheOfferReadOnlyOnlyWithTheQueryPermission() {
        // Opened from the wftask app with the offer id only in a custom parameter, the page is
        // cancelled when the permission is missing, so open returns null and Screen records the
        // reason.
        assertNull(FormView.open(workflowTask(), null));
        assertTrue(Screen.take().contains("[tso_somk_offerbaseinfo] open cancelled: 您没有“Offer管理”的“查询”操作的功能权限，请联系管理员。"));

        // Adds a permission grant for user 1 on the offer page entity; the same task then opens.
        DataLoader.load("{\"perm_grant\": [{\"id\": 1, \"user\": 1, \"appid\": \"tsrsc\", "
                + "\"entity\": \"tso_somk_offerbaseinfo\", \"permitem\": \"47150e89000000ac\"}]}");
        FormView page = FormView.open(workflowTask(), null);
        assertEquals(OperationStatus.VIEW, page.getFormShowParameter().getStatus());
        // The primary key comes from the offerId custom parameter, which is given as the String
        // "2301" but loaded as the Long 2301.
        assertEquals(2301L, page.getModel().getDataEntity().getPkValue());
        assertEquals("总部", shown(page, "tso_somk_offerheadbase").getControl("busunitname").getState().get("text"));
    }

    private static BaseShowParameter workflowTask() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tso_somk_offerbaseinfo");
        // No pkId or status is set, so the page has to take the offer from offerId and open in
        // VIEW by itself.
        parameter.setAppId("wftask");
        parameter.setCustomParam("offerId", "2301");
        return parameter;
    }

    @Test
    void theLetterTabFollowsTheLetterState() {
        FormView sent = openOffer(2308L, OperationStatus.VIEW);
        assertEquals("<p>Sun Li：已发送</p>", shown(sent, "tso_offerletter_preview").getControl("content").getState().get("content"));
        assertEquals(2308L, shown(sent, "tso_sost_offernotice").getFormShowParameter().getCustomParams().get("offerid"));
        // The preview's button bar shows by default; the second open passes isHideButton for the
        // same letter 1308 to hide it.
        assertEquals(true, shown(sent, "tso_offerletter_preview").getControl("flex_button").getState().get("visible"));
        FormShowParameter hidden = new FormShowParameter();
        hidden.setFormId("tso_offerletter_preview");
        hidden.setCustomParam("letterid", 1308L);
        hidden.setCustomParam("isHideButton", true);
        assertEquals(false, FormView.open(hidden, null).getControl("flex_button").getState().get("visible"));

        // 2304 has no letter, so the page shows the noletter control and opens no preview.
        FormView none = openOffer(2304L, OperationStatus.VIEW);
        assertEquals(true, none.getControl("noletter").getState().get("visible"));
        assertNull(shown(none, "tso_offerletter_preview"));
    }

    @Test
    void previewOnTheOfferPageNeedsATemplateAndRendersIt() {
        FormView page = openOffer(2304L, OperationStatus.EDIT);
        page.click("preview");
        assertEquals(List.of("tip: 请先选择Offer Letter模板。"), page.getNotifications());

        page.getModel().setValue("template", 601L);
        // Each ${...} placeholder is replaced from the offer: candidatename gives Wang Fang,
        // recruposi the position, and regbwages the 15000 set next.
        page.getModel().setValue("templatecontent_tag", "<p>${candidatename}：诚邀您担任${recruposi}，月薪${regbwages}元。</p>");
        page.getModel().setValue("regbwages", new BigDecimal("15000"));
        page.click("preview");
        assertEquals("<p>Wang Fang：诚邀您担任Java开发工程师，月薪15000元。</p>", letterPreview());
    }

    @Test
    void theSendSettingsPreviewRendersTheLetterTemplate() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tso_somk_offernoticeinfo");
        parameter.setCustomParam("offerid", 2308L);
        FormView settings = shown(FormView.open(parameter, null), "tso_somk_offernotice");
        settings.click("previewtemplate");
        assertEquals("<p>Sun Li：诚邀您担任Java开发工程师。</p>", letterPreview());
    }

    @Test
    void theListShowsUndeletedOffersOfOtherSystemsNewestFirst() {
        openList();
        List<String> rows = rows();
        // The ids parsed from each "row <id>:" line must come in exactly this order.
        assertEquals(List.of(2308L, 2304L, 2303L, 2302L, 2301L, 2305L),
                rows.stream().map(r -> Long.parseLong(r.split("[ :]")[1])).collect(Collectors.toList()));
        // Row 4 is offer 2301, whose row carries the work age and reason columns.
        assertTrue(rows.get(4).contains("workage=\"5年\"; lastedreason=\"岗位取消\""));
        assertTrue(rows.get(5).contains("lastedreason=\"个人原因\""));
    }

    @Test
    void linksOpenTheApprovalAndChangeBillsAndTheFilterNarrowsToMine() {
        FormView list = openList();
        list.select(List.of(2308L));
        // With 2308 selected, the audit-number link opens its approval bill 5308 read-only, and
        // the letter-audit link opens the change bill captioned with the candidate name.
        list.click("offerauditno");
        FormView bill = shown(list, "tso_somk_offerapproveinfo");
        assertEquals(5308L, bill.getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.VIEW, bill.getFormShowParameter().getStatus());
        list.click("letterauditno");
        assertEquals("Offer Letter有效期变更申请单-Sun Li", shown(list, "tso_changeletterbill").getFormShowParameter().getCaption());

        list.select(List.of(2301L));
        list.click("offerauditno");
        // For 2301 the same link opens nothing, so the list still holds only the two earlier
        // forms.
        assertEquals(2, list.getShownForms().size());

        // Output is cleared so rows() sees only what the filter re-renders; data range "0" leaves
        // only 2301.
        Screen.take();
        list.filter("datarange", "0");
        assertEquals(List.of("row 2301"), rows().stream().map(r -> r.substring(0, r.indexOf(':'))).collect(Collectors.toList()));
    }
}
