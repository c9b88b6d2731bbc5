package kd.tsc.tsrbs.business.domain.rsm.service;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;

/**
 * Replacement of the sibling application's résumé helper (not to be had here): how years of work are shown.
 */
public class ResumeAnalysisHelper {

    /** "N年"; none or fewer shows that there is no work experience. */
    public static String getWorkYearShow(int workYears) {
        if (workYears <= 0) {
            return ResManager.loadKDString("无工作经验", "ResumeAnalysisHelper_0", "tsc-tsrbs-business", new Object[0]);
        }
        return MessageFormat.format(ResManager.loadKDString("{0}年", "ResumeAnalysisHelper_1", "tsc-tsrbs-business", new Object[0]), workYears);
    }
}
