// Stand-in for the platform class kd.bos.designer.botp.EntityParseHelper: a field's full caption, "单据头.<field>"
// for a header field and "<entry>.<field>" for an entry field.
package kd.bos.designer.botp;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class EntityParseHelper {
	public static String buildPropFullCaption(IDataEntityProperty prop) {
		IDataEntityType parent = prop.getParent();
		String owner = parent instanceof EntryType ? caption(parent.getDisplayName(), parent.getName())
				: ResManager.loadKDString("单据头", "EntityParseHelper_0", "bos-designer");
		return owner + "." + caption(prop.getDisplayName(), prop.getName());
	}

	/** A field by key, or a property of a basedata field's entity by "field.property". */
	public static String buildPropFullCaption(MainEntityType type, String fieldPath) {
		String[] parts = fieldPath.split("\\.");
		IDataEntityProperty prop = type.findProperty(parts[0]);
		if (prop == null) {
			return fieldPath;
		}
		StringBuilder caption = new StringBuilder(buildPropFullCaption(prop));
		for (int i = 1; i < parts.length; i++) {
			// A platform entity with no schema here (bd_material) gives no caption: the key is shown.
			IDataEntityProperty next = prop instanceof BasedataProp
					&& MetadataDao.getIdByNumber(((BasedataProp) prop).getBaseEntityId(), MetaCategory.Entity) != null
					? EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId()).getProperty(parts[i])
					: null;
			caption.append('.').append(next == null ? parts[i] : caption(next.getDisplayName(), parts[i]));
			prop = next;
		}
		return caption.toString();
	}

	private static String caption(Object displayName, String key) {
		String text = displayName == null ? null : displayName.toString();
		return text == null || text.isEmpty() ? key : text;
	}
}
