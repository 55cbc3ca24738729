// Stand-in for the platform class kd.bos.form.ConfirmTypes: the kind of a confirm box.
package kd.bos.form;

public enum ConfirmTypes {
	Default
}
