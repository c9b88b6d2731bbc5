package kd.tsc.tsrbd.formplugin.cfgmsgtemplate;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import standin.Outbox;

/**
 * Replacement of the sibling application's message form (tsrsc_cfgmsgintegrate, not to be had here). It
 * opens with the template of its scene and receiver type ({@code tsrbd_msgtemplate} fields scene,
 * receivertype), a channel tab for each of the template's channels (page ids in pc CHANNEL_PAGE_JSON), and
 * the copy and blind-copy users of the custom parameters mkuser, bccuser. Its operation sendmessage sends the
 * template's mail and SMS, a ${variable} taking the custom parameter of that key or of the number of the
 * message template field ({@code tsrbd_msgtplfield}) of that name, to the candidate (candidateemail,
 * candidatephone) or to the given email and phone. Nothing sent cancels the operation. With send type "2"
 * (cp sendtype) a mail carries the letter's attachments that the app cache offerattach holds under the cp
 * offerattachobjid (name and url).
 */
public class CfgMsgIntegratePlugin extends HRDynamicFormBasePlugin {

    private static final String CANDIDATE = "1010";

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        DynamicObject template = new HRBaseServiceHelper("tsrbd_msgtemplate").queryOne("id", new QFilter[]{
                new QFilter("scene", "=", String.valueOf(params.get("msgSceneType"))),
                new QFilter("receivertype", "=", String.valueOf(params.get("msgReceiverType")))});
        DynamicObject data = getModel().getDataEntity();
        if (template != null) {
            data.set("msgtemplate", template.getLong("id"));
            data.set("msgchannellist", "," + data.getDynamicObjectCollection("msgtemplate.entryentity").stream()
                    .map(row -> String.valueOf(row.getLong("channelid"))).collect(Collectors.joining(",")) + ",");
        }
        addUsers(data.getDynamicObjectCollection("mkuser"), params.get("mkuser"));
        addUsers(data.getDynamicObjectCollection("bccuser"), params.get("bccuser"));
    }

    private static void addUsers(DynamicObjectCollection users, Object ids) {
        if (ids instanceof List) {
            ((List<?>) ids).forEach(id -> users.addNew().set("fbasedataid", id));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        JSONObject pages = new JSONObject();
        for (Long channelId : CfgMsgFormService.getChannelListId(getModel().getDataEntity().getString("msgchannellist"))) {
            FormShowParameter tab = new FormShowParameter();
            tab.setFormId("tsrbd_msgchanneltab");
            tab.getOpenStyle().setShowType(ShowType.InContainer);
            tab.getOpenStyle().setTargetKey("channeltab" + channelId);
            tab.setCustomParam("channelid", channelId);
            getView().showForm(tab);
            pages.put(String.valueOf(channelId), tab.getPageId());
        }
        getPageCache().put("CHANNEL_PAGE_JSON", pages.toJSONString());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (!"sendmessage".equals(((AbstractOperate) args.getSource()).getOperateKey())) {
            return;
        }
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        DynamicObject data = getModel().getDataEntity();
        boolean candidate = CANDIDATE.equals(String.valueOf(params.get("msgReceiverType")));
        Object email = params.get(candidate ? "candidateemail" : "email");
        Object phone = params.get(candidate ? "candidatephone" : "phone");
        int sent = 0;
        for (DynamicObject channel : CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(data.getString("msgchannellist")))) {
            DynamicObject row = data.getDynamicObjectCollection("msgtemplate.entryentity").stream()
                    .filter(r -> r.getLong("channelid") == channel.getLong("id")).findFirst().orElse(null);
            Map<String, Object> message = new LinkedHashMap<>();
            if ("email".equals(channel.getString("category")) && row != null && isGiven(email)) {
                message.put("to", email);
                message.put("cc", emails(data.getDynamicObjectCollection("mkuser")));
                message.put("bcc", emails(data.getDynamicObjectCollection("bccuser")));
                message.put("content", fill(row.getString("emailtempcontext"), params));
                List<Map<String, Object>> attachments = attachments(params);
                if (!attachments.isEmpty()) {
                    message.put("attachments", attachments);
                }
                Outbox.send("mail", message);
                sent++;
            } else if ("shortMsg".equals(channel.getString("category")) && isGiven(phone)) {
                String sms = row != null && isGiven(row.getString("smstempcontext")) ? row.getString("smstempcontext")
                        : data.getString("msgtemplate.smstemplate");
                message.put("to", phone);
                message.put("content", fill(sms, params));
                Outbox.send("sms", message);
                sent++;
            }
        }
        if (sent == 0) {
            args.setCancel(true);
            args.setCancelMessage("消息发送失败。");
        }
    }

    /** The letter's attachments (name and url) of send type "2", else none. */
    private static List<Map<String, Object>> attachments(Map<String, Object> params) {
        List<?> cached = "2".equals(params.get("sendtype")) && params.get("offerattachobjid") != null
                ? AppCache.get("offerattach").get(params.get("offerattachobjid").toString(), List.class) : null;
        return cached == null ? List.of() : cached.stream().map(a -> new TreeMap<String, Object>(Map.of("name",
                ((Map<?, ?>) a).get("name"), "url", ((Map<?, ?>) a).get("url")))).collect(Collectors.toList());
    }

    private static boolean isGiven(Object value) {
        return value != null && !value.toString().isEmpty();
    }

    private static List<String> emails(DynamicObjectCollection users) {
        return users.stream().map(u -> u.getDynamicObject("fbasedataid").getString("email")).filter(m -> isGiven(m))
                .collect(Collectors.toList());
    }

    /** The text with each ${variable} replaced by its value; an unknown variable stays as it is. */
    private static String fill(String text, Map<String, Object> params) {
        if (text == null) {
            return "";
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer filled = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            Object value = params.get(name);
            if (value == null) {
                DynamicObject field = new HRBaseServiceHelper("tsrbd_msgtplfield").queryOne("number",
                        new QFilter[]{new QFilter("name", "=", name)});
                value = field == null ? null : params.get(field.getString("number"));
            }
            m.appendReplacement(filled, Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
        }
        m.appendTail(filled);
        return filled.toString();
    }
}
