package kd.tsc.tspr.business.domain.hcf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import standin.Orm;

/**
 * Replacement of the sibling application's sync of candidates to the HR master data (not to be had
 * here): builds the candidate data from the application file (and its résumé) and copies the résumé's attachments
 * ({@code bos_attachment} rows of {@code tstpm_srscarfm}) to the candidate ({@code hcf_candidate}).
 */
public class SyncHcfHelper {

    private static final String ARF_ENTITY = "tstpm_srscarfm";

    private static final String CANDIDATE_ENTITY = "hcf_candidate";

    private static final String CANDIDATE_PANEL = "attachmentpanel";

    /** The candidate data of the application file for saveOrUpdateCandidate; null when there is no application file. */
    public static Map<String, Object> generateCandidateSyncVO(DynamicObject appFile, long arfResumeId) {
        if (appFile == null) {
            return null;
        }
        Map<String, Object> vo = new HashMap<>(16);
        vo.put("appFileId", appFile.getLong("id"));
        vo.put("arfId", arfResumeId);
        vo.put("name", appFile.getString("name"));
        DynamicObject appRes = appFile.getDynamicObject("appres");
        if (appRes != null) {
            vo.put("gender", appRes.getString("gender"));
            vo.put("age", appRes.getInt("age"));
            vo.put("natreg", appRes.getString("natreg"));
            vo.put("workingyears", appRes.getInt("workingyears"));
        }
        vo.put("highesteducation", appFile.getString("highesteducation"));
        vo.put("highestspecialty", appFile.getString("highestspecialty"));
        vo.put("phone", appFile.getString("phone"));
        vo.put("email", appFile.getString("email"));
        return vo;
    }

    /**
     * Copies the résumé's attachments to the candidate of the application file; replace removes the
     * candidate's earlier attachments first. Nothing happens while the file has no candidate.
     */
    public static void updateArfAttachmentToHcf(long appFileId, boolean replace, long arfResumeId) {
        List<DynamicObject> candidates = Orm.load(CANDIDATE_ENTITY, new QFilter[]{new QFilter("appfile", "=", appFileId)}, null);
        if (candidates.isEmpty()) {
            return;
        }
        long candidateId = candidates.get(0).getLong("id");
        if (replace) {
            for (DynamicObject old : Orm.load("bos_attachment", new QFilter[]{new QFilter("entity", "=", CANDIDATE_ENTITY),
                    new QFilter("pk", "=", candidateId)}, null)) {
                Orm.delete("bos_attachment", old.getPkValue());
            }
        }
        List<DynamicObject> files = Orm.load("bos_attachment", new QFilter[]{new QFilter("entity", "=", ARF_ENTITY),
                new QFilter("pk", "=", arfResumeId)}, null);
        List<Map<String, Object>> copies = new ArrayList<>(files.size());
        for (DynamicObject file : files) {
            Map<String, Object> copy = new HashMap<>(4);
            copy.put("name", file.getString("name"));
            copy.put("url", file.getString("url"));
            copy.put("size", file.getLong("size"));
            copies.add(copy);
        }
        Map<String, Object> panels = new HashMap<>(1);
        panels.put(CANDIDATE_PANEL, copies);
        AttachmentServiceHelper.saveTempAttachments(CANDIDATE_ENTITY, candidateId, "hcf", panels);
    }
}
