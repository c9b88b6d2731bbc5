/*
 * Checks the offer notice form and its message pages before sending, and gathers one localized
 * "please fill in" message per missing field rather than stopping at the first problem. The
 * single-entity overload checks the notice's own fields; its login-type and password checks run
 * only when OfferParamConfigService's letter send type is not "2". The list overload copies the
 * given messages and adds the channel and template gaps of each message page. Every message is
 * built by mustInput, so all share one localized pattern, and an empty result means the form may
 * be sent.
 */
package kd.tsc.tso.business.domain.offer.service.advice.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.advice.OfferSendService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;

/**
 * Default checks of the offer notice form and its message pages.
 */
public class DefaultOfferSendServiceImpl implements OfferSendService {

    /**
     * Resource project for every ResManager.loadKDString call here; the keys
     * DefaultOfferSendServiceImpl_0 to _7 are looked up within it.
     */
    private static final String PROJECT = "tsc-tso-business";

    @Override
    public List<String> validateShowFormMessage(DynamicObject noticeDy) {
        // Each failed check adds its own entry, so a notice missing both lastreplytime and contact
        // yields two messages, in the order of the checks.
        List<String> msgList = new ArrayList<>();
        if (noticeDy.getDate("lastreplytime") == null) {
            msgList.add(mustInput(ResManager.loadKDString("最晚回复日期", "DefaultOfferSendServiceImpl_0", PROJECT)));
        }
        if (HRObjectUtils.isEmpty(noticeDy.getDynamicObject("contact"))) {
            msgList.add(mustInput(ResManager.loadKDString("联系人", "DefaultOfferSendServiceImpl_1", PROJECT)));
        }
        if (HRObjectUtils.isEmpty(noticeDy.getDynamicObject("reportaddress"))) {
            msgList.add(mustInput(ResManager.loadKDString("报到地点", "DefaultOfferSendServiceImpl_2", PROJECT)));
        }
        // With send type "2" the login type is hidden, so it and the password are not asked for.
        if (!HRStringUtils.equals("2", OfferParamConfigService.getInstance().getOfferLetterSendType())) {
            // A login type is asked for; the verify code is checked only for login type "1".
            String loginType = noticeDy.getString("logintype");
            if (HRStringUtils.isEmpty(loginType)) {
                msgList.add(mustInput(ResManager.loadKDString("登录方式", "DefaultOfferSendServiceImpl_3", PROJECT)));
            } else if (HRStringUtils.equals("1", loginType) && HRStringUtils.isEmpty(noticeDy.getString("verifycode"))) {
                // Reached only for login type "1" with no verifycode; another non-empty login type
                // needs no verify code.
                msgList.add(mustInput(ResManager.loadKDString("固定密码", "DefaultOfferSendServiceImpl_4", PROJECT)));
            }
        }
        return msgList;
    }

    @Override
    public List<String> validateShowFormMessage(List<String> msgList, List<IFormView> msgViews) {
        // A new list seeded with msgList: the caller's list is not changed here, and the returned
        // list is the one to use.
        List<String> result = new ArrayList<>(msgList);
        for (IFormView msgView : msgViews) {
            // Each page is checked on its own, so two pages that both lack a template add two
            // identical messages.
            DynamicObject msgDy = msgView.getModel().getDataEntity(true);
            if (HRStringUtils.isEmpty(msgDy.getString("msgchannellist"))) {
                result.add(mustInput(ResManager.loadKDString("通知渠道", "DefaultOfferSendServiceImpl_5", PROJECT)));
            }
            if (HRObjectUtils.isEmpty(msgDy.getDynamicObject("msgtemplate"))) {
                result.add(mustInput(ResManager.loadKDString("消息模板", "DefaultOfferSendServiceImpl_6", PROJECT)));
            }
        }
        return result;
    }

    private String mustInput(String fieldName) {
        // The pattern holds one %s, filled with a label that is already localized by the caller.
        return String.format(ResManager.loadKDString("请按要求填写“%s”。", "DefaultOfferSendServiceImpl_7", PROJECT), fieldName);
    }
}
