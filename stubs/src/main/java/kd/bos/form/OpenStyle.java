// Stand-in for the platform class kd.bos.form.OpenStyle: how and where a form is shown.
package kd.bos.form;

public class OpenStyle {
	private ShowType showType;
	private String targetKey;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}
}
