// Stand-in for the platform class kd.bos.form.plugin.FormViewPluginProxy: the plug-ins of one view, in the order
// the form's schema lists them; raises an event on each in turn.
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class FormViewPluginProxy {
	private final List<IFormPlugin> plugIns = new ArrayList<>();

	public List<IFormPlugin> getPlugIns() {
		return plugIns;
	}

	public void addPlugIn(IFormPlugin plugIn) {
		plugIns.add(plugIn);
	}

	public void fire(Consumer<IFormPlugin> event) {
		for (IFormPlugin p : new ArrayList<>(plugIns)) {
			event.accept(p);
		}
	}
}
