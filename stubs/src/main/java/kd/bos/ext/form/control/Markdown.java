// Stand-in for the platform class kd.bos.ext.form.control.Markdown: shows a markdown text.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class Markdown extends Control {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
