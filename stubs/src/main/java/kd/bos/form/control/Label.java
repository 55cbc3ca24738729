// Stand-in for the platform class kd.bos.form.control.Label: a text on the form.
package kd.bos.form.control;

public class Label extends Control {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
