/*
 * Looks up the display name of a property in an entity type's metadata, either among the header
 * properties or inside entry properties. Both methods scan the type's property collection in order
 * and return the display name of the first property whose name matches exactly, or null when
 * nothing matches.
 */
package lbht.change.util;

import java.util.Iterator;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class MetaDataHelper {
	// 属性名称
	public static String getPropertyAlias(IDataEntityType dt,String PropertyName) {
		// The cast requires the type's properties to be a DynamicPropertyCollection; any other
		// collection type fails with a ClassCastException.
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = it.next();
			// Entry properties are skipped, so a header lookup never returns an entry's own
			// caption, only a plain field's.
			if (!( dataEntityProp instanceof EntryProp)) {
				if(dataEntityProp.getName().equals(PropertyName))
				return dataEntityProp.getDisplayName().toString();
			}
		}
		return null;
	}
	// 子单据 属性名称
	public static String getEntryPropertyAlias(IDataEntityType dt,String EntryName,String PropertyName) {
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = it.next();
			// First case: EntryName names a top-level entry, and that entry's row properties are
			// searched for PropertyName; if none matches, the outer loop goes on to later
			// properties.
			if (dataEntityProp instanceof EntryProp && dataEntityProp.getName().equals(EntryName)) {
				DataEntityPropertyCollection Entry =((EntryProp) dataEntityProp)
						.getDynamicCollectionItemPropertyType().getProperties();
				Iterator<IDataEntityProperty> itEntry = Entry.iterator();
				while(itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();			
						if(dataEntityPropEntry.getName().equals(PropertyName)) {
							return dataEntityPropEntry .getDisplayName().toString();							
						}									
						
				}
			}else if(dataEntityProp instanceof EntryProp) {// 子分录
				DataEntityPropertyCollection Entry =((EntryProp) dataEntityProp)
						.getDynamicCollectionItemPropertyType().getProperties();
				Iterator<IDataEntityProperty> itEntry = Entry.iterator();
				while(itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();			
						if(dataEntityPropEntry instanceof EntryProp && dataEntityPropEntry.getName().equals(EntryName)) {
							DataEntityPropertyCollection subEntry =((EntryProp) dataEntityPropEntry)
									.getDynamicCollectionItemPropertyType().getProperties();
							Iterator<IDataEntityProperty> itSubEntry = subEntry.iterator();
							while(itSubEntry.hasNext()) {
								IDataEntityProperty dataEntityPropSubEntry = itSubEntry.next();			
									if(dataEntityPropSubEntry.getName().equals(PropertyName)) {
										return dataEntityPropSubEntry .getDisplayName().toString();							
									}									
									
							}
						}													
						
				}

			}
		}
		// Reached when no entry named EntryName at either level holds PropertyName.
		return null;
	}

}
