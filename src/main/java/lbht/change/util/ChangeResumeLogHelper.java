/*
 * Builds change-log text that compares a bill before and after a change. getBilljson compares the
 * header fields. getBillEntryjson walks the top-level entries and hands each one to
 * genFormatString, which recurses into child entries and matches rows by id. For every field,
 * displayFieldValue turns the value into display text, compareField decides whether it changed,
 * and compareSizes adds an arrow for numbers that rose or fell. getTransString escapes values
 * because the row and entry JSON is joined by string concatenation. The class holds no state
 * beyond its four flag constants.
 */
package lbht.change.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

import lbht.change.common.ChangeResumeLogFieldInfo;
import lbht.change.common.ChangeResumeLogInfo;
import lbht.change.common.ChangeTypeEnum;
import lbht.change.common.CommonUtils;

public class ChangeResumeLogHelper {
	/**
	 * Single-character marks written as the flag of a header, a row or a field. A header or row
	 * starts at "=" and moves to "*" when a field differs, "+" when the row is added, or "-" when
	 * the row is closed.
	 */
	private final static String KEY_UPDATE = "*";// 修改
	private final static String KEY_ADD = "+";// 新增
	private final static String KEY_DELETE = "-";// 删除
	private final static String KEY_EQUAL = "=";// 相等

	/**
	 * 单据头日志
	 * 
	 * @param srcBill 变更前单据数据包
	 * @param xBill   变更后单据数据包
	 * 
	 * @return
	 */
	public static String getBilljson(DynamicObject srcBill, DynamicObject xBill) {
		// Returns null on missing input, while getBillEntryjson returns "" in the same case, so
		// callers must handle both results.
		if (srcBill == null || xBill == null) {
			return null;
		}
		// 单据头不设置key_caption，key_line指定为空
		ChangeResumeLogInfo info = new ChangeResumeLogInfo();

		// The header is keyed by the source bill's primary key, and it gets no line number.
		info.setKeyId(String.valueOf(srcBill.getPkValue()));
		info.setKeyName(ResManager.loadKDString("单据信息", "ChangeLogHelper_0", "mpscmm-msbd-changemodel", new Object[0]));// 单据信息
		info.setKeyLine(null);// 单据头指定空值
		// 默认为无修改
		String flag = KEY_EQUAL;
		// 单据头字段
		String[] billFields = ChangeModelHelper.getCanLogProperty(xBill.getDynamicObjectType());
		DynamicPropertyCollection srcEntitys = srcBill.getDataEntityType().getProperties();
		// 当头属性为空，则无需处理
		if (!CommonUtils.isNull(billFields)) {
			for (String billField : billFields) {
				if (srcEntitys.get(billField) != null) {
					Object srcField = srcBill.get(billField);
					Object newField = xBill.get(billField);
					// 字段名称标题
					String caption = MetaDataHelper.getPropertyAlias(srcBill.getDataEntityType(), billField);
					/************************************************************************************
					 * 无论老属性还是新属性均需要用旧属性来判断取值方式
					 ***********************************************************************************/
					DynamicProperty srcdp = srcBill.getDynamicObjectType().getProperty(billField);
					// 获取新老对应的真实值
					String oField = displayFieldValue(srcField, srcdp);
					String nField = displayFieldValue(newField, srcdp);
					// 比较新老属性值，得到的是否变更标识
					boolean equal = compareField(srcField, newField);
					ChangeResumeLogFieldInfo logFieldInfo = new ChangeResumeLogFieldInfo();
					if (equal) {
						logFieldInfo.setIsequals(KEY_EQUAL);
					} else {
						// Once any field differs, the header flag becomes "*" and later equal
						// fields do not reset it.
						flag = KEY_UPDATE;
						logFieldInfo.setIsequals(KEY_UPDATE);
						// 处理金额和数字
						if ((srcField instanceof BigDecimal && newField instanceof BigDecimal)
								|| srcdp instanceof IntegerProp) {
							nField = nField + compareSizes(srcField, newField);
						}
					}
					logFieldInfo.setFieldname(caption);
					logFieldInfo.setOldValue(oField);
					// 所有更新都用*表示
					logFieldInfo.setNewValue(nField);
					// Every compared field is recorded, including unchanged ones marked "=".
					info.setLogFieldInfo(billField, logFieldInfo);
				}
			}
		}
		info.setKeyFlag(flag);
		return info.formatJson();
	}

