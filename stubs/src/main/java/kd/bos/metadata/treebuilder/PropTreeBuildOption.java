// Stand-in for the platform class kd.bos.metadata.treebuilder.PropTreeBuildOption: which fields a field tree offers
// (those of the matched property classes).
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropTreeBuildOption {
	private final Set<String> ignoreFields = new HashSet<>();
	private final List<Class<?>> matchedClassTypes = new ArrayList<>();
	private boolean includeChildEntity;
	private boolean includePKField;

	/** Fields of that class; the keys in ignoreFields (may be null) are left out. */
	public PropTreeBuildOption(HashSet<String> ignoreFields, Class<?> matchedClassType) {
		if (ignoreFields != null) {
			this.ignoreFields.addAll(ignoreFields);
		}
		matchedClassTypes.add(matchedClassType);
	}

	/** Fields of the same class as that property. */
	public PropTreeBuildOption(HashSet<String> ignoreFields, IDataEntityProperty matchedProperty) {
		this(ignoreFields, matchedProperty == null ? Object.class : matchedProperty.getClass());
	}

	public void addMatchedClassTypes(Class<?> classType) {
		matchedClassTypes.add(classType);
	}

	public boolean isMatched(IDataEntityProperty prop) {
		return !ignoreFields.contains(prop.getName()) && matchedClassTypes.contains(prop.getClass());
	}

	/** Not kept: nothing reads it back. */
	public void setIncludeParentEntity(boolean includeParentEntity) {
	}

	public boolean isIncludeChildEntity() {
		return includeChildEntity;
	}

	public void setIncludeChildEntity(boolean includeChildEntity) {
		this.includeChildEntity = includeChildEntity;
	}

	public boolean isIncludePKField() {
		return includePKField;
	}

	public void setIncludePKField(boolean includePKField) {
		this.includePKField = includePKField;
	}
}
