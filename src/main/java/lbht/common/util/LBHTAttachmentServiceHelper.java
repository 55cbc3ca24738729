/*
 * Binds described attachments to one bill by writing a bos_attachment record per attachment. It
 * reads the bill's form id and primary key from the parameter map, then, for each map in its
 * "attachments" list, fills the record with the panel key, path and size, gives it a generated
 * number, and saves it.
 */
package lbht.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 附件绑定
 */
public class LBHTAttachmentServiceHelper {

	/**
	 * 将AttachmentServiceHelper.genBindingParam描述的附件绑定到单据上，每个附件保存一行bos_attachment
	 *
	 * @param param formId 单据标识, pkId 单据主键, attachments 附件(attKey 附件面板, path 路径, size 大小)
	 */
	@SuppressWarnings("unchecked")
	public static void bindingAttachment(Map<String, Object> param) {
		// The map must hold a list under "attachments"; an empty list saves nothing.
		List<Map<String, Object>> attachments = (List<Map<String, Object>>) param.get("attachments");
		for (Map<String, Object> att : attachments) {
			DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType("bos_attachment"));
			row.set("FBillType", param.get("formId"));
			// The key is stored as text, so a Long primary key 42 is written as "42".
			row.set("FInterID", String.valueOf(param.get("pkId")));
			row.set("fattachmentpanel", att.get("attKey"));
			// Each record gets a new Uuid16 value behind the "lbht-upload-" prefix.
			row.set("FNUMBER", "lbht-upload-" + Uuid16.create().toString());
			row.set("url", att.get("path"));
			row.set("size", att.get("size"));
			// Each record is saved by its own call inside the loop.
			SaveServiceHelper.save(new DynamicObject[] { row });
		}
	}
}