	/**
	 * 单据体日志
	 * 
	 * @param srcBill          变更前单据数据包
	 * @param xBill            变更后单据数据包
	 * @param xbillEntryAndField 字段信息 支持多分录信息，无需处理递归子分辨了
	 * @return
	 */
	public static String getBillEntryjson(DynamicObject srcBill, DynamicObject xBill,
			Map<String, Map<String, String>> xbillEntryAndField) {
		if (srcBill == null || xBill == null) {
			return "";
		}
		// Map from entry name to loggable fields, covering entries at every depth, so nested
		// entries can be looked up during recursion.
		Map<String, String[]> allLogProps = getAllChangeLogPropertyMap(xBill);
		if (allLogProps.size() == 0) {
			return "";
		}

		// Only the bill's direct entries are iterated here; deeper entries are reached through
		// genFormatString's recursion.
		List<EntityType> entryEntities = getChildEntities(xBill.getDataEntityType());

		StringBuilder billEntrys = new StringBuilder();

		for (EntityType entryEntity : entryEntities) {
			String name = entryEntity.getName();
			// An entry is logged only when the caller has registered its srcid and changetype
			// field names.
			if (xbillEntryAndField.get(name) == null) {
				continue;
			}
			try {
				// Probe only: if the source bill has no such collection and the call throws, the
				// entry is skipped instead of failing the whole log.
				srcBill.getDynamicObjectCollection(name);
			} catch (Exception e) {
				continue;
			}
			String[] entryFields = allLogProps.get(name);
			// 如果当前分组无字段属性，则不处理
			if (CommonUtils.isNull(entryFields)) {
				continue;
			}
			String billEntry = genFormatString(srcBill, xBill, xbillEntryAndField, entryEntity, allLogProps);
			if (!CommonUtils.isNull(billEntry)) {
				billEntrys.append(billEntry).append(",");
			}
		}
		if (billEntrys.length() > 0) {
			// Entry fragments are joined with commas, the trailing comma is dropped and the result
			// is wrapped in braces. Two fragments A and B give "{A,B}".
			return "{" + billEntrys.substring(0, billEntrys.length() - 1) + "}";
		}
		return "";
	}

