// Stand-in for the platform class kd.bos.metadata.dao.MetadataDao: metadata by id. A form's metadata id is its
// number here (so an inheritpath names the numbers of the forms it derives from).
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
	/** The metadata id of that form, or null when there is no such form. */
	public static String getIdByNumber(String number, MetaCategory category) {
		return number != null && MetadataDao.class.getClassLoader().getResource("forms/" + number + ".json") != null ? number : null;
	}

	/** The entity metadata (an EntityMetadata) of that id. */
	public static Object readRuntimeMeta(String id, MetaCategory category) {
		return new EntityMetadata(EntityMetadataCache.getDataEntityType(id));
	}
}
