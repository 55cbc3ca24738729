// Stand-in for the platform class kd.bos.form.control.Control: a control of a form, by key, with its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
	private String key;
	private IFormView view;
	private final List<ClickListener> clickListeners = new ArrayList<>();
	private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public void addClickListener(ClickListener listener) {
		if (!clickListeners.contains(listener)) {
			clickListeners.add(listener);
		}
	}

	public List<ClickListener> getClickListeners() {
		return clickListeners;
	}

	/** Toolbar items: the plug-ins that hear their clicks. */
	public void addItemClickListener(ItemClickListener listener) {
		if (!itemClickListeners.contains(listener)) {
			itemClickListeners.add(listener);
		}
	}

	public List<ItemClickListener> getItemClickListeners() {
		return itemClickListeners;
	}
}
