// Stand-in for the platform class kd.bos.form.ShowType: where a shown form opens.
package kd.bos.form;

public enum ShowType {
	Modal, InContainer, MainNewTabPage
}
