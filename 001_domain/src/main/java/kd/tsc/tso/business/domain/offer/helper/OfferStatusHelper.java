/*
 * Colours status labels and list cells for offer, letter, reply, data and induction statuses using
 * one of three colours. colorOf chooses the colour from the enum constant's name: names in CLOSED
 * get grey, names in WAITING get orange, and any other name gets green. getCellStyleListOfStatus
 * turns each row's status ids into constants through byCode. addStyle then emits a CellStyle only
 * when a constant matched. Labels get the same colour plus a faint background.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.CellStyle;
import kd.bos.list.IListView;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Colours of status labels and of the status cells of the offer list.
 */
public class OfferStatusHelper {

    private static final String COLOR_CLOSED = "#999999";

    private static final String COLOR_WAITING = "#FF991C";

    private static final String COLOR_DONE = "#1BA854";

    /** Statuses that end a process (discarded, refused, expired...). */
    private static final Set<String> CLOSED = Set.of("ALR_DISCARD", "APPLY_TERM", "ALR_ABANDON", "ALR_REFUSE",
            "ALR_OUTTIME", "NOSEND_OUTTIME", "INVALID", "INDUCTION_END", "INDUCTION_EXCEPTION");

    /** Statuses that wait for someone's action. */
    private static final Set<String> WAITING = Set.of("PRE_APPLY", "PRE_GENERATE", "PRE_SEND", "PRE_REPLY",
            "DEFAULT", "TEMPORARY", "WAIT_RESUBMIT", "PRE_INDUCTION");

    private OfferStatusHelper() {
    }

    /** Control metadata of a status label: its font colour and a light background of the same colour. */
    public static Map<String, Object> getStatusMetaDataMap(IOfferStatus status) {
        String color = colorOf(status);
        Map<String, Object> metadata = new HashMap<>(4);
        metadata.put("fc", color);
        // Appending 1A makes an #RRGGBBAA colour with alpha 0x1A (26 of 255), so #FF991C becomes
        // #FF991C1A, a light tint behind the label.
        metadata.put("bc", color + "1A");
        return metadata;
    }

    /** Font colours of the status cells of the list's rows (in page order); empty without rows. */
    public static List<CellStyle> getCellStyleListOfStatus(IListView view, DynamicObject[] offers) {
        List<CellStyle> styles = new ArrayList<>();
        if (offers == null) {
            return styles;
        }
        // The array index becomes the cell row, so offers must arrive in the list's page order.
        // Each row yields at most five styles, one for each status field that has a matching
        // constant.
        for (int row = 0; row < offers.length; row++) {
            DynamicObject offer = offers[row];
            addStyle(styles, row, "status.name", byCode(OfferStatus.values(), offer.getLong("status.id")));
            addStyle(styles, row, "offerletter.letterstatus.name",
                    byCode(OfferLetterStatus.values(), offer.getLong("offerletter.letterstatus.id")));
            addStyle(styles, row, "offerletter.replystatus.name",
                    byCode(OfferLetterReplyStatus.values(), offer.getLong("offerletter.replystatus.id")));
            addStyle(styles, row, "offerletter.datastatus.name",
                    byCode(OfferLetterDataStatus.values(), offer.getLong("offerletter.datastatus.id")));
            // Induction status is stored as a string, not a reference id. A null or empty value
            // skips the lookup entirely.
            String inductionStatus = offer.getString("inductionstatus");
            if (inductionStatus != null && !inductionStatus.isEmpty()) {
                addStyle(styles, row, "inductionstatus", InductionStatus.getInductionStatus(inductionStatus));
            }
        }
        return styles;
    }

    private static void addStyle(List<CellStyle> styles, int row, String fieldKey, IOfferStatus status) {
        // An unset or unknown id gives null here, so that cell keeps the list's default colour.
        if (status == null) {
            return;
        }
        CellStyle style = new CellStyle();
        style.setRow(row);
        style.setFieldKey(fieldKey);
        style.setForeColor(colorOf(status));
        styles.add(style);
    }

    private static String colorOf(IOfferStatus status) {
        // Matching by constant name lets one set cover several enums. A status that is not an enum
        // gets an empty name and falls through to green.
        String name = status instanceof Enum ? ((Enum<?>) status).name() : "";
        if (CLOSED.contains(name)) {
            return COLOR_CLOSED;
        }
        return WAITING.contains(name) ? COLOR_WAITING : COLOR_DONE;
    }

    private static IOfferStatus byCode(IOfferStatus[] statuses, long code) {
        // A code of 0 never matches, so an unset status id yields null. The first constant with an
        // equal code wins.
        return Arrays.stream(statuses).filter(s -> code != 0 && codeOf(s) == code).findFirst().orElse(null);
    }

    private static long codeOf(IOfferStatus status) {
        if (status instanceof OfferStatus) {
            return ((OfferStatus) status).getCode();
        }
        if (status instanceof OfferLetterStatus) {
            return ((OfferLetterStatus) status).getCode();
        }
        if (status instanceof OfferLetterReplyStatus) {
            return ((OfferLetterReplyStatus) status).getCode();
        }
        // Any other type is cast to OfferLetterDataStatus, so byCode must only receive arrays of
        // these four enums.
        return ((OfferLetterDataStatus) status).getCode();
    }
}
