// Stand-in for the platform class kd.bos.dataentity.metadata.clr.DataEntityType.
package kd.bos.dataentity.metadata.clr;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DataEntityType implements IDataEntityType {
	protected String name;
	protected LocaleString displayName;
	protected IDataEntityType parent;
	private final DataEntityPropertyCollection properties;
	private Class<?> clazz;

	public DataEntityType(String name, DataEntityPropertyCollection properties) {
		this.name = name;
		this.properties = properties;
	}

	/** The type that describes a serializable class. */
	public static DataEntityType getDataEntityType(Class<?> clazz) {
		// The property collection is left empty here, whereas the platform builds the type's
		// properties from the class's annotated members.
		DataEntityType type = new DataEntityType(clazz.getSimpleName(), new DataEntityPropertyCollection());
		type.clazz = clazz;
		return type;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public String getName() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public IDataEntityType getParent() {
		return parent;
	}

	public void setParent(IDataEntityType parent) {
		this.parent = parent;
	}
}
