// Stand-in for the platform class kd.bos.list.plugin.AbstractListPlugin: the base of a list's plug-ins.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
	public void setFilter(SetFilterEvent e) {
	}

	public void beforePackageData(BeforePackageDataEvent e) {
	}

	/** The rows selected on the list (empty on a form). */
	public ListSelectedRowCollection getSelectedRows() {
		return getView() instanceof IListView ? ((IListView) getView()).getSelectedRows() : new ListSelectedRowCollection();
	}
}
