// Stand-in for the platform class kd.bos.form.OpenStyle: how and where a form is shown.
package kd.bos.form;

public class OpenStyle {
	private String targetKey;

	/** Not kept: nothing reads the show type back. */
	public void setShowType(ShowType showType) {
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
}
