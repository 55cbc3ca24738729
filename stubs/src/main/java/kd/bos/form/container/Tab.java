// Stand-in for the platform class kd.bos.form.container.Tab: tab pages; records the active one.
package kd.bos.form.container;

public class Tab extends Container {
	private String currentTab;

	public void activeTab(String tabPageKey) {
		this.currentTab = tabPageKey;
	}

	public String getCurrentTab() {
		return currentTab;
	}
}
