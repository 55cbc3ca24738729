/*
 * Displays change-log markdown: afterBindData writes the "mdlog" custom parameter into the
 * markdown control. Null or empty text leaves the control as bound.
 */
package lbht.change.formplugin;

import java.util.EventObject;

import kd.bos.ext.form.control.Markdown;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;

public class XBillLogShowPlugin extends AbstractFormPlugin {

	@Override

    public void afterBindData(EventObject e) {
        Markdown md = (Markdown)this.getView().getControl("fxyz_markdownap");
        FormShowParameter fsp = this.getView().getFormShowParameter();
        String logJson = (String)fsp.getCustomParam("mdlog");
        if (logJson != null && logJson.length() != 0) {
            md.setText(logJson);
        }
    }
}
