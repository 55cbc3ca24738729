/*
 * Builds a change bill (xbill) from a source bill using an enabled fxyz_changemodel record, and
 * answers questions about that model for other code. generateXBilll finds the model by source
 * entity and loads the source bill. It then copies values through the model's fxyz_mappingentity
 * rows into header, entry and sub-entry fields, and finally sets bill type, number, status and
 * audit fields. Plugin classes listed in fxyz_pluginentity are loaded by reflection; they can
 * supply the per-entry configuration map and receive beforeSrcBillChange and afterSrcBillChange
 * calls around the copy. The property getters read the same mapping rows, reached through the
 * xbill entity name, to list fields flagged for log, writeback or enable. Other methods turn
 * stored JSON into range filters and validation rules.
 */
package lbht.change.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

import lbht.change.common.BizCancelStatusEnum;
import lbht.change.common.BizChangeStatusEnum;
import lbht.change.common.BizValidStatusEnum;
import lbht.change.common.ChangeTypeEnum;
import lbht.change.common.CommonUtils;
import lbht.change.common.EnableStatusEnum;
import lbht.change.common.StatusEnum;

/**
 * Holds only static methods. The logger is the only field, so calls share no state apart from the
 * platform caches they read.
 */
public class ChangeModelHelper {

	private static final Log LOGGER = LogFactory.getLog(ChangeModelHelper.class);

	/**
	 * @param srcBillEntiyId 源单标识
	 */
	public static DynamicObject getChangeModel4SrcBill(String srcBillEntiyId) {
		// Both filters must match: the model's fxyz_srcbill reference equals the given entity id,
		// and fxyz_enable holds the enabled value. loadFromCache returns the matching models keyed
		// by primary key.
		QFilter srcFilter = new QFilter("fxyz_srcbill", "=", srcBillEntiyId);
		QFilter enableFilter = new QFilter("fxyz_enable", "=", EnableStatusEnum.ENABLE.getValue());
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(
				"fxyz_changemodel", new QFilter[] { srcFilter, enableFilter });
		// When more than one enabled model matches the same source entity, the first value in the
		// map's iteration order is returned. If the map is reported as null, no model is
		// configured and the result is null.
		if (!CommonUtils.isNull(map)) {
			ArrayList<DynamicObject> list = new ArrayList<>(map.values());
			DynamicObject changeModel = list.get(0);
			return changeModel;
		}
		return null;
	}

	/*
	 * 获取目标单对应的已启用变更模型
	 */
	public static DynamicObject getChangeModel4XBill(String xBillEntiyId) {
		// Same lookup as getChangeModel4SrcBill but keyed by the model's fxyz_xbill reference.
		// getMappingColFromXBillDT and both getValidConditionList overloads depend on it.
		QFilter xFilter = new QFilter("fxyz_xbill", "=", xBillEntiyId);
		QFilter enableFilter = new QFilter("fxyz_enable", "=", EnableStatusEnum.ENABLE.getValue());
		Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache(
				"fxyz_changemodel", new QFilter[] { xFilter, enableFilter });
		if (!CommonUtils.isNull(map)) {
			ArrayList<DynamicObject> list = new ArrayList<>(map.values());
			DynamicObject changeModel = list.get(0);
			return changeModel;
		}
		return null;
	}

	/**
	 * @param srcBillEntiy 源单实体名称
	 * @param srcBillId    源单主键
	 * @return 目标变更单
	 */
	public static DynamicObject generateXBilll(String srcBillEntiy, long srcBillId) {

		// 第一步：查询变更模型实体和源单来源单据实体分录源数据标识并对应存入map
		long beginquerycmtime = System.currentTimeMillis();
		// Each step is timed with System.currentTimeMillis and logged at info level. The timing
		// lines do not affect the result.
		LOGGER.info("BizChangePerformance----generateXBilll:1.QueryChangeModel Begin: " + new Date(beginquerycmtime));
		// Returns null before anything else is loaded when no enabled model exists for this source
		// entity, so the batch overload can skip the bill.
		DynamicObject changeModel = getChangeModel4SrcBill(srcBillEntiy);
		if (changeModel == null) {
			return null;
		}
		// entryAndOp is keyed by target entry entity name. Each value names the entry's
		// change-type field (changetype) and source-row-id field (srcid). Mapping rows for entries
		// missing from this map are skipped in step 3 and listed in the log.
		Map<String, Map<String, String>> entryAndOp = getXBillEntryAndOp(changeModel);
		long endquerycmtime = System.currentTimeMillis();
		LOGGER.info("BizChangePerformance----generateXBilll:1.QueryChangeModelAndSrcEntryInfo Finish: "
				+ new Date(endquerycmtime));
		LOGGER.info("BizChangePerformance----generateXBilll:1.QueryChangeModel UseTime: "
				+ (endquerycmtime - beginquerycmtime) + " ms");

		// 第二步：查询源单据到srcBill变量
		LOGGER.info("BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle Begin: " + new Date(endquerycmtime));
		// The source bill is read fresh by id and entity name, so any in-memory state of a
		// caller's object is not used. A null result ends generation with null.
		DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(srcBillId, srcBillEntiy);
		if (CommonUtils.isNull(srcBill)) {
			return null;
		}

		// 执行变更前插件
		excutePluginMethod(changeModel, "beforeSrcBillChange", srcBill);
		long endqsrctime = System.currentTimeMillis();
		LOGGER.info("BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle Finish: " + new Date(endqsrctime));
		LOGGER.info("BizChangePerformance----generateXBilll:2.QuerySrcBillLoadSingle UseTime: "
				+ (endqsrctime - endquerycmtime) + " ms");

		// 第三步：根据变更模型中的实体对应关系，生成目标变更单
		String xbilldtstr = "";
		// The target entity comes from the model's fxyz_xbill reference, whose primary key is cast
		// to String and used as the entity number. A model without this reference yields null.
		if (changeModel.getDynamicObject("fxyz_xbill") != null
				&& changeModel.getDynamicObject("fxyz_xbill").getPkValue() != null) {
			xbilldtstr = (String) changeModel.getDynamicObject("fxyz_xbill").getPkValue(); // 目标实体代号
		} else {
			return null;
		}
		// Both child lists are flattened depth first, each entry followed by its own sub-entries.
		// This lets getChildEntitiesByAlias match an entry or a sub-entry by display name.
		MainEntityType xBillDt = MetadataServiceHelper.getDataEntityType(xbilldtstr);
		List<EntityType> xBillentryEntitys = getChildEntities(xBillDt); // 目标实体的所有子实体集合
		IDataEntityType srcBillET = srcBill.getDataEntityType(); // 源单实体
		List<EntityType> srcBillentryEntitys = getChildEntities(srcBillET);

		// xBill is a new object of the target type. Nothing in this method saves it.
		DynamicObject xBill = new DynamicObject(xBillDt);
		DynamicObjectCollection mapplingEntitys = changeModel
				.getDynamicObjectCollection("fxyz_mappingentity");
		// 通过映射关系填充单据头
		long begingenXbillTime = System.currentTimeMillis();
		LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry Begin: "
				+ new Date(begingenXbillTime));