	/**
	 * 生成新老对象分录的格式化json串
	 *
	 * @param oldBill          变更前单据数据包
	 * @param xBill            变更后单据数据包
	 * @param xBillEntryAndField 当前单据数据包
	 * @param entryEntity      分录数据包
	 * @param canLogProperty   信息 支持多分录信息，无需处理递归子分辨了
	 * @return
	 */
	public static String genFormatString(DynamicObject oldBill, DynamicObject xBill,
			Map<String, Map<String, String>> xBillEntryAndField, EntityType entryEntity,
			Map<String, String[]> canLogProperty) {
		// oldBill may be null. The recursive call for added rows passes null, and then only added
		// rows produce field output.
		if (xBill == null || entryEntity == null || CommonUtils.isNull(xBillEntryAndField)
				|| CommonUtils.isNull(canLogProperty)) {
			return "";
		}
		String entryName = entryEntity.getName();
		Map<String, String> entryRegisterField = xBillEntryAndField.get(entryName);
		if (CommonUtils.isNull(entryRegisterField)) {
			return "";
		}
		// 这个对应分录数据包之中分录的orgid的字段，因为要去对比ID判断变化
		String registerEntryID = entryRegisterField.get("srcid");
		// 对应分录之中处理类型的字段
		String registerChangeType = entryRegisterField.get("changetype");
		DynamicObjectCollection xBillEntrys = xBill.getDynamicObjectCollection(entryName);
		// 当前组的需要记录日志的字段
		String[] billEntryFields = canLogProperty.get(entryName);
		// 无字段则直接返回
		if (billEntryFields.length <= 0 || CommonUtils.isNull(xBillEntrys)) {
			return "";
		}

		// 某行日志前
		StringBuilder fieldJson = new StringBuilder();
		// 根据当前index循环新单据分录
		ChangeResumeLogInfo entryInfo = new ChangeResumeLogInfo();
		entryInfo.setKey_caption(entryName);// 平级
		// One-based row counter over the new bill's rows. It advances before any row is skipped,
		// so line numbers keep their position in the new collection.
		int rows = 1;
		for (DynamicObject xBillEntry : xBillEntrys) {
			// This id is matched against the source rows' primary keys in the update branch.
			Long xBillID = xBillEntry.getLong(registerEntryID);

			// 用来记录当前行字段修改情况 add
			String flag = KEY_EQUAL;
			// 某行某字段日志前
			ChangeResumeLogInfo rowInfo = new ChangeResumeLogInfo();
			rowInfo.setKeyId(String.valueOf(xBillID));
			rowInfo.setKeyName(String.valueOf(entryEntity.getDisplayName()));
			rowInfo.setKeyLine(String.valueOf(rows));// 从1开始
			rows++;

			// 查找当前分录的子分录
			List<EntityType> childEntities = getChildEntities(xBillEntry.getDataEntityType());
			StringBuilder childField = new StringBuilder();// 某行子分录的字段变更信息
			String changetype = String.valueOf(xBillEntry.get(registerChangeType));// 对应分录之中处理类型
			// 新增行
			if (ChangeTypeEnum.ADDNEW.getValue().equals(changetype)) {
				for (String fieldName : billEntryFields) {
					// 从xbill那分录之中根据字段id获取单元格数据
					Object newField = xBillEntry.get(fieldName);
					// 用于记录字段类型，取值给前端
					DynamicProperty p = xBillEntry.getDynamicObjectType().getProperty(fieldName);
					String caption = MetaDataHelper.getEntryPropertyAlias(xBill.getDataEntityType(), entryName,
							fieldName);
					// 老的信息是无需进行读取的，新的信息 = 新的值 ↑
					String newField_val = displayFieldValue(newField, p);
					// 非零数字加↑
					if (newField != null) {
						if (newField instanceof BigDecimal) {
							BigDecimal b = (BigDecimal) newField;
							if (b.compareTo(BigDecimal.valueOf(0)) != 0) {
								newField_val = newField_val + "↑";
							}
						} else if (newField instanceof Integer) {
							Integer b = (Integer) newField;
							if (b.compareTo(0) != 0) {
								newField_val = newField_val + "↑";
							}
						}
					}
					// 新增行统一用新增标记，这个放置的是变更后的值
					ChangeResumeLogFieldInfo logFieldInfo = new ChangeResumeLogFieldInfo();

					// 属性无旧值
					logFieldInfo.setOldValue(null);
					// 所有新增都用+号表示
					logFieldInfo.setNewValue(newField_val);
					logFieldInfo.setIsequals(KEY_ADD);
					logFieldInfo.setFieldname(caption);

					rowInfo.setLogFieldInfo(fieldName, logFieldInfo);
				}

				flag = KEY_ADD;

				/**************************************************************************************
				 * 判断下是否存在可以记录日志的子分录，存在则递归生成子分录日志
				 *************************************************************************************/
				if (childEntities.size() > 0) {
					for (EntityType childType : childEntities) {
						String childName = childType.getName();
						String[] childFields = canLogProperty.get(childName);
						if (CommonUtils.isNull(childFields)) {
							continue;
						}
						// 一步递归要素
						String childStr = genFormatString(null, xBillEntry, xBillEntryAndField, childType,
								canLogProperty);

						if (!CommonUtils.isNull(childStr)) {
							childField.append(childStr).append(",");
						}
					}
				}
				/******************************************************************************************
				 * 修改行或关闭行，与原单据对应行比较
				 *****************************************************************************************/
			} else if (ChangeTypeEnum.UPDATE.getValue().equals(changetype)
					|| ChangeTypeEnum.CANCEL.getValue().equals(changetype)) {
				// 原单据存在，这里需要将新单数据循环比较，根据值是否相等，相等为=，不相等为*号修改
				if (oldBill != null) {
					// Linear scan of the source rows for the one whose primary key equals the
					// row's srcid value. If none matches, no fields are recorded and the row keeps
					// the "=" flag.
					DynamicObjectCollection srcEntries = oldBill.getDynamicObjectCollection(entryName);

					for (DynamicObject srcBillEntry : srcEntries) {
						// 对应旧单据id
						Long srcBillID = (Long) srcBillEntry.getPkValue();
						// 1.判断旧单据项目的ID与新单据是否对应
						if (xBillID.longValue() == srcBillID.longValue()) {
							for (String fieldName : billEntryFields) {
								// 从srcbill那分录之中根据字段id获取单元格数值
								Object srcField = srcBillEntry.get(fieldName);

								DynamicProperty srcdp = srcBillEntry.getDynamicObjectType().getProperty(fieldName);

								// 从xbill那分录之中根据字段id获取单元格数值
								Object newField = xBillEntry.get(fieldName);

								DynamicProperty newdp = xBillEntry.getDynamicObjectType().getProperty(fieldName);
								// 字段名称标题
								String caption = MetaDataHelper.getEntryPropertyAlias(xBill.getDataEntityType(),
										entryName, fieldName);

								/*********************************************************************************
								 * 老单据指定使用旧数据类型处理，不然原始数据保存的单据落库数据类型不统一
								 ********************************************************************************/
								String oField = displayFieldValue(srcField, srcdp);
								/**************************************************************************
								 * 新单据值使用新数据类型处理
								 *************************************************************************/
								String newField_val = displayFieldValue(newField, newdp);
								// 比较老的旧值与新值是否相等，得到的是否变更标识
								boolean equal = compareField(srcField, newField);

								// 字段变更信息
								ChangeResumeLogFieldInfo logFieldInfo = new ChangeResumeLogFieldInfo();
								if (equal) {
									logFieldInfo.setIsequals(KEY_EQUAL);
								} else {
									flag = KEY_UPDATE;
									logFieldInfo.setIsequals(KEY_UPDATE);
									// 处理数字，金额↓或↑
									if ((srcField instanceof BigDecimal && newField instanceof BigDecimal)
											|| (srcdp instanceof IntegerProp && newdp instanceof IntegerProp)) {
										newField_val = newField_val + compareSizes(srcField, newField);
									}
								}
								logFieldInfo.setOldValue(oField);
								logFieldInfo.setNewValue(newField_val);
								logFieldInfo.setFieldname(caption);

								rowInfo.setLogFieldInfo(fieldName, logFieldInfo);
							}

							/***************************************************************************************************
							 * 判断下是否存在可以记录日志的子分录，存在则递归生成子分录日志
							 **************************************************************************************************/
							if (childEntities.size() > 0) {
								for (EntityType childType : childEntities) {
									String childName = childType.getName();
									String[] childFields = canLogProperty.get(childName);
									if (CommonUtils.isNull(childFields)) {
										continue;
									}
									// 一步递归要素
									String childStr = genFormatString(srcBillEntry, xBillEntry, xBillEntryAndField,
											childType, canLogProperty);

									if (!CommonUtils.isNull(childStr)) {
										childField.append(childStr).append(",");
									}
								}
							}

						}
					}
				} else {
					// 无原单据时该行不记录日志
					continue;
				}
			}
			// 关闭处理标识
			if (ChangeTypeEnum.CANCEL.getValue().equals(changetype)) {
				flag = KEY_DELETE;
			}
			rowInfo.setKeyFlag(flag);// 设置是哪种操作 add

			if (childField.length() > 0) {
				// Drops the trailing comma left by the child loop.
				childField.deleteCharAt(childField.length() - 1);
			}
			// 最后把日志信息保存在rowInfo，其子对象是childField
			if (rowInfo.formatJson().length() > 0) {
				StringBuilder _rowInfoSB = new StringBuilder(rowInfo.formatJson());
				if (childField.length() > 0) {
					_rowInfoSB.deleteCharAt(_rowInfoSB.length() - 1);
					_rowInfoSB.append(",").append(childField).append("}");
				}
				childField = _rowInfoSB;
			}
			// Each row is followed by a comma, and the last comma is stripped after the loop.
			fieldJson.append(childField).append(",");
		}

		if (fieldJson.length() > 0) {
			fieldJson = new StringBuilder(fieldJson.substring(0, fieldJson.length() - 1));
		}
		// The joined rows are wrapped in the entry-level object, whose caption is the entry name.
		return entryInfo.formatJson(fieldJson.toString());
	}

