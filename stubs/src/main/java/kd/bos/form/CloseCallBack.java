package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/**
 * Host platform stand-in: which plug-in hears, under which action id, that a shown form closed.
 */
public class CloseCallBack {

    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
