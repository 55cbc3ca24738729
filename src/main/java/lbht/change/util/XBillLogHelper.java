/*
 * Builds a markdown change log by comparing a source bill with its shadow copy.
 * compareSrcBillNXBill writes a header block and a table of the header fields whose values differ.
 * Then, for each child entity keyed in xBillEntryAndField, it appends a table built by
 * genMDFormatString: updated rows that really differ, then added rows in italics, then cancelled
 * rows struck through. compareField decides whether two values match, and displayCompareFieldValue
 * renders an old-to-new pair. The two displayFieldValue overloads turn raw values into text; the
 * property-aware overload also passes its text through getTransString, which escapes pipe
 * characters so that table cells stay intact.
 */
package lbht.change.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

import lbht.change.common.ChangeTypeEnum;
import lbht.change.common.CommonUtils;

public class XBillLogHelper {
	/**
	 * 比对源单与影子单据，生成markdown格式的变更记录
	 * 
	 * @param srcBill            源单
	 * @param xBill              影子单据
	 * @param xBillEntryAndField 分录名 -> 源单分录主键字段(srcid)、变更类型字段(changetype)
	 * @return 各单据/分录的markdown文本，"mdText" 为汇总文本；源单或影子单据为空时返回null
	 */
	public static Map<String, String> compareSrcBillNXBill(DynamicObject srcBill, DynamicObject xBill,
			Map<String, Map<String, String>> xBillEntryAndField) {

		// Callers must handle this null before they read 'mdText' from the result.
		if (srcBill == null || xBill == null) {
			return null;
		}

		HashMap<String, String> rs = new HashMap<String, String>();

		// The loggable fields come from the shadow bill's type but are read from the source bill
		// as well; a field that is missing on either side throws inside the try below.
		String[] billfields = ChangeModelHelper.getCanLogProperty(xBill.getDynamicObjectType());
		// Header block: the title with the bill number, quoted lines for modifier, change date,
		// version and reason, then a three-column table head for field name, old value and new
		// value.
		StringBuilder billMD = new StringBuilder();
		billMD.append("### ").append(srcBill.getDataEntityType().getDisplayName()).append('【')
				.append(srcBill.getString("billno")).append('】')
				.append(ResManager.loadKDString("变更情况", "XBillLogHelper_0", "lbht-change-changemodel"))
				.append(" ### \n --- \n").append("> ")
				.append(ResManager.loadKDString("变更人：", "XBillLogHelper_1", "lbht-change-changemodel"))
				.append(displayFieldValue(xBill.get("modifier"))).append("  \n").append("> ")
				.append(ResManager.loadKDString("变更单日期：", "XBillLogHelper_2", "lbht-change-changemodel"))
				.append(displayFieldValue(xBill.get("fxyz_changebizdate"))).append("  \n").append("> ")
				.append(ResManager.loadKDString("变更版本：", "XBillLogHelper_3", "lbht-change-changemodel"))
				.append(xBill.get("fxyz_version")).append("  \n").append("> ")
				.append(ResManager.loadKDString("变更原因：", "XBillLogHelper_4", "lbht-change-changemodel"))
				.append(xBill.get("fxyz_changereason")).append("   \n").append("#### ")
				.append(ResManager.loadKDString("变更内容", "XBillLogHelper_5", "lbht-change-changemodel")).append(" ####\n")
				.append('|').append(ResManager.loadKDString("字段名称", "XBillLogHelper_6", "lbht-change-changemodel"))
				.append('|').append(ResManager.loadKDString("原值", "XBillLogHelper_7", "lbht-change-changemodel"))
				.append('|').append(ResManager.loadKDString("变更值", "XBillLogHelper_8", "lbht-change-changemodel"))
				.append("|\n|-|-|-|\n");

		if (!CommonUtils.isNull(billfields)) {
			// 主单据
			for (int i = 0; i < billfields.length; i++) {
				// 对照字段类型和原值
				try {
					// Any exception while reading or rendering one field drops only that field's
					// row, and the loop moves on to the next field.
					Object srcValue = srcBill.get(billfields[i]);
					Object xValue = xBill.get(billfields[i]);
					// Only header fields whose value changed are listed, compared like entry rows.
					if (compareField(srcValue, xValue)) {
						continue;
					}
					// The caption is looked up among the source type's header properties, and both
					// values are rendered through the source property, so a combo code shows as
					// its item name.
					String caption = MetaDataHelper.getPropertyAlias(srcBill.getDataEntityType(), billfields[i]);
					DynamicProperty billFieldProp = srcBill.getDynamicObjectType().getProperty(billfields[i]);
					String srcText = displayFieldValue(srcValue, billFieldProp);
					String xText = displayFieldValue(xValue, billFieldProp);
					billMD.append('|').append(caption).append(' ').append('|').append(srcText).append(' ')
							.append('|').append(xText).append("|\n");
				} catch (Exception ex) {
				}
			}

		}
		// The header text is stored under the shadow type's name and also starts 'mdText', to
		// which each entry section is then appended.
		rs.put(xBill.getDataEntityType().getName(), billMD.toString());
		rs.put("mdText", billMD.toString());

		// 子单据
		List<EntityType> entityTypes = ChangeModelHelper.getChildEntities(xBill.getDataEntityType());
		Iterator<EntityType> entityIt = entityTypes.iterator();
		while (entityIt.hasNext()) {
			EntityType childType = entityIt.next();
			if (xBillEntryAndField.get(childType.getName()) != null) {
				try { // 分录不存在则跳过
					// Reading the collection here only checks that the source bill has this entry;
					// if the read throws, the entry is skipped.
					srcBill.getDynamicObjectCollection(childType.getName());
				} catch (Exception ex) {
					continue;
				}
				String[] childFields = ChangeModelHelper.getCanLogProperty(xBill.getDataEntityType(),
						childType.getName());
				if (!CommonUtils.isNull(childFields)) {
					// The section title is formatted with the entry's display name. The same
					// entity name serves as both source and shadow entry name, and the map's
					// 'srcid' and 'changetype' values name the fields that hold the source row id
					// and the change type.
					String childMD = "\n" + String.format(
							ResManager.loadKDString("#### %s变更内容 ####", "XBillLogHelper_5", "lbht-change-changemodel"),
							childType.getDisplayName()) + "\n";
					// 主键 ，变更类型
					childMD += genMDFormatString(srcBill, xBill, childType.getName(), childType.getName(), childFields,
							xBillEntryAndField.get(childType.getName()).get("srcid"),
							xBillEntryAndField.get(childType.getName()).get("changetype"));
					rs.put(childType.getName(), childMD);
					// Sections are appended to 'mdText' in the order the child entities are
					// returned.
					rs.put("mdText", rs.get("mdText") + childMD);
				}
			}
		}
		return rs;
	}

