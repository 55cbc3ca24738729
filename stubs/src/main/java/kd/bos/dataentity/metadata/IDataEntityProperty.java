// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
	String getName();

	LocaleString getDisplayName();

	IDataEntityType getParent();
}
