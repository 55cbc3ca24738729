// Stand-in for the platform class kd.bos.form.field.BasedataEdit: the editor of a basedata field (its pick list).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {
	private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
		return beforeF7SelectListeners;
	}
}
