// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: builds each form's entity type from its
// schema file forms/<number>.json on the class path (the project's in src/main/resources, the platform's in stubs).
package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDException;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new HashMap<>();
	private static final Map<String, JSONObject> FORMS = new HashMap<>();

	public static synchronized MainEntityType getDataEntityType(String number) {
		MainEntityType type = TYPES.get(number);
		if (type == null) {
			JSONObject form = getForm(number);
			String kind = form.getString("kind");
			type = "bill".equals(kind) ? new BillEntityType(number)
					: "basedata".equals(kind) ? new BasedataEntityType(number) : new MainEntityType(number);
			TYPES.put(number, type);
			type.setDisplayName(new LocaleString(form.getString("name")));
			DynamicProperty id = "string".equals(form.getString("pktype")) ? new DynamicProperty() : new LongProp();
			id.setName("id");
			id.setPropertyType(id instanceof LongProp ? Long.class : String.class);
			type.addProperty(id);
			fill(type, form);
		}
		return type;
	}

	/** The form's schema: fields, entries, plug-ins and operations. */
	public static synchronized JSONObject getForm(String number) {
		JSONObject form = FORMS.get(number);
		if (form == null) {
			// Schemas come from forms/<number>.json on the class path and are parsed with
			// fastjson, unlike the platform, which loads an entity's runtime metadata from its
			// metadata store; a missing file throws KDException.
			try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("forms/" + number + ".json")) {
				if (in == null) {
					throw new KDException("no metadata for form " + number);
				}
				form = JSON.parseObject(in, JSONObject.class);
			} catch (IOException e) {
				throw new KDException(e.getMessage());
			}
			FORMS.put(number, form);
		}
		return form;
	}

	/** The operation of that key in the form's schema, or null. */
	public static JSONObject getOperation(String number, String operationKey) {
		JSONArray operations = getForm(number).getJSONArray("operations");
		for (int i = 0; operations != null && i < operations.size(); i++) {
			if (operationKey.equals(operations.getJSONObject(i).getString("key"))) {
				return operations.getJSONObject(i);
			}
		}
		return null;
	}

	/** The numbers of all forms whose schema is on the class path. */
	public static List<String> getFormNumbers() {
		List<String> numbers = new ArrayList<>();
		try {
			Enumeration<URL> dirs = EntityMetadataCache.class.getClassLoader().getResources("forms");
			while (dirs.hasMoreElements()) {
				File[] files = new File(dirs.nextElement().toURI()).listFiles();
				for (File f : files == null ? new File[0] : files) {
					if (f.getName().endsWith(".json")) {
						numbers.add(f.getName().substring(0, f.getName().length() - 5));
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new KDException(e.getMessage());
		}
		Collections.sort(numbers);
		return numbers;
	}

	private static void fill(EntityType type, JSONObject schema) {
		JSONArray fields = schema.getJSONArray("fields");
		for (int i = 0; fields != null && i < fields.size(); i++) {
			type.addProperty(field(fields.getJSONObject(i)));
		}
		JSONArray entries = schema.getJSONArray("entries");
		for (int i = 0; entries != null && i < entries.size(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			boolean sub = type instanceof EntryType;
			EntryType item = sub ? new SubEntryType(entry.getString("key")) : new EntryType(entry.getString("key"));
			item.setDisplayName(new LocaleString(entry.getString("name")));
			item.setParent(type);
			LongProp id = new LongProp();
			id.setName("id");
			id.setPropertyType(Long.class);
			item.addProperty(id);
			IntegerProp seq = new IntegerProp();
			seq.setName("seq");
			seq.setPropertyType(Integer.class);
			item.addProperty(seq);
			fill(item, entry);
			EntryProp prop = sub ? new SubEntryProp() : new EntryProp();
			prop.setName(item.getName());
			prop.setDisplayName(item.getDisplayName());
			prop.setItemType(item);
			prop.setPropertyType(kd.bos.dataentity.entity.DynamicObjectCollection.class);
			type.addProperty(prop);
		}
	}

	private static DynamicProperty field(JSONObject f) {
		String kind = f.getString("type");
		DynamicProperty p;
		Class<?> valueType = String.class;
		switch (kind) {
			case "basedata":
			case "assistant":
				BasedataProp ref = "basedata".equals(kind) ? new BasedataProp() : new AssistantProp();
				ref.setBaseEntityId(f.getString("ref"));
				p = ref;
				valueType = kd.bos.dataentity.entity.DynamicObject.class;
				break;
			case "mulbasedata":
				p = new MulBasedataProp();
				valueType = Object.class;
				break;
			case "attachment":
				p = new AttachmentProp();
				valueType = Object.class;
				break;
			case "combo":
			case "mulcombo":
				ComboProp combo = "combo".equals(kind) ? new ComboProp() : new MulComboProp();
				JSONArray items = f.getJSONArray("items");
				for (int i = 0; items != null && i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					combo.getComboItems().add(new ValueMapItem(item.getString("value"), new LocaleString(item.getString("name"))));
				}
				p = combo;
				break;
			case "integer":
				p = new IntegerProp();
				valueType = Integer.class;
				break;
			case "long":
				p = new LongProp();
				valueType = Long.class;
				break;
			default:
				// Decimal, date, boolean, multi-language and text fields all get a plain
				// DynamicProperty here, whereas the platform gives each field type its own
				// property class, so an instanceof test for one of those typed classes never
				// matches a property built by this stub.
				p = new DynamicProperty();
				valueType = "decimal".equals(kind) ? java.math.BigDecimal.class
						: "date".equals(kind) ? Date.class
						: "boolean".equals(kind) ? Boolean.class
						: "localetext".equals(kind) ? OrmLocaleValue.class : String.class;
		}
		p.setName(f.getString("key"));
		p.setDisplayName(new LocaleString(f.getString("name")));
		p.setPropertyType(valueType);
		p.setDefaultValue(f.get("default"));
		return p;
	}
}