		// Gathers target entry names that have mapping rows but no entryAndOp configuration. The
		// set is used only for the log line after the loop.
		HashSet<String> notRegistedEntryInfoSet = new HashSet<String>();
		// headTitle is the localized header label. A mapping row whose target field path starts
		// with any language value of it is treated as a header field.
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> mapplingIt = mapplingEntitys.iterator();
		// Each mapping row is handled inside its own try. An exception on one row is logged as a
		// warning and the loop continues with the next row.
		while (mapplingIt.hasNext()) {
			DynamicObject mapplingEntity = mapplingIt.next();
			try {
				String targetFieldName = mapplingEntity.getString("fxyz_targetfieldname");
				String sourceFieldName = mapplingEntity.getString("fxyz_sourcefieldname");

				// Rows without a source field name are skipped. Field names are display paths
				// split on dots, such as "Alias.Field". Only rows whose target and source paths
				// both have two parts reach the entry branches.
				if (!CommonUtils.isNull(sourceFieldName)) {
					String[] targetItems = targetFieldName.split("\\.");
					String[] sourceItems = sourceFieldName.split("\\.");

					// Header rows copy the source value straight across by field key, whatever the
					// path length; continue skips the entry logic.
					if (headTitle != null && headTitle.containsValue(targetItems[0])) {
						// 单据头
						xBill.set(mapplingEntity.getString("fxyz_targetfield"),
								srcBill.get(mapplingEntity.getString("fxyz_sourcefield")));
						continue;
					} else if (targetItems.length == 2 && sourceItems.length == 2
							&& (headTitle == null || !headTitle.containsValue(targetItems[0]))) {
						// 单据体
						EntityType xBillEntryType = getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
						EntityType srcEntryType = getChildEntitiesByAlias(srcBillentryEntitys, sourceItems[0]);
						if (xBillEntryType == null || srcEntryType == null) {
							continue;
						}
						String entryTypeName = xBillEntryType.getName();
						// An entry with no configuration cannot get its change-type and source-id
						// fields, so it is recorded and its row is skipped.
						if (entryAndOp.get(entryTypeName) == null) {
							notRegistedEntryInfoSet.add(entryTypeName);
							continue;
						}
						String entryChangeType = entryAndOp.get(xBillEntryType.getName()).get("changetype");
						String entrySrcId = entryAndOp.get(xBillEntryType.getName()).get("srcid");

						// EntryType
						if (xBillEntryType.getClass() == EntryType.class) {
							DynamicObjectCollection xBillEntrys = xBill.getDynamicObjectCollection(xBillEntryType.getName());
							DynamicObjectCollection srcBillEntrys = srcBill.getDynamicObjectCollection(srcEntryType.getName());
							if (entryAndOp.get(xBillEntryType.getName()) != null) {
								// Target rows are created only while the target entry is empty.
								// The first mapping row for an entry therefore creates one target
								// row per source row, and later rows for the same entry reuse
								// them. Each new row gets the source row's primary key in the
								// srcid field and UPDATE as its change type.
								if (srcBillEntrys.size() > 0 && xBillEntrys.size() == 0) {
									for (int i = 0; i < srcBillEntrys.size(); i++) {
										// 目标单新增行
										DynamicObject xBillEntry = xBillEntrys.addNew();
										try {
											// 设置源单分录id和异动类型
											xBillEntry.set(entrySrcId, srcBillEntrys.get(i).getPkValue());
											xBillEntry.set(entryChangeType, ChangeTypeEnum.UPDATE.getValue());
										} catch (KDException ex) {
											LOGGER.warn(ex);
										}
									}
								}
								// Rows are paired by index, so target row i takes the value of
								// source row i. Example: with 3 source rows, the first mapping row
								// for the entry creates 3 target rows and fills one field; a
								// second mapping row fills another field on the same 3 rows.
								for (int i = 0; i < srcBillEntrys.size(); i++) {
									DynamicObject srcBillEntry = srcBillEntrys.get(i);
									DynamicObject xBillEntry = xBillEntrys.get(i);
									try {
										// Keeps the change type and source id written when the row
										// was created, even if the model maps a field onto one of
										// these keys.
										if (mapplingEntity.getString("fxyz_targetfield").equals(entryChangeType)
												|| mapplingEntity.getString("fxyz_targetfield").equals(entrySrcId)) {
											// 异动类型、异动源分录标识不走映射
										} else {
											xBillEntry.set(mapplingEntity.getString("fxyz_targetfield"),
													srcBillEntry.get(mapplingEntity.getString("fxyz_sourcefield")));
										}
									} catch (Exception ex) {
										LOGGER.warn(ex);
									}
								}
							}
						} else if (xBillEntryType.getClass() == SubEntryType.class) {
							// SubEntryType
							DynamicObjectCollection xBillEntrys = xBill
									.getDynamicObjectCollection(((EntryType) xBillEntryType.getParent()).getName());
							// The target and the source parent collections are each looked up by
							// their own parent entry's name. Parent rows are
							// paired by index and must already exist on the target. They are
							// created by a mapping row for the parent entry, so such a row has to
							// come earlier in fxyz_mappingentity; otherwise get(i) throws, the
							// outer catch logs it and this mapping row is skipped.
							DynamicObjectCollection srcBillEntrys = srcBill
									.getDynamicObjectCollection(((EntryType) srcEntryType.getParent()).getName());
							// For parent row i, the sub-entry collection of source row i is copied
							// into the sub-entry collection of target row i.
							for (int i = 0; i < srcBillEntrys.size(); i++) {
								DynamicObject srcBillEntry = srcBillEntrys.get(i);
								DynamicObject xBillEntry = xBillEntrys.get(i);
								DynamicObjectCollection subSrcBillEntrys = srcBillEntry
										.getDynamicObjectCollection(srcEntryType.getName());
								DynamicObjectCollection subXBillEntrys = xBillEntry
										.getDynamicObjectCollection(xBillEntryType.getName());

								// The create-once rule applies per parent row: sub rows are added
								// only while that target parent row's sub-entry is empty. They
								// also copy seq from the source sub row, so the order matches the
								// source.
								if (subSrcBillEntrys.size() > 0 && subXBillEntrys.size() == 0) {
									for (int j = 0; j < subSrcBillEntrys.size(); j++) {
										// 目标单新增行
										DynamicObject subXBillEntry = subXBillEntrys.addNew();
										try {
											subXBillEntry.set("seq", subSrcBillEntrys.get(j).get("seq"));
											subXBillEntry.set(entrySrcId, subSrcBillEntrys.get(j).getPkValue());
											subXBillEntry.set(entryChangeType, ChangeTypeEnum.UPDATE.getValue());
										} catch (Exception ex) {
											LOGGER.warn(ex);
										}
									}
								}
								// Sub rows are paired by index j within the same parent row, in
								// the same way as entry rows.
								for (int j = 0; j < subSrcBillEntrys.size(); j++) {
									DynamicObject subSrcBillEntry = subSrcBillEntrys.get(j);
									DynamicObject subXBillEntry = subXBillEntrys.get(j);
									try {
										// As in the entry branch, a mapping row aimed at the
										// change-type or source-id field leaves the values written
										// at creation.
										if (mapplingEntity.getString("fxyz_targetfield").equals(entryChangeType) ||
											mapplingEntity.getString("fxyz_targetfield").equals(entrySrcId)) {
											// 异动类型和异动源分录标识不进行赋值
										} else {
											subXBillEntry.set(mapplingEntity.getString("fxyz_targetfield"),
													subSrcBillEntry.get(mapplingEntity.getString("fxyz_sourcefield")));
										}
									} catch (Exception ex) {
										LOGGER.warn(ex);
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Catches failures anywhere in the row, such as a missing parent row on the
				// target. The row is dropped with a warning and its partial writes stay on xBill.
				LOGGER.warn(ex);
			}
		}
		long finishGenXbillTime = System.currentTimeMillis();
		// Unregistered entries are reported once, after all mapping rows are processed.
		LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry, These Entrys are not registed: "
				+ notRegistedEntryInfoSet);
		LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry, Please check plugin!");
		LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry Finish: "
				+ new Date(finishGenXbillTime));
		LOGGER.info("BizChangePerformance----generateXBill:3.xbillSetValueByMapEntry UseTime: "
				+ (finishGenXbillTime - begingenXbillTime) + " ms");

		long xproBeginTime = System.currentTimeMillis();
		LOGGER.info("BizChangePerformance----generateXBill:4.xbillSetValueXPro Begin： " + new Date(xproBeginTime));

		// The source bill's fxyz_billtype id is looked up in the model's bill-type table. A result
		// of 0 (no source type, or no matching row) falls back to the default type for the target
		// entity from BillTypeHelper. Example: source type 1001 with a row mapping it to 2002 sets
		// 2002; a source type with no row gives 0 and the fallback.
		DynamicObject srcBillType = srcBill.getDynamicObject("fxyz_billtype");
		Long xBillTypeId = getXBillTypeIDFromChangeModel(changeModel,
				(srcBillType != null ? (Long) srcBillType.getPkValue() : 0L));
		if (xBillTypeId <= 0L) {
			xBill.set("fxyz_billtype",
					BillTypeHelper.getBillTypeByEntity(xBill.getDataEntityType().getName()));
		} else {
			xBill.set("fxyz_billtype", xBillTypeId);
		}

		// 根据变更模型是否不更新版本的参数决定单据编号
		if (changeModel.getBoolean("fxyz_isnotupdateversion")) {
			xBill.set("billno", srcBill.get("billno") + "_BG");
		} else {
			xBill.set("billno", srcBill.get("billno") + "_" + srcBill.get("fxyz_version"));
		}

		// 公共字段
		xBill.set("fxyz_changecontract", true);
		xBill.set("fxyz_changebillno", srcBill.get("billno"));
		xBill.set("billstatus", StatusEnum.SAVE.getValue());
		xBill.set("fxyz_changebizdate", new Date(System.currentTimeMillis()));
		xBill.set("fxyz_sourcebillid", srcBill.getPkValue());
		xBill.set("fxyz_sourcebillentity", srcBill.getDataEntityType().getName());
		// 业务校验状态 业务校验人 业务校验日期 变更注销状态 变更状态
		xBill.set("fxyz_validstatus", BizValidStatusEnum.UNVALID.getValue());
		xBill.set("fxyz_valider", null);
		xBill.set("fxyz_validdate", null);
		xBill.set("fxyz_changecancelstatus", BizCancelStatusEnum.UNCANCEL.getValue());
		xBill.set("fxyz_changestatus", BizChangeStatusEnum.UNCHANGE.getValue());

		// Creator and modifier are both the current user from the bos_user cache. Each timestamp
		// reads the clock separately, so the values can differ by a few milliseconds.
		DynamicObject currentUser = BusinessDataServiceHelper.loadSingleFromCache(UserServiceHelper.getCurrentUserId(),
				"bos_user");
		xBill.set("creator", currentUser);
		xBill.set("createtime", new Date(System.currentTimeMillis()));
		xBill.set("modifier", currentUser);
		xBill.set("modifytime", new Date(System.currentTimeMillis()));
		// This hook runs after the target bill is filled and receives it.
		excutePluginMethod(changeModel, "afterSrcBillChange", xBill);
		long xproFinishTime = System.currentTimeMillis();
		LOGGER.info("BizChangePerformance----generateXBill:4.xbillSetValueByXPro Finish: "
				+ new Date(xproFinishTime));
		LOGGER.info(
				"BizChangePerformance----generateXBill:4.xbillSetValueByXPro UseTime: " + (xproFinishTime - xproBeginTime) + " ms");
		// Returns the filled bill unsaved; saving it is left to the caller.
		return xBill;
	}

	/**
	 * @return 目标变更单
	 */
	public static DynamicObject[] generateXBilll(DynamicObject[] srcBills) {

		// Generates one xbill per source bill from its entity name and id, and drops bills for
		// which generation returns null. Returns null instead of an empty array when none succeed.
		ArrayList<DynamicObject> xBills = new ArrayList<>();

		for (DynamicObject srcBill : srcBills) {
			// Only the entity name and primary key of each passed bill are used; generateXBilll
			// reloads the bill by id.
			DynamicObject xBill = generateXBilll(srcBill.getDataEntityType().getName(), (Long) srcBill.getPkValue());
			if (!CommonUtils.isNull(xBill)) {
				xBills.add(xBill);
			}
		}
		if (xBills.size() == 0) {
			return null;
		}
		return xBills.toArray(new DynamicObject[xBills.size()]);
	}

	/**
	 * Returns the names of the non-entry properties of the entry named entryName. The name is
	 * searched at two levels: as a top-level entry of dt, or as a sub-entry inside any top-level
	 * entry. Nested entry properties are left out, and an unknown name gives an empty array. The
	 * cast requires dt's property collection to be a DynamicPropertyCollection.
	 */
	public static String[] getProperty4Entry(IDataEntityType dt, String entryName) {
		DynamicPropertyCollection dynPropColl = (DynamicPropertyCollection) dt.getProperties();
		Iterator<IDataEntityProperty> it = dynPropColl.iterator();
		ArrayList<String> arPropName = new ArrayList<String>();
		while (it.hasNext()) {
			IDataEntityProperty dataEntityProp = it.next();
			// Top-level match: the entry's own scalar properties are collected.
			if (dataEntityProp instanceof EntryProp && dataEntityProp.getName().equals(entryName)) {
				// 是否本分录
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					if (!(dataEntityPropEntry instanceof EntryProp)) {
						arPropName.add(dataEntityPropEntry.getName());
					}
				}
			} else if (dataEntityProp instanceof EntryProp) {
				// 判断子分录
				DataEntityPropertyCollection entry = ((EntryProp) dataEntityProp).getDynamicCollectionItemPropertyType()
						.getProperties();
				Iterator<IDataEntityProperty> itEntry = entry.iterator();
				while (itEntry.hasNext()) {
					IDataEntityProperty dataEntityPropEntry = itEntry.next();
					if ((dataEntityPropEntry instanceof EntryProp)
							&& dataEntityPropEntry.getName().equals(entryName)) {
						DataEntityPropertyCollection subEntry = ((EntryProp) dataEntityPropEntry)
								.getDynamicCollectionItemPropertyType().getProperties();
						Iterator<IDataEntityProperty> itSubEntry = subEntry.iterator();
						while (itSubEntry.hasNext()) {
							IDataEntityProperty dataEntityPropSubEntry = itSubEntry.next();
							if (!(dataEntityPropSubEntry instanceof EntryProp)) {
								arPropName.add(dataEntityPropSubEntry.getName());
							}
						}
					}
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/**
	 * 获取xbill对应的变更模型中允许写入日志的属性
	 * 
	 * @param xbillDt
	 * @return
	 */
	public static String[] getCanLogProperty(IDataEntityType xbillDt) {

		// Header fields only. A row contributes its target field key when its target path starts
		// with the header label and fxyz_canlog is true. Returns null when the xbill has no
		// enabled model or no mapping rows, but an empty array when rows exist and none qualify.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();

		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canLog = mappingEntity.getBoolean("fxyz_canlog");

			// Only the first path segment is compared with the header label, so entry rows fall
			// through without being added.
			String[] targetItems = targetFieldname.split("\\.");
			if (headTitle != null && headTitle.containsValue(targetItems[0])) {
				// 单据头（第一部分）
				if (canLog) {
					arPropName.add(targetField);
				}
			}
		}
		return arPropName.toArray(new String[0]);

	}

	/**
	 * 获取xbill对应的变更模型中允许回写源单的属性
	 * 
	 * @param xbillDt
	 * @return
	 */
	public static String[] getCanWritebackProperty(IDataEntityType xbillDt) {

		// Same header-only pattern as getCanLogProperty, filtered on fxyz_canwriteback. The local
		// named canLog holds the writeback flag here.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();

		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canLog = mappingEntity.getBoolean("fxyz_canwriteback");

			String[] targetItems = targetFieldname.split("\\.");

			if (headTitle != null && headTitle.containsValue(targetItems[0])) {
				// 单据头（第一部分）
				if (canLog) {
					arPropName.add(targetField);
				}
			}
		}
		return arPropName.toArray(new String[0]);

	}

	/**
	 * 获取xbill对应的变更模型中允许启用的属性
	 * 
	 * @param xbillDt
	 * @return
	 */
	public static String[] getEnableProperty(IDataEntityType xbillDt) {

		// Header rows with fxyz_canenable true. Same null and empty rules as the other header
		// getters.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();

		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canEnable = mappingEntity.getBoolean("fxyz_canenable");

			String[] targetItems = targetFieldname.split("\\.");

			if (headTitle != null && headTitle.containsValue(targetItems[0])) {
				if (canEnable) {
					arPropName.add(targetField);
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/**
	 * 获取xbill中对应变更模型中不可以更改的属性
	 * 
	 * @param xbillDt
	 * @return
	 */
	public static String[] getUnEnableProperty(IDataEntityType xbillDt) {
		// Counterpart of getEnableProperty: header rows with fxyz_canenable false. Together the
		// two methods split all header mapping rows between them.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xbillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}
		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();
		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canEnable = mappingEntity.getBoolean("fxyz_canenable");

			String[] targetItems = targetFieldname.split("\\.");

			if (headTitle != null && headTitle.containsValue(targetItems[0])) {
				if (!canEnable) {
					arPropName.add(targetField);
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/**
	 * 获取分录对应的变更模型中允许写入日志的属性
	 * 
	 * @param xBillDt
	 * @param entryEntity entityType名称
	 * @return
	 */
	public static String[] getCanLogProperty(IDataEntityType xBillDt, String entryEntity) {

		// Entry variant. A row counts when its target alias resolves to a child entity of xBillDt
		// whose name equals entryEntity ignoring case, its path has two parts, and the first part
		// is not the header label. Its fxyz_canlog flag must also be true.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();
		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canLog = mappingEntity.getBoolean("fxyz_canlog");
			String[] targetItems = targetFieldname.split("\\.");

			// 定位目标分录
			List<EntityType> xBillentryEntitys = getChildEntities(xBillDt);
			EntityType xBillEntryType = getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);
			// 非单据头
			if ((xBillEntryType != null) && (targetItems.length == 2)
					&& ((headTitle == null) || (!headTitle.containsValue(targetItems[0])))) {
				// entryEntity must be non-null because equalsIgnoreCase is called on it. The match
				// is by internal entity name, while the target path is matched by display alias.
				if (entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
					if (canLog) {
						arPropName.add(targetField);
					}
				}
			}
		}

		return arPropName.toArray(new String[0]);

	}

	/**
	 * 获取分录对应的变更模型中允许回写源单的属性
	 * 
	 * @param xBillDt
	 * @param entryEntity entityType名称
	 * @return
	 */
	public static String[] getCanWritebackProperty(IDataEntityType xBillDt, String entryEntity) {

		// Entry variant filtered on fxyz_canwriteback. The entry is matched in the same way as in
		// getCanLogProperty(xBillDt, entryEntity).
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();
		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canLog = mappingEntity.getBoolean("fxyz_canwriteback");
			String[] targetItems = targetFieldname.split("\\.");

			// 定位目标分录
			List<EntityType> xBillentryEntitys = getChildEntities(xBillDt);
			EntityType xBillEntryType = getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);

			if ((xBillEntryType != null) && (targetItems.length == 2)
					&& ((headTitle == null) || (!headTitle.containsValue(targetItems[0])))) {
				if (entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
					if (canLog) {
						arPropName.add(targetField);
					}
				}
			}
		}

		return arPropName.toArray(new String[0]);

	}

	/**
	 * 获取分录对应的变更模型中允许启用的属性
	 * 
	 * @param xBillDt
	 * @param entryEntity entityType名称
	 * @return
	 */
	public static String[] getEnableProperty(IDataEntityType xBillDt, String entryEntity) {

		// Entry variant listing fields with fxyz_canenable true.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();
		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canEnable = mappingEntity.getBoolean("fxyz_canenable");
			String[] targetItems = targetFieldname.split("\\.");
			// 定位目标分录
			List<EntityType> xBillentryEntitys = getChildEntities(xBillDt);
			EntityType xBillEntryType = getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);

			if ((xBillEntryType != null) && (targetItems.length == 2)
					&& ((headTitle == null) || (!headTitle.containsValue(targetItems[0])))) {
				if (entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
					if (canEnable) {
						arPropName.add(targetField);
					}
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/**
	 * 获取分录对应的变更模型中不可以启用的属性
	 * 
	 * @param xBillDt
	 * @param entryEntity entityType名称
	 * @return
	 */
	public static String[] getUnEnableProperty(IDataEntityType xBillDt, String entryEntity) {

		// Entry variant listing fields with fxyz_canenable false, the counterpart of
		// getEnableProperty(xBillDt, entryEntity) for the same entry.
		DynamicObjectCollection mappingEntitys = getMappingColFromXBillDT(xBillDt);
		if ((mappingEntitys == null) || (mappingEntitys.size() < 1)) {
			return null;
		}

		ArrayList<String> arPropName = new ArrayList<String>();
		LocaleString headTitle = ResManager.getLocaleString("单据头", "ChangeModelHelper_0",
				"lbht-change-changemodel");
		Iterator<DynamicObject> it = mappingEntitys.iterator();
		while (it.hasNext()) {
			DynamicObject mappingEntity = it.next();
			String targetField = mappingEntity.getString("fxyz_targetfield");
			String targetFieldname = mappingEntity.getString("fxyz_targetfieldname");
			boolean canEnable = mappingEntity.getBoolean("fxyz_canenable");
			String[] targetItems = targetFieldname.split("\\.");

			List<EntityType> xBillentryEntitys = getChildEntities(xBillDt);
			EntityType xBillEntryType = getChildEntitiesByAlias(xBillentryEntitys, targetItems[0]);

			if ((xBillEntryType != null) && (targetItems.length == 2)
					&& ((headTitle == null) || (!headTitle.containsValue(targetItems[0])))) {
				if (entryEntity.equalsIgnoreCase(xBillEntryType.getName())) {
					if (!canEnable) {
						arPropName.add(targetField);
					}
				}
			}
		}
		return arPropName.toArray(new String[0]);
	}

	/*
	 * 获得所有子实体
	 */
	public static List<EntityType> getChildEntities(IDataEntityType entityType) {
		// Walks the entity depth first and pre-order, so each child entity is followed directly by
		// its own descendants. Example: entries E1 (containing sub-entry S1) and E2 give [E1, S1,
		// E2]. Only collection properties whose item type is an EntityType are followed.
		ArrayList<EntityType> childEntities = new ArrayList<EntityType>();
		Iterator<IDataEntityProperty> it = entityType.getProperties().iterator();

		while (it.hasNext()) {
			IDataEntityProperty property = it.next();
			if (property instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty) property;
				if (collProp.getItemType() instanceof EntityType) {
					EntityType childEntity = (EntityType) collProp.getItemType();
					childEntities.add(childEntity);
					childEntities.addAll(getChildEntities(childEntity));
				}
			}
		}
		return childEntities;
	}

	/*
	 * 根据实体的展示名称获得子实体
	 */
	public static EntityType getChildEntitiesByAlias(List<EntityType> childEntities, String alias) {

		// Returns the first entity in list order whose display name has alias among any of its
		// language values. Because the list is parent-first, a parent entry wins over a sub-entry
		// with the same name. A null alias or no match gives null.
		Iterator<EntityType> it = childEntities.iterator();

		while (it.hasNext()) {
			EntityType childEntity = it.next();
			LocaleString childEntityDisName = childEntity.getDisplayName();
			if (alias != null && childEntityDisName != null && childEntityDisName.containsValue(alias)) {
				return childEntity;
			}
		}
		return null;
	}

	/**
	 * 获得变更服务实现类
	 * 
	 */
	public static String[] getChangeService(DynamicObject changeModel) {
		String[] changeServiceArray;
		// Returns the class names of plugins with fxyz_pluginenable set and a non-empty class
		// name, in collection order. Gives null, never an empty array, when the model or
		// collection is missing or nothing qualifies.
		if (CommonUtils.isNull(changeModel)) {
			return null;
		}
		DynamicObjectCollection plugins = changeModel.getDynamicObjectCollection("fxyz_pluginentity");
		if (CommonUtils.isNull(plugins)) {
			return null;
		}
		ArrayList<String> res = new ArrayList<String>();

		Iterator<DynamicObject> it = plugins.iterator();
		while (it.hasNext()) {
			DynamicObject plugin = it.next();
			boolean pluginenable = plugin.getBoolean("fxyz_pluginenable");
			String classname = plugin.getString("fxyz_classname");
			if (pluginenable && (!CommonUtils.isNull(classname))) {
				res.add(classname);
			}
		}
		if (res.size() != 0) {
			changeServiceArray = res.toArray(new String[res.size()]);
		} else {
			changeServiceArray = null;
		}
		return changeServiceArray;
	}

	/**
	 * 获取xbill对应的变更模型中所有允许回写的属性(含可回写属性和可启用属性)
	 * 
	 * @param xbillDt 变更单实体
	 * @return 可回写属性
	 */
	public static String[] getAllWritebackProperty(IDataEntityType xbillDt) {
		String[] enablePropertys = getEnableProperty(xbillDt);
		String[] canwritebackPropertys = getCanWritebackProperty(xbillDt);
		ArrayList<String> allwritebackPropertys = new ArrayList<String>();
		if (enablePropertys != null && enablePropertys.length > 0) {
			Collections.addAll(allwritebackPropertys, enablePropertys);
		}
		if (canwritebackPropertys != null && canwritebackPropertys.length > 0) {
			Collections.addAll(allwritebackPropertys, canwritebackPropertys);
		}
		// Enable fields come first, then writeback fields, so a field flagged for both appears
		// twice. Returns null when both lists are empty or null.
		return (allwritebackPropertys != null && allwritebackPropertys.size() > 0) ? allwritebackPropertys
				.toArray(new String[0]) : null;
	}

	/**
	 * 获取分录对应的变更模型中所有允许回写的属性（含可回写属性和可启用属性）
	 * 
	 * @param xBillDt 变更单实体
	 * @param entryEntity entityType名称
	 * @return 返回可回写的属性
	 */
	public static String[] getAllWritebackProperty(IDataEntityType xBillDt, String entryEntity) {
		String[] enablePropertys = getEnableProperty(xBillDt, entryEntity);
		String[] canwritebackPropertys = getCanWritebackProperty(xBillDt, entryEntity);
		ArrayList<String> allwritebackPropertys = new ArrayList<String>();
		if (enablePropertys != null && enablePropertys.length > 0) {
			Collections.addAll(allwritebackPropertys, enablePropertys);
		}
		if (canwritebackPropertys != null && canwritebackPropertys.length > 0) {
			Collections.addAll(allwritebackPropertys, canwritebackPropertys);
		}
		// Same merge as the header overload, applied to one entry's fields.
		return (allwritebackPropertys != null && allwritebackPropertys.size() > 0) ? allwritebackPropertys
				.toArray(new String[0]) : null;
	}

	/**
	 * @param changeModel 变更模型
	 * @return key:目标单分录实体名称 value:分录配置 (entity 分录实体名称<br/>
	 *         entry_toolbar 分录工具栏<br/>
	 *         btn_add / btn_delete / btn_modify 增行、删行、修改按钮<br/>
	 *         changetype 异动类型字段<br/>
	 *         srcid 源单分录标识字段)
	 */
	public static Map<String, Map<String, String>> getXBillEntryAndOp(DynamicObject changeModel) {
		// Each configured plugin is created with its no-arg constructor, and its public no-arg
		// getXBillEntryAndOp is invoked. Returned maps are merged in plugin order, so a later
		// plugin replaces an earlier one's configuration for the same entry key. A failing plugin
		// prints a stack trace and is skipped. The built-in defaults apply only when no plugin is
		// configured, not when plugins return nothing.
		HashMap<String, Map<String, String>> result = new HashMap<>();
		// 如果配置了服务
		String[] plugins = getChangeService(changeModel);
		if (plugins != null && plugins.length != 0) {
			for (String plugin : plugins) {
				try {
					Class<?> clazz = Class.forName(plugin);
					Method m = clazz.getMethod("getXBillEntryAndOp");
					Object r = m.invoke(clazz.newInstance());
					if (r != null && r instanceof Map) {
						result.putAll((Map<String, Map<String, String>>) r);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// 未配置服务时使用默认分录配置
			HashMap<String, String> value = new HashMap<>();
			// Default configuration for the billentry entry. The changetype and srcid values are
			// what generateXBilll writes on new rows; the toolbar and button keys are not read in
			// this class.
			value.put("entity", "billentry");
			value.put("entry_toolbar", "tbmainentry");
			value.put("btn_add", "addrow");
			value.put("btn_delete", "deleterow");
			value.put("btn_modify", "modifyrow");
			value.put("changetype", "billentrychangetype");
			value.put("srcid", "billentrysrcid");
			result.put(value.get("entity"), value);
			// 付款模板分录配置
			HashMap<String, String> payvalue = new HashMap<>();
			// Second default entry. It carries only the entity, changetype and srcid keys.
			payvalue.put("entity", "fxyz_thetemplatentry");
			payvalue.put("changetype", "fxyz_billentrychangetype");
			payvalue.put("srcid", "fxyz_thetemplatsrcid");
			result.put(payvalue.get("entity"), payvalue);
		}
		return result;
	}

	// 通过反射执行变更模型上已启用插件的指定方法
	public static void excutePluginMethod(DynamicObject changeModel, String methodName, DynamicObject srcBill) {
		// 如果配置了服务
		String[] plugins = getChangeService(changeModel);
		// Each enabled plugin is created fresh for every call and runs in configuration order.
		// methodName must be a public method taking one DynamicObject. A plugin without it throws
		// NoSuchMethodException, which is printed and skipped, so each hook is optional per
		// plugin.
		if (plugins == null || plugins.length == 0) {
			return;
		}
		for (String plugin : plugins) {
			try {
				Class<?> clazz = Class.forName(plugin);
				Method m = clazz.getMethod(methodName, DynamicObject.class);
				m.invoke(clazz.newInstance(), srcBill);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static Long getXBillTypeIDFromChangeModel(DynamicObject changeModelDO, Long srcBillTypeID) {
		// Returns the xbill type of the first row in fxyz_billtypeentity whose source type id
		// equals srcBillTypeID and that has a target type set. Returns 0 when the model is null,
		// the id is null or not positive, or no row matches.
		Long targetXBillTypeID = Long.valueOf(0L);
		if ((changeModelDO != null) && (srcBillTypeID != null) && (srcBillTypeID.longValue() > 0L)) {
			DynamicObjectCollection billTypeEntryCol = changeModelDO
					.getDynamicObjectCollection("fxyz_billtypeentity");
			if ((billTypeEntryCol != null) && (billTypeEntryCol.size() > 0)) {
				Iterator<DynamicObject> it = billTypeEntryCol.iterator();
				while (it.hasNext()) {
					DynamicObject billTypeEntryDO = it.next();
					if (billTypeEntryDO.getDynamicObject("fxyz_srcbilltype") != null) {
						Long entrySrcBillTypeID = (Long) billTypeEntryDO
								.getDynamicObject("fxyz_srcbilltype").getPkValue();
						if ((srcBillTypeID.longValue() == entrySrcBillTypeID.longValue())
								&& (billTypeEntryDO.getDynamicObject("fxyz_xbilltype") != null)) {
							targetXBillTypeID = (Long) billTypeEntryDO
									.getDynamicObject("fxyz_xbilltype").getPkValue();
							break;
						}
					}
				}
			}
		}
		return targetXBillTypeID;
	}

	/**
	 * @param runcondition json字符串
	 * @return 源单Filter
	 */
	public static FilterBuilder convertStringToQFilter(String runcondition, String srcType) {
		// Parses the JSON into a FilterCondition and creates its metadata. It then builds the
		// filter against the srcType entity and returns the builder. Null or empty JSON returns
		// null.
		if (StringUtils.isNotEmpty(runcondition)) {
			FilterCondition condition = SerializationUtils.fromJsonString(runcondition,
					FilterCondition.class);
			condition.createMetaData();
			FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(srcType), condition);
			fb.buildFilter();
			return fb;
		} else {
			return null;
		}
	}

	/**
	 * The result maps the model id to a two-element list [FilterBuilder, description in the
	 * current language], or to null when the model has no area condition. The whole result is null
	 * when the model cannot be loaded.
	 */
	public static Map<Long, List<Object>> getAreaConditionArray(Long changeModel, String srcType) {
		DynamicObject changemodel = BusinessDataServiceHelper.loadSingleFromCache(changeModel,
				"fxyz_changemodel");
		String runcondition = "";
		String runconditionDesc = "";
		HashMap<Long, List<Object>> areaFilterMap = new HashMap<>();
		if (changemodel != null) {
			runcondition = changemodel.getString("fxyz_areaconditionjson_tag");
			// The description item is picked by the current Lang; the localized field is read
			// without a null check.
			runconditionDesc = changemodel.getLocaleString("fxyz_mul_areaconditiondesc").getItem(Lang.get().toString());
			FilterBuilder fb = convertStringToQFilter(runcondition, srcType);
			ArrayList<Object> filterlist = new ArrayList<>(2);
			if (fb != null) {
				filterlist.add(fb);
				filterlist.add(runconditionDesc);
				areaFilterMap.put(changeModel, filterlist);
			} else {
				areaFilterMap.put(changeModel, null);
			}
			return areaFilterMap;
		}
		return null;
	}

	/**
	 * @param validconditionjson 校验条件json字符串
	 * @return 校验规则
	 */
	@SuppressWarnings("unchecked")
	public static ConditionValidation convertStringToValidate(String validconditionjson) {
		// Deserializes the JSON map into a ConditionValidation, with a binder registered for that
		// one type. Full locale values are read, so multi-language text is kept. Null or empty
		// input returns null.
		if (StringUtils.isNotEmpty(validconditionjson)) {
			ArrayList<IDataEntityType> dTypes = new ArrayList<>();
			dTypes.add(DataEntityType.getDataEntityType(ConditionValidation.class));

			ListDcxmlBinder binder = new ListDcxmlBinder(false, dTypes);
			Map<Object, Object> parameter = (Map<Object, Object>) SerializationUtils.fromJsonString(validconditionjson,
					Map.class);

			DcJsonSerializer ds = new DcJsonSerializer(binder);
			ds.setIsLocaleValueFull(true);// 多语言化赋值
			ConditionValidation validation = (ConditionValidation) ds.deserializeFromMap(parameter, null);

			// Fallback: if the serializer left the description null but the map has a non-blank
			// string under fxyz_Description, that string is wrapped as a LocaleString.
			if ((validation.getDescription() == null)
					&& kd.bos.dataentity.utils.StringUtils.isNotBlank(parameter.get("fxyz_Description"))
					&& (parameter.get("fxyz_Description") instanceof String)) {
				validation.setDescription(new LocaleString((String) parameter.get("fxyz_Description")));
			}

			// Same fallback for the message, taken from fxyz_Message.
			if ((validation.getMessage() == null)
					&& kd.bos.dataentity.utils.StringUtils.isNotBlank(parameter.get("fxyz_Message"))
					&& (parameter.get("fxyz_Message") instanceof String)) {
				validation.setMessage(new LocaleString((String) parameter.get("fxyz_Message")));
			}
			return validation;
		}
		return null;
	}

	/**
	 * Collects the enabled rules from every fxyz_validentity row of the xbill's model, and drops
	 * rows whose JSON is empty. Returns null when no enabled model exists, and an empty list when
	 * no rule qualifies.
	 */
	public static List<ConditionValidation> getValidConditionList(String xBillEntiyId) {
		DynamicObject changmodel = getChangeModel4XBill(xBillEntiyId);
		if (changmodel != null) {
			DynamicObjectCollection validcol = changmodel.getDynamicObjectCollection("fxyz_validentity");
			ArrayList<ConditionValidation> vallist = new ArrayList<>();
			Iterator<DynamicObject> it = validcol.iterator();
			while (it.hasNext()) {
				DynamicObject valid = it.next();
				ConditionValidation validation = convertStringToValidate(
						valid.getString("fxyz_validconditionjson_tag"));
				if ((validation != null) && validation.getEnabled()) {
					vallist.add(validation);
				}
			}
			return vallist;
		}
		return null;
	}

	public static List<ConditionValidation> getValidConditionList(String xBillEntiyId, String opkey) {
		DynamicObject changmodel = getChangeModel4XBill(xBillEntiyId);
		if (changmodel != null) {
			String validoptype = changmodel.getString("fxyz_validoptype");
			// Returns null unless fxyz_validoptype is non-empty and contains opkey. The check is a
			// substring test on the stored text. Past it, the list is built the same way as in the
			// one-argument overload.
			if (!StringUtils.isNotEmpty(validoptype) || !validoptype.contains(opkey)) {
				return null;
			}
			DynamicObjectCollection validcol = changmodel.getDynamicObjectCollection("fxyz_validentity");
			ArrayList<ConditionValidation> vallist = new ArrayList<>();
			Iterator<DynamicObject> it = validcol.iterator();
			while (it.hasNext()) {
				DynamicObject valid = it.next();
				ConditionValidation validation = convertStringToValidate(
						valid.getString("fxyz_validconditionjson_tag"));
				if ((validation != null) && validation.getEnabled()) {
					vallist.add(validation);
				}
			}
			return vallist;
		}
		return null;
	}

	/**
	 * Shared by all property getters: finds the enabled model whose fxyz_xbill matches the entity
	 * name and returns its mapping rows. Returns null for a null type or when no model is found.
	 * Each getter call repeats this cached model lookup.
	 */
	private static DynamicObjectCollection getMappingColFromXBillDT(IDataEntityType xBillDt) {
		if (xBillDt == null) {
			return null;
		}
		DynamicObject changeModel = getChangeModel4XBill(xBillDt.getName());
		if (changeModel == null) {
			return null;
		}
		DynamicObjectCollection mappingEntitys = changeModel
				.getDynamicObjectCollection("fxyz_mappingentity");
		return mappingEntitys;
	}
}
