// Stand-in for the platform interface kd.bos.list.plugin.IListPlugin: the events a list's plug-in hears besides a
// form's, raised while the list loads its rows.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IListPlugin extends IFormPlugin {
	void setFilter(SetFilterEvent e);

	void beforePackageData(BeforePackageDataEvent e);
}
