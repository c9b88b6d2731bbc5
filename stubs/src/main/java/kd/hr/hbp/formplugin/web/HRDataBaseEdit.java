package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Host platform stand-in: an HR form plug-in base; it adds nothing to the form plug-in base.
 */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