	/**
	 * 比较两个字段值 1. 如果都是null，也无变化
	 * 
	 * @param srcField 原始值
	 * @param newField 变更后值
	 * @return 比较结果，值是否无变化
	 */
	public static boolean compareField(Object srcField, Object newField) {
		// Two nulls count as unchanged.
		if (srcField == null && newField == null) {
			return true;
		}
		// Two empty locale values count as unchanged even if they are different objects.
		if (srcField instanceof OrmLocaleValue && ((OrmLocaleValue) srcField).isEmpty() // 类型数据包的空值字符串
				&& newField instanceof OrmLocaleValue && ((OrmLocaleValue) newField).isEmpty()) {
			return true;
		}
		// 支持 BigDecimal 比较
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal) {
			// compareTo ignores scale, so 1.0 against 1.00 is no change, as both display as "1".
			if (((BigDecimal) srcField).compareTo((BigDecimal) newField) == 0) {
				return true;
			}
		}

		// Basedata references are equal when their primary keys match, whatever other data they
		// carry.
		if (srcField instanceof DynamicObject && newField instanceof DynamicObject) {
			if (((DynamicObject) srcField).getPkValue().equals(((DynamicObject) newField).getPkValue())) {
				return true;
			}
		}

		// 新值 = 旧值
		if (newField != null && newField.equals(srcField)) {
			return true;
		}
		// 旧值 = 新值
		if (srcField != null && srcField.equals(newField)) {
			return true;
		}

