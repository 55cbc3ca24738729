// Stand-in for the platform class kd.bos.servicehelper.AttachmentServiceHelper: attachments are bos_attachment
// rows (FBillType form, FInterID bill pk, fattachmentpanel panel key, FNUMBER, url, size).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
	public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panelKey) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (DynamicObject row : DataStore.query("bos_attachment", new QFilter[] { new QFilter("FBillType", "=", formId),
				new QFilter("FInterID", "=", String.valueOf(pkId)), new QFilter("fattachmentpanel", "=", panelKey) }, null)) {
			Map<String, Object> att = new HashMap<>();
			att.put("attPkId", row.getPkValue());
			att.put("name", row.getString("name"));
			att.put("url", row.getString("url"));
			att.put("size", row.getLong("size"));
			list.add(att);
		}
		return list;
	}

	public static AttachmentDto getAttachmentInfoByAttPk(Object attPkId) {
		DynamicObject row = DataStore.load("bos_attachment", attPkId);
		return row == null ? null : new AttachmentDto(row.getString("url"), row.getLong("size"));
	}

	/** What to bind: the bill and, per file, its panel key, path and size. */
	public static Map<String, Object> genBindingParam(String formId, Object pkId, List<AttDto> attDtos) {
		List<Map<String, Object>> attachments = new ArrayList<>();
		for (AttDto dto : attDtos) {
			Map<String, Object> att = new HashMap<>();
			att.put("attKey", dto.getAttKey());
			att.put("path", dto.getPath());
			att.put("size", dto.getSize());
			attachments.add(att);
		}
		Map<String, Object> param = new HashMap<>();
		param.put("formId", formId);
		param.put("pkId", pkId);
		param.put("attachments", attachments);
		return param;
	}

	public static void remove(String formId, Object pkId, Object number) {
		DataStore.delete("bos_attachment", new QFilter[] { new QFilter("FBillType", "=", formId),
				new QFilter("FInterID", "=", String.valueOf(pkId)), new QFilter("FNUMBER", "=", number) });
	}
}
