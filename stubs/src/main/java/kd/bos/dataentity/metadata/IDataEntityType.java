// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityType.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
	String getName();

	LocaleString getDisplayName();

	DataEntityPropertyCollection getProperties();

	IDataEntityType getParent();
}
