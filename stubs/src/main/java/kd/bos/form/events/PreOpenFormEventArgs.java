// Stand-in for the platform class kd.bos.form.events.PreOpenFormEventArgs: before a form opens; may refuse it.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
	private final FormShowParameter formShowParameter;
	private boolean cancel;
	private String cancelMessage;

	public PreOpenFormEventArgs(Object source, FormShowParameter formShowParameter) {
		super(source);
		this.formShowParameter = formShowParameter;
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
