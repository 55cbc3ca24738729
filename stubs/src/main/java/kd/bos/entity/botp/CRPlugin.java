// Stand-in for the platform class kd.bos.entity.botp.CRPlugin: a plug-in registered on a rule (a bean kept as JSON).
package kd.bos.entity.botp;

public class CRPlugin {
	private String className;
	private String description;
	private boolean enabled;
	private int type;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** 0 for a Java class. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
