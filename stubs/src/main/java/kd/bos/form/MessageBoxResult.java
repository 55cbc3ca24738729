// Stand-in for the platform class kd.bos.form.MessageBoxResult: the button a user pressed.
package kd.bos.form;

public enum MessageBoxResult {
	Yes, No
}