	// 记录变更分录markdowntable 值信息
	public static String genMDFormatString(DynamicObject srcBill, DynamicObject xBill, String entryName,
			String xEntryName, String[] billEntryFields, String SrcBillEntryID, String EntryChangeType) {
		// Table head, one caption per field, looked up through the source type's entries. For
		// example, fields qty and price give '|Qty|Price|' followed by '|:-:|:-:|'.
		StringBuilder billEntryMD = new StringBuilder("\n|");
		IDataEntityType srcBilldt = srcBill.getDataEntityType();
		for (int fieldIdx = 0; fieldIdx < billEntryFields.length; fieldIdx++) {
			billEntryMD.append(MetaDataHelper.getEntryPropertyAlias(srcBilldt, entryName, billEntryFields[fieldIdx]));
			billEntryMD.append('|');
		}

		// entryName is read from the source bill and xEntryName from the shadow bill, so the two
		// names may differ.
		DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection(entryName); // 源单分录
		DynamicObjectCollection xBillEntrys = xBill.getDynamicObjectCollection(xEntryName); // 影子单据分录
		int i = 0;

		/// 表头分隔行
		billEntryMD.append("\n|");
		for (i = 0; i < billEntryFields.length; i++) {
			billEntryMD.append(":-:|");
		}
		// When CommonUtils.isNull reports no shadow rows, only the two head lines are returned.
		if (!CommonUtils.isNull(xBillEntrys)) {/// 变更行
			// Three separate passes over the shadow rows put every updated row first, then added
			// rows, then cancelled rows, whatever their order in the collection.
			for (i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				if (ChangeTypeEnum.UPDATE.getValue().equals(xBillEntry.get(EntryChangeType))) {
					// The shadow row's SrcBillEntryID field holds the primary key of the source
					// row it changes. Keys are matched by long value, so the source key must be a
					// Long, and the scan does not stop at the first match.
					Long srcEntryId = xBillEntry.getLong(SrcBillEntryID);
					for (int srcIdx = 0; srcIdx < srcEntrys.size(); srcIdx++) {
						DynamicObject srcEntry = srcEntrys.get(srcIdx);
						Long srcPk = (Long) srcEntry.getPkValue();
						if (srcEntryId.longValue() == srcPk.longValue()) { // 相同行
							StringBuilder rowMD = new StringBuilder("\n|");
							boolean isChange = false;// 是否比对有变化
							// An unchanged cell shows the new value and a changed one shows the
							// old-to-new pair. For example, BigDecimal qty 3 becoming 5 gives '3
							// >> **5**&uarr;'.
							for (int fi = 0; fi < billEntryFields.length; fi++) {
								Object srcField = srcEntry.get(billEntryFields[fi]);
								DynamicProperty srcdp = srcEntry.getDynamicObjectType()
										.getProperty(billEntryFields[fi]);
								Object xField = xBillEntry.get(billEntryFields[fi]);
								DynamicProperty xDp = xBillEntry.getDynamicObjectType()
										.getProperty(billEntryFields[fi]);
								if (compareField(srcField, xField)) {
									rowMD.append(displayFieldValue(xField, xDp)).append('|');
								} else {
									rowMD.append(displayCompareFieldValue(srcField, srcdp, xField, xDp))
											.append('|');
									isChange = true;
								}
							}
							// A row flagged as updated whose fields all compare equal is left out
							// of the table.
							if (isChange) {
								billEntryMD.append(rowMD);
							}
						}
					}
				}
			}

			/// 新增行
			for (i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				// Each non-blank cell is wrapped in single asterisks (italics), while a blank
				// value gets a plain empty cell.
				if (ChangeTypeEnum.ADDNEW.getValue().equals(xBillEntry.get(EntryChangeType))) {
					billEntryMD.append("\n|");
					for (int fieldIdx = 0; fieldIdx < billEntryFields.length; fieldIdx++) {
						Object fieldValue = xBillEntry.get(billEntryFields[fieldIdx]);
						DynamicProperty fieldProp = xBillEntry.getDynamicObjectType()
								.getProperty(billEntryFields[fieldIdx]);
						String text = displayFieldValue(fieldValue, fieldProp);
						if (text.trim().isEmpty()) {
							billEntryMD.append('|');
						} else {
							billEntryMD.append('*');
							billEntryMD.append(text);
							billEntryMD.append("*|");
						}

					}
				}
			}
			/// 删除行
			for (i = 0; i < xBillEntrys.size(); i++) {
				DynamicObject xBillEntry = xBillEntrys.get(i);
				// Every cell of a cancelled row is wrapped in '~~' strikethrough, blank ones
				// included, so an empty value yields '~~~~'.
				if (ChangeTypeEnum.CANCEL.getValue().equals(xBillEntry.get(EntryChangeType))) {
					billEntryMD.append("\n|");
					for (int fieldIdx = 0; fieldIdx < billEntryFields.length; fieldIdx++) {
						Object fieldValue = xBillEntry.get(billEntryFields[fieldIdx]);
						DynamicProperty fieldProp = xBillEntry.getDynamicObjectType()
								.getProperty(billEntryFields[fieldIdx]);
						billEntryMD.append("~~");
						billEntryMD.append(displayFieldValue(fieldValue, fieldProp));
						billEntryMD.append("~~|");
					}
				}
			}
		}
		return billEntryMD.toString();
	}

