// Stand-in for the platform class kd.bos.form.field.events.BeforeF7SelectEvent: before the pick list of a basedata
// field opens; may narrow the list or refuse it.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
	private final IDataEntityProperty property;
	private final FormShowParameter formShowParameter;
	private boolean cancel;

	public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter) {
		super(source);
		this.property = property;
		this.formShowParameter = formShowParameter;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	/** The pick list about to open (a ListShowParameter). */
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
