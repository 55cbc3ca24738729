// Stand-in for the platform class kd.bos.form.FormConfig: the shown form's configuration (its entity here).
package kd.bos.form;

public class FormConfig {
	private final String entityTypeId;

	public FormConfig(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}
}