	/**
	 * Equality rules, in order: both null; both empty OrmLocaleValue; BigDecimal compareTo, which
	 * ignores scale; DynamicObject by primary key; equals either way; finally toString. For
	 * example, Integer 5 and Long 5 match only through toString. BigDecimal 1.0 and 1.00 count as
	 * the same.
	 */
	public static boolean compareField(Object srcField, Object newField) {
		if (srcField == null && newField == null) {
			return true;
		}
		// 處理依賴語
		if (srcField instanceof OrmLocaleValue && ((OrmLocaleValue) srcField).isEmpty()
				&& newField instanceof OrmLocaleValue && ((OrmLocaleValue) newField).isEmpty()) {
			return true;
		}
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal
				&& ((BigDecimal) srcField).compareTo((BigDecimal) newField) == 0) {
			return true;
		}

		if (srcField instanceof DynamicObject && newField instanceof DynamicObject
				&& (((DynamicObject) srcField).getPkValue().equals(((DynamicObject) newField).getPkValue()))) {
			return true;
		}
		// equals is tried in both directions, so a match is found even when only one side's equals
		// recognizes the other.
		if (newField != null && newField.equals(srcField)) {
			return true;
		}
		if (srcField != null && srcField.equals(newField)) {
			return true;
		}
		if (srcField != null && newField != null) {
			String srcFieldStr = srcField.toString();
			String newFieldStr = newField.toString();
			if (srcFieldStr == null && newFieldStr == null) {
				return true;
			} else if (srcFieldStr != null && srcFieldStr.equals(newFieldStr)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns "" when the values match and "old >> **new**" otherwise. For two BigDecimals an
	 * arrow entity shows the direction, so 10 against 12 gives "10 >> **12**&uarr;". compareTo
	 * ignores scale, so 1.0 against 1.00 gives "".
	 */
	public static String displayCompareFieldValue(Object srcField, DynamicProperty srcdp, Object newField,
			DynamicProperty newdp) {
		if (srcField == null && newField == null) {
			return "";
		}
		// 處理依賴語
		if (srcField instanceof OrmLocaleValue && ((OrmLocaleValue) srcField).isEmpty()
				&& newField instanceof OrmLocaleValue && ((OrmLocaleValue) newField).isEmpty()) {
			return "";
		}
		// Unlike compareField, equals runs before the BigDecimal check, so BigDecimals with the
		// same value and scale return '' here, and only different scales reach compareTo.
		if (newField != null && newField.equals(srcField)) {
			return "";
		}
		if (srcField != null && srcField.equals(newField)) {
			return "";
		}
		// 数字：标记增减方向
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal) {
			if (((BigDecimal) srcField).compareTo(((BigDecimal) newField)) == 0) {
				return "";
			} else if (((BigDecimal) srcField).compareTo(((BigDecimal) newField)) < 0) {
				return displayFieldValue(srcField, srcdp) + " >> **" + displayFieldValue(newField, newdp) + "**&uarr;";
			} else if (((BigDecimal) srcField).compareTo(((BigDecimal) newField)) > 0) {
				return displayFieldValue(srcField, srcdp) + " >> **" + displayFieldValue(newField, newdp) + "**&darr;";
			}
		}
		// 其他类型：原值 >> 新值
		return displayFieldValue(srcField, srcdp) + " >> **" + displayFieldValue(newField, newdp) + "**";
	}

	/**
	 * Property-free rendering, used for the modifier and change-date header lines. Dates use a
	 * fixed yyyy-MM-dd format, booleans show Yes/No, base data shows a name field, and the output
	 * is not pipe-escaped.
	 */
	public static String displayFieldValue(Object newField) {
		if (newField == null) {
			return "";
		}
		if (newField instanceof BigDecimal) {
			BigDecimal bigDec = (BigDecimal) newField;
			// stripTrailingZeros followed by toPlainString turns 12.500 into 12.5 and 1E+3 into
			// 1000.
			return bigDec.stripTrailingZeros().toPlainString();
		} else if (newField instanceof Date) {
			Date date = (Date) newField;
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(date);
		} else if (newField instanceof Boolean) {
			Boolean bool = (Boolean) newField;
			return bool ? "Yes" : "No";
		} else if (newField instanceof DynamicObject) {
			// 基础资料显示名称
			DynamicObject dataObj = (DynamicObject) newField;
			// Base data other than material sales or purchase info shows its own name. Operators
			// show the name of their operatorid record, and supplier contacts show contactperson.
			if (dataObj.getDataEntityType() instanceof BasedataEntityType
					&& !"bd_materialsalinfo".equals(dataObj.getDataEntityType().getName())
					&& !"bd_materialpurchaseinfo".equals(dataObj.getDataEntityType().getName())) {
				if ("bd_operator".equals(dataObj.getDataEntityType().getName()))
					return dataObj.getDynamicObject("operatorid").getString("name");
				else if ("bd_supplierlinkman".equals(dataObj.getDataEntityType().getName()))
					return dataObj.getString("contactperson");
				else
					return dataObj.getString("name");
			} else {
				// Material sales and purchase info records show the name of their masterid record;
				// any other object falls back to toString.
				if (dataObj.getDataEntityType() instanceof BasedataEntityType
						&& ("bd_materialsalinfo".equals(dataObj.getDataEntityType().getName())
						|| "bd_materialpurchaseinfo".equals(dataObj.getDataEntityType().getName()))) {
					return dataObj.getDynamicObject("masterid").getString("name");
				} else
					return dataObj.toString();
			}
		} else
			return newField.toString();
	}

	/**
	 * Property-aware rendering. Dates follow the current user's date format, booleans use
	 * localized yes/no text, and base data, multi-value and combo values are resolved to display
	 * names through their property.
	 */
	public static String displayFieldValue(Object newField, DynamicProperty newdp) {
		if (newField == null) {
			return "";
		}
		if (newField instanceof BigDecimal) {
			BigDecimal bigDec = (BigDecimal) newField;
			return bigDec.stripTrailingZeros().toPlainString();
		} else if (newField instanceof Date) {
			// 获取当前用户的date格式设置
			Date date = (Date) newField;
			// The user's date format is looked up on every call, so once per date cell.
			String dateFormat = InteServiceHelper.getUserFormat(UserServiceHelper.getCurrentUserId()).getDateFormat()
					.getDateFormat();
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
			return formatter.format(date);
		} else if (newField instanceof Boolean) {
			Boolean bool = (Boolean) newField;
			return bool ? ResManager.loadKDString("是", "XBillLogHelper_9", "lbht-change-changemodel")
					: ResManager.loadKDString("否", "XBillLogHelper_10", "lbht-change-changemodel");
		} else if (newField instanceof DynamicObject) {
			// 基础资料显示名称
			DynamicObject dynObj = (DynamicObject) newField;
			// A DynamicObject whose property is not base data skips this branch and is rendered by
			// toString at the end.
			if (newdp instanceof BasedataProp) {
				if (newdp instanceof FlexProp) {
					return getTransString(dynObj.toString());
				} else {
					BasedataProp basedataProp = (BasedataProp) newdp;
					return getTransString(basedataProp.getDisplayValue(newField));
				}
			}
		} else if (newField instanceof DynamicObjectCollection) {
			DynamicObjectCollection collection = (DynamicObjectCollection) newField;
			if (collection.isEmpty()) {
				return "";
			}
			// A multi-value property renders through its own getDisplayValue; a collection with
			// any other property falls back to toString.
			if (newdp instanceof MulBasedataProp) {
				if (newdp instanceof AttachmentProp) {
					AttachmentProp attachProp = (AttachmentProp) newdp;
					return getTransString(attachProp.getDisplayValue(newField));
				} else {
					MulBasedataProp mulBasedataProp = (MulBasedataProp) newdp;
					return getTransString(mulBasedataProp.getDisplayValue(newField));
				}
			} else {
				return getTransString(newField.toString());
			}
		} else {
			if (newdp instanceof MulComboProp) {
				MulComboProp mulComboProp = (MulComboProp) newdp;
				return getTransString(mulComboProp.getItemByName((String) newField));
			}
			if (newdp instanceof ComboProp) {
				ComboProp comboProp = (ComboProp) newdp;
				// Combo items are matched by stored value, and null items are skipped. With no
				// match the raw value is shown, so a stored '2' with no item for '2' prints '2'.
				List<ValueMapItem> comboItems = comboProp.getComboItems();
				for (int i = 0; i < comboItems.size(); i++) {
					if (comboItems.get(i) != null) {
						ValueMapItem cbitem = comboItems.get(i);
						if (newField.equals(cbitem.getValue())) {
							return getTransString(cbitem.getName().toString());
						}
					}
				}
			} else { // 依赖语
				// A locale value whose getLocaleValue is null renders as '' rather than through
				// toString.
				if (newField instanceof OrmLocaleValue) {
					String localeValue = ((OrmLocaleValue) newField).getLocaleValue();
					if (localeValue == null)
						return "";
				}
			}
		}
		return getTransString(newField.toString());
	}

	/**
	 * Replaces "|" with &#124; so a value can't split a markdown table cell; "A|B" becomes
	 * "A&#124;B". Null or empty input gives "".
	 */
	public static String getTransString(String str) {
		if (StringUtils.isNotEmpty(str)) {
			if (str.contains("|")) {
				// replaceAll takes a regular expression, so the pipe must be escaped there.
				str = str.replaceAll("\\|", "&#124;");
			}
		} else {
			str = "";
		}
		return str;
	}
}