		// 后面的全部转换成字符来处理比较
		if ((srcField != null) && (newField != null)) {
			String srcFieldStr = srcField.toString();
			String newFieldStr = newField.toString();
			if (srcFieldStr == null && newFieldStr == null) {
				return true;
			}
			return ((srcFieldStr != null) && (srcFieldStr.equals(newFieldStr)));
		} else {
			// Exactly one null means changed, so null against an empty string counts as a change
			// even though both display as "".
			return false;// 其中一个为null，但不是两个都是null，所以一定不等
		}
	}

	/**
	 * 比较两个字段值 数字和金额类型
	 * 
	 * @param srcField 原始值
	 * @param newField 变更后值
	 * @return 使用↑↓箭头标识增加 减少
	 */
	public static String compareSizes(Object srcField, Object newField) {
		// Returns an arrow only when both values are BigDecimal or both are Integer. Mixed types
		// or equal values give "". For example, old 10 and new 7 gives "↓".
		if (srcField instanceof BigDecimal && newField instanceof BigDecimal) {
			BigDecimal oldDec = (BigDecimal) srcField;
			BigDecimal newDec = (BigDecimal) newField;
			if (CommonUtils.isNull(oldDec) || CommonUtils.isNull(newDec)) {
				return "";
			}
			// -1，xyz<abc; 0,xyz=abc; 1,xyz>abc
			if (oldDec.compareTo(newDec) < 0) {
				return "↑";
			}
			if (oldDec.compareTo(newDec) > 0) {
				return "↓";
			}
		} else if (srcField instanceof Integer && newField instanceof Integer) {
			Integer oldDec = (Integer) srcField;
			Integer newDec = (Integer) newField;
			if (CommonUtils.isNull(oldDec) || CommonUtils.isNull(newDec)) {
				return "";
			}
			if (oldDec.compareTo(newDec) < 0) {
				return "↑";
			}
			if (oldDec.compareTo(newDec) > 0) {
				return "↓";
			}
		}
		return "";
	}

	/**
	 * 返回字段真正值信息
	 * 
	 * @param value 字段值
	 * @param prop  字段属性
	 * @return
	 */
	public static String displayFieldValue(Object value, DynamicProperty prop) {
		// Null displays as an empty string for every property type.
		if (value == null) {
			return "";
		}
		if (value instanceof BigDecimal) {
			BigDecimal b = (BigDecimal) value;
			// Stripping zeros first and printing in plain form turns 100.00 into "100" rather than
			// "1E+2", and 1.500 into "1.5".
			return b.stripTrailingZeros().toPlainString();
		}
		if (value instanceof Date) {
			Date d = (Date) value;
			// The date pattern comes from the current user's format settings and is looked up on
			// every call.
			String format = InteServiceHelper.getUserFormat(UserServiceHelper.getCurrentUserId()).getDateFormat()
					.getDateFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return getTransString(sdf.format(d));
		}
		if (value instanceof Boolean) {
			Boolean b = (Boolean) value;
			return b ? ResManager.loadKDString("是", "ChangeLogHelper_1", "mpscmm-msbd-changemodel", new Object[0])
					: ResManager.loadKDString("否", "ChangeLogHelper_2", "mpscmm-msbd-changemodel", new Object[0]);
		}
		if (value instanceof DynamicObject) {
			DynamicObject vObj = (DynamicObject) value;
			// A flex field is shown by its toString text; any other basedata uses the property's
			// display value.
			if (prop instanceof BasedataProp) {
				 if (prop instanceof FlexProp) {
					return getTransString(vObj.toString());
				} else {
					BasedataProp bprop = (BasedataProp) prop;
					return getTransString(bprop.getDisplayValue(value));
				}
			}
			return getTransString(vObj.toString());
		}
		// An empty collection shows "". Multi-basedata and attachment collections use their
		// property's display value, and any other collection falls through to toString at the end.
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection _value = (DynamicObjectCollection) value;
			if (_value.isEmpty()) {
				return "";
			}
			if (prop instanceof MulBasedataProp) {
				if (prop instanceof AttachmentProp) {
					AttachmentProp aprop = (AttachmentProp) prop;
					return getTransString(aprop.getDisplayValue(value));
				}
				MulBasedataProp mprop = (MulBasedataProp) prop;
				return getTransString(mprop.getDisplayValue(value));
			}
			// 其他集合按字符串输出
		} else {
			if (prop instanceof MulComboProp) {
				MulComboProp cproop = (MulComboProp) prop;
				// A multi-select combo value is cast to String and mapped through the property's
				// item lookup.
				return getTransString(cproop.getItemByName((String) value));
			} else if (prop instanceof ComboProp) {
				ComboProp cproop = (ComboProp) prop;
				// Linear search of the combo items by stored value. If no item matches, the raw
				// value's text is used at the end.
				List<ValueMapItem> items = cproop.getComboItems();
				for (ValueMapItem vmitem : items) {
					if (vmitem != null && value.equals(vmitem.getValue())) {
						// 此处no i18n检查这样放置解决
						return getTransString(vmitem.getName().toString());
					}
				}
			} else if (value instanceof OrmLocaleValue) {
				// A locale value shows its text for the current locale, or "" if there is none.
				String locValue = ((OrmLocaleValue) value).getLocaleValue();
				if (locValue == null) {
					return "";
				} else {
					return getTransString(locValue);
				}
			} else if (prop instanceof AssistantProp) {
				AssistantProp aprop = (AssistantProp) prop;
				return getTransString(aprop.getDisplayValue(value));
			}
		}

		// Fallback for every other value: plain toString, escaped.
		return getTransString(value.toString());
	}

	/**
	 * 转义单元格里面的反斜杠和双引号
	 * 
	 * @param str
	 * @return
	 */
	public static String getTransString(String str) {
		// Backslashes and double quotes are replaced with the tokens "&#123;" and "&#124;" so
		// values can sit inside the hand-built JSON. Null or empty input returns "". The regex
		// "\\\\" matches a single backslash.
		if (StringUtils.isNotEmpty(str)) {
			if (str.contains("\\")) {
				str = str.replaceAll("\\\\", "&#123;");
			}

			if (str.contains("\"")) {
				str = str.replaceAll("\"", "&#124;");

			}
		} else {
			str = "";
		}

		return str;
	}

	/**
	 * 获取所有分录可以记录日志属性集合
	 * 
	 * @param bill 单据
	 * @return 可以记录日志属性集合
	 */
	public static Map<String, String[]> getAllChangeLogPropertyMap(DynamicObject bill) {
		// Map from entry name to loggable fields. It is empty for a null bill, and if two entries
		// share a name the later one wins.
		Map<String, String[]> allCanLogProperty = new HashMap<>();
		if (bill == null) {
			return allCanLogProperty;
		}
		// Collects entries at every depth in one pass, so no recursion is needed here.
		List<EntityType> entities = getAllEntities(bill.getDynamicObjectType().getProperties());
		if (entities.size() > 0) {
			Iterator<EntityType> iter = entities.iterator();
			while (iter.hasNext()) {
				EntityType entity =   iter.next();
				String enName = entity.getName();
				// Each entry's fields are looked up against the bill's root type by entry name.
				String[] properties = ChangeModelHelper.getCanLogProperty(bill.getDataEntityType(), enName);
				allCanLogProperty.put(enName, properties);
				// 此处不需要递归获取子分录的数据了，前面已获取所有分录
			}
		}
		return allCanLogProperty;
	}

	/**
	 * 获取分录的所有子分录实体
	 * 
	 * @param entityType 实体属性
	 * @return 子实体属性集合
	 */
	public static List<EntityType> getChildEntities(IDataEntityType entityType) {
		// Returns only the direct child entries of the given type, without recursing; a null type
		// yields an empty list.
		List<EntityType> childEntities = new ArrayList<>();
		if (entityType == null) {
			return childEntities;
		}
		Iterator<IDataEntityProperty> iter = entityType.getProperties().iterator();
		while (iter.hasNext()) {
			IDataEntityProperty property =   iter.next();
			if (property instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty) property;
				if (collProp.getItemType() instanceof EntityType) {
					EntityType childEntity = (EntityType) collProp.getItemType();
					childEntities.add( childEntity);
				}
			}
		}
		return childEntities;
	}

	/**
	 * 递归获取分录 入参实体属性合集 出参为所有层级的分录合集
	 * 
	 * @param entityType 实体属性
	 * @return 子实体属性集合
	 */
	public static List<EntityType> getAllEntities(DataEntityPropertyCollection entityType) {
		// Depth-first, pre-order walk: entry A with child B, followed by entry C, gives [A, B, C].
		List<EntityType> entities = new ArrayList<>();
		if (entityType == null) {
			return entities;
		}
		Iterator<IDataEntityProperty> iter = entityType.iterator();
		while (iter.hasNext()) {
			IDataEntityProperty property =   iter.next();
			if (property instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty) property;
				if (collProp.getItemType() instanceof EntityType) {
					EntityType childEntity = (EntityType) collProp.getItemType();
					entities.add( childEntity);
					// Recurses into each child's own properties to reach deeper levels.
					entities.addAll(getAllEntities(childEntity.getProperties()));
				}
			}
		}
		return entities;
	}
}
