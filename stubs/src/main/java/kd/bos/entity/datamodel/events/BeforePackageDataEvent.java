// Stand-in for the platform class kd.bos.entity.datamodel.events.BeforePackageDataEvent: a list page is about to
// be shown.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforePackageDataEvent extends EventObject {
	private final DynamicObjectCollection pageData;

	public BeforePackageDataEvent(Object source, DynamicObjectCollection pageData) {
		super(source);
		this.pageData = pageData;
	}

	public DynamicObjectCollection getPageData() {
		return pageData;
	}
}
