/*
 * When the "bizvalid" operation commits, each change bill's edits are written back into its source
 * bill. Header fields, the version, change status and entry rows are updated, with rows added,
 * cancelled or updated according to each row's change type. The source bill is then saved, its
 * contract ledger record (fxyz_contractparameter) is resynchronised and the change-resume record
 * is flagged valid. onPreparePropertys loads the source reference fields that the later events
 * read. After the transaction, the change bill is marked and its attachments are bound to the
 * source bill and the ledger record.
 */
package lbht.change.operateplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.ConditionValidator;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import lbht.change.common.BizChangeStatusEnum;
import lbht.change.common.BizChangeTypeEnum;
import lbht.change.common.BizValidStatusEnum;
import lbht.change.common.CommonUtils;
import lbht.change.util.ChangeModelHelper;
import lbht.common.util.LBHTAttachmentServiceHelper;

public class XBillBizValidOp extends AbstractOperationServicePlugIn {
	/**
	 * Log entries from this plugin are recorded under the base plugin class name, not under this
	 * class.
	 */
	public static Log logger = LogFactory.getLog(AbstractOperationServicePlugIn.class);
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
		super.onPreparePropertys(preparePropertysEventArgs);
		preparePropertysEventArgs.getFieldKeys().add("fxyz_sourcebillentity");
		preparePropertysEventArgs.getFieldKeys().add("fxyz_sourcebillid");
		preparePropertysEventArgs.getFieldKeys().add("fxyz_xvalidstatus");
		preparePropertysEventArgs.getFieldKeys().add("fxyz_validstatus");
	}
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		//判断是否后台执行操作
		boolean flag = this.getOption().containsVariable("isunaditexecbizvalid");
		if (this.billEntityType==null || flag)return;
		String opkey = (String) this.operateMeta.get("key");//获取操作标识
		// One ConditionValidator is registered for each condition validation the change model
		// defines for this entity and operation key; a null or empty list adds none.
		List<ConditionValidation> vallist = ChangeModelHelper.getValidConditionList(this.billEntityType.getName(), opkey);
		if(vallist!=null && vallist.size()>0) {
			for (int i = 0; i < vallist.size(); i++) {
				ConditionValidator XBillBizValidCV = new ConditionValidator();
				XBillBizValidCV.setValidation(vallist.get(i).createValidate()); //设置校验规则
				e.addValidator(XBillBizValidCV);
			}
		}

	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// Only the bizvalid operation is handled; any other key bound to this plugin returns
		// immediately.
		if(!"bizvalid".equals(e.getOperationKey()))return;
		if(CommonUtils.isNull(e.getDataEntities()))return;
		for(DynamicObject bill : e.getDataEntities()) {
			// The bill is reloaded in full because the operation entity holds only the prepared
			// fields, while write-back needs every header field and entry row.
			bill =BusinessDataServiceHelper.loadSingle(bill.getPkValue(),bill.getDynamicObjectType().getName());
			
			DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bill.getDataEntityType().getName());
			// Bills whose entity has no change model are skipped before the beforeXBillBizValid
			// hook runs, so that hook only sees bills that will be written back.
			if(CommonUtils.isNull(changeModel))continue;
			ChangeModelHelper.excutePluginMethod(changeModel, "beforeXBillBizValid", bill);
			
			String sourcebillentity = bill.getString("fxyz_sourcebillentity");
			Long sourcebillid = bill.getLong("fxyz_sourcebillid");
			// A missing source entity name or id, or a source bill that fails to load, skips this
			// bill without saving anything.
			if(sourcebillid == null || sourcebillentity == null) {
				continue;
			}
			DynamicObject srcBill= BusinessDataServiceHelper.loadSingle(sourcebillid, sourcebillentity);
			if(CommonUtils.isNull(srcBill))continue;
			String [] writebackProps = ChangeModelHelper.getCanWritebackProperty(bill.getDynamicObjectType());
			for(String propName: writebackProps) {
				try {
					Object srcValue = srcBill.get(propName);
					Object billValue = bill.get(propName);
					// Only header properties that CommonUtils.isRealChanged reports as different
					// are copied. An exception on one property is swallowed, so the remaining
					// properties are still written.
					if(CommonUtils.isRealChanged(srcValue, billValue)) {
						srcBill.set(propName, bill.get(propName));
					}
				}catch(Exception ex) {
					//忽略无法回写的属性
				}
			}
			// The version is bumped unless the change model sets fxyz_isnotupdateversion.
			// Everything after the first character is parsed as a number, incremented and floored.
			// For example, "V1.0" becomes "V2.0" and "V2.5" becomes "V3.0". A null or empty
			// version counts as "V1.0" and so yields "V2.0". A non-numeric suffix makes
			// parseDouble throw out of this method.
			if(!changeModel.getBoolean("fxyz_isnotupdateversion")) {
				String version = srcBill.getString("fxyz_version");
                if(version == null || version.length() == 0) {
                    version ="V1.0";
                }
                srcBill.set("fxyz_version",
                "V"+Math.floor((Double.parseDouble(version.substring(1))+1)));
			}
			
			srcBill.set("fxyz_changestatus", BizChangeStatusEnum.CHANGED.getValue());
			// The changer is the current user, loaded as a bos_user object.
			srcBill.set("fxyz_changer", BusinessDataServiceHelper.loadSingle(UserServiceHelper.getCurrentUserId(), "bos_user"));
			srcBill.set("fxyz_changedate", new Date(System.currentTimeMillis()));//合同修改日期
			//将变更单合同文本附件复制到合同单上
			srcBill.set("fxyz_contdocurl",bill.getString("fxyz_contdocurl"));
			srcBill.set("fxyz_contdocname",bill.getString("fxyz_contdocname"));
			// The source bill number is replaced by the change bill's fxyz_changebillno.
			srcBill.set("billno", bill.getString("fxyz_changebillno"));
			srcBill.set("fxyz_changecontract", false);//是否变更合同
			
			//遍历单据体，若变更类型为新增，直接插入，若变更类型为取消，则找到原交易记录并删除，若为变更，则更新相关字段值
			List<EntityType> childEntities = ChangeModelHelper.getChildEntities(bill.getDataEntityType());
			// Writeback property arrays are cached by entity or property name. The same cache is
			// consulted for nested sub-entries, so each name is resolved through ChangeModelHelper
			// once per bill.
			Map<String, String[]> fieldCache = new HashMap<>();
			for(EntityType childType : childEntities) {
				String childName = childType.getName();
				// Gives, for this entry, the names of the fields holding the row's change type
				// ("changetype") and the id of the source row it refers to ("srcid").
				Map<String,String> fieldmap = getXBillEntryAndField(changeModel).get(childName);
				
				//循环体回写属性
				String[] childWriteback = null;
				if(fieldCache.containsKey(childName)) {
					childWriteback = fieldCache.get(childName);
				}else {
					childWriteback = ChangeModelHelper.getCanWritebackProperty(bill.getDynamicObjectType(), childName);
					if(childWriteback != null)fieldCache.put(childName, childWriteback);
				}
				// The cache is filled before this check, but only entities whose class is exactly
				// EntryType are processed here. Deeper sub-entries are handled inside their parent
				// rows below.
				if(childType.getClass()!=EntryType.class)continue;
				
				DynamicObjectCollection changeRecords = bill.getDynamicObjectCollection(childName);
				
				// An entry with no rows, no writeback properties or no field mapping is left
				// untouched on the source bill.
				if(CommonUtils.isNull(changeRecords)|| CommonUtils.isNull(childWriteback) ||CommonUtils.isNull(fieldmap))continue;
				DynamicObjectCollection srcEntries = srcBill.getDynamicObjectCollection(childType.getName());
				Iterator<DynamicObject> recordIter = changeRecords.iterator();
				//便利交易记录
				while(recordIter.hasNext()) {
					DynamicObject billEntry = recordIter.next();
					//若变更类型为更新/变更,只更新对应行的部分字段就行了
					if(BizChangeTypeEnum.UPDATE.getValue().equals(billEntry.get(fieldmap.get("changetype")))) {
						Iterator<DynamicObject> srcIter = srcEntries.iterator();
						while(srcIter.hasNext()) {
							DynamicObject srcEntry = srcIter.next();
							if(srcEntry.getLong("id") == billEntry.getLong(fieldmap.get("srcid"))) {
								for(String propName:childWriteback) {
									//srcEntry.get(propName)原来的值 billEntry.get(propName)改后的值
									srcEntry.set(propName, billEntry.get(propName));
								}
								for(IDataEntityProperty property : billEntry.getDataEntityType().getProperties()) {
									String propName = property.getName();
									//子实体同步
									if(billEntry.get(propName)instanceof DynamicObjectCollection) {
										String[] subWriteback=null;
										if (fieldCache.containsKey(propName)) {
											subWriteback = fieldCache.get(propName);
										} else {
											subWriteback = ChangeModelHelper.getCanWritebackProperty(bill.getDynamicObjectType(), propName);
											if (subWriteback != null)
												fieldCache.put(propName, subWriteback);
										}
										Map<String, String> subFieldmap = getXBillEntryAndField(changeModel).get(propName);
										// 子单据回写属性为null或其中无子字段可以回写，则跳过该子单据
										if (subWriteback == null || subWriteback.length == 0 || subFieldmap == null
												|| subFieldmap.size() == 0) {
											// A sub-entry without writeback properties or without
											// a field mapping is skipped, leaving the source row's
											// sub-entry unchanged.
											continue;
										}
										DynamicObjectCollection subSrcBillEntrys = (DynamicObjectCollection) billEntry.get(propName);
										DynamicObjectCollection subDynamicObjectCollection = srcEntry.getDynamicObjectCollection(propName);
										//单身第一层循环
										for (DynamicObject subSrcBillEntry : subSrcBillEntrys) {
											//若变更类型为取消，则删除
											if(BizChangeTypeEnum.CANCEL.getValue().equals(subSrcBillEntry.get(subFieldmap.get("changetype")))) {
												Iterator<DynamicObject> subIter = subDynamicObjectCollection.iterator();
												while(subIter.hasNext()) {
													DynamicObject subEntry = subIter.next();
													if(subEntry.getLong("id") == subSrcBillEntry.getLong(subFieldmap.get("srcid"))) {
														subDynamicObjectCollection.remove(subEntry);
														break;
													}
												}
											}else if(BizChangeTypeEnum.ADDNEW.getValue().equals(subSrcBillEntry.get(subFieldmap.get("changetype")))){
												// An ADDNEW sub-row becomes a new source sub-row.
												// Every non-collection property except id is copied,
												// and the change type field is stored as UPDATE.
												// Per-property failures are swallowed.
												DynamicObject newEntry = subDynamicObjectCollection.addNew();
												for (IDataEntityProperty newEntityProperty : newEntry.getDataEntityType().getProperties()) {
													String newSubEntityProName = newEntityProperty.getName();
													if (!(subSrcBillEntry.get(newSubEntityProName) instanceof DynamicObjectCollection)
															&& !(subSrcBillEntry.get(newSubEntityProName) instanceof LinkEntryProp)) {
														try {
															if(!newSubEntityProName.equals("id")) {
																if(newSubEntityProName.equals(subFieldmap.get("changetype"))) {
																	newEntry.set(newSubEntityProName, BizChangeTypeEnum.UPDATE.getValue());
																}else {
																	newEntry.set(newSubEntityProName, subSrcBillEntry.get(newSubEntityProName));
																}
															}
														} catch (Exception ex) {
															//不写不抛
														}
													}
												}
											}else if(BizChangeTypeEnum.UPDATE.getValue().equals(subSrcBillEntry.get(subFieldmap.get("changetype")))){
												// An UPDATE sub-row copies the writeback fields into
												// every source sub-row with the matching id, since
												// this loop does not break.
												Iterator<DynamicObject> subIter = subDynamicObjectCollection.iterator();
												while(subIter.hasNext()) {
													DynamicObject subEntry = subIter.next();
													if(subEntry.getLong("id") == subSrcBillEntry.getLong(subFieldmap.get("srcid"))) {
														for(String field: subWriteback) {
															subEntry.set(field, subSrcBillEntry.get(field));
														}
													}
												}
											}
										}
									}
								}
								// Only the first source row with a matching id is updated.
								break;
							}
						}
						
					}else if(BizChangeTypeEnum.CANCEL.getValue().equals(billEntry.get(fieldmap.get("changetype")))) {
						// A CANCEL row removes the matching source row. If the removal throws, the
						// search simply continues with the next source rows.
						Iterator<DynamicObject> srcIter = srcEntries.iterator();
						while(srcIter.hasNext()) {
							DynamicObject srcEntry = srcIter.next();
							if(srcEntry.getLong("id") == billEntry.getLong(fieldmap.get("srcid"))) {
								try {
									srcEntries.remove(srcEntry);
									break;
								}catch(Exception ex) {
									//不写不抛
								}
							}
						}	
					}else if(BizChangeTypeEnum.ADDNEW.getValue().equals(billEntry.get(fieldmap.get("changetype")))) {
						// An ADDNEW row is appended to the source entries. Its change type field
						// is stored as UPDATE, and other non-collection values are copied as they
						// are.
						DynamicObject srcBillEntry = srcEntries.addNew();
						for(IDataEntityProperty entityProperty : srcBillEntry.getDataEntityType().getProperties()) {
							try {
								String propName = entityProperty.getName();
								if(!(billEntry.get(propName)instanceof DynamicObjectCollection) 
										&& !(billEntry.get(propName)instanceof LinkEntryProp)) {
									if(propName.equals(fieldmap.get("changetype"))) {
										srcBillEntry.set(propName, BizChangeTypeEnum.UPDATE.getValue());
									}else {
										srcBillEntry.set(propName, billEntry.get(propName));
									}
								}
								if(billEntry.get(propName)instanceof DynamicObjectCollection) {
									// If this collection has no field mapping, the lookup throws
									// and the surrounding catch skips this property, so its
									// sub-rows are not copied.
									Map<String,String> newSubFieldmap = getXBillEntryAndField(changeModel).get(propName);
									String subChangeTypeField = newSubFieldmap.get("changetype");
									
									DynamicObjectCollection subXBillEntrys = (DynamicObjectCollection)billEntry.get(propName);
								    DynamicObjectCollection subSrcBillEntrys = srcBillEntry.getDynamicObjectCollection(propName);
									//单身第一层循环
									for (DynamicObject subXBillEntry : subXBillEntrys) {
										// Each sub-row of the new change row becomes a new source
										// sub-row. The change type field is set to UPDATE only
										// when the mapping names one.
										DynamicObject subSrcBillEntry = subSrcBillEntrys.addNew();
										for (IDataEntityProperty subEntityProperty : subSrcBillEntry.getDataEntityType().getProperties()) {
											String newSubEntityProName = subEntityProperty.getName();
											if (!(subXBillEntry.get(newSubEntityProName) instanceof DynamicObjectCollection)
													&& !(subXBillEntry.get(newSubEntityProName) instanceof LinkEntryProp)) {
												if(StringUtils.isNotEmpty(subChangeTypeField)&&subChangeTypeField.equals(newSubEntityProName))
												{
													subSrcBillEntry.set(newSubEntityProName,BizChangeTypeEnum.UPDATE.getValue());
												}else {
													subSrcBillEntry.set(newSubEntityProName, subXBillEntry.get(newSubEntityProName));
												}
											}
										}
									}
								}
								
							}catch(Exception ex) {
								//不写不抛
							}
						}
					}
					
				}
			}
			// The source bill is saved before the afterXBillBizValid hook runs, so the hook sees
			// the write-back already persisted.
			SaveServiceHelper.save(new DynamicObject[] {srcBill});
			ChangeModelHelper.excutePluginMethod(changeModel, "afterXBillBizValid", bill);

			//源单有合同台账 者更新同步
			QFilter[] filters = new QFilter[] { new QFilter("fxyz_srcbillid", "=", srcBill.getString("id")) };
			// The ledger record is matched on the source bill id and read through the cache. When
			// none exists, this sync step is skipped.
			DynamicObject contractAccount= BusinessDataServiceHelper.loadSingleFromCache("fxyz_contractparameter", filters);
			if (contractAccount != null) {
				contractAccount.set("fxyz_contractno", srcBill.getString("fxyz_contractno"));//合同编号
				contractAccount.set("fxyz_contractname", srcBill.getString("fxyz_contractname"));//合同名
				contractAccount.set("fxyz_chargedate",srcBill.getDate("fxyz_chargedate"));//计费日
				contractAccount.set("fxyz_delidates",srcBill.getDate("fxyz_delidates"));//开始日期
				contractAccount.set("fxyz_delidatee",srcBill.getDate("fxyz_delidatee"));//结束日期
				contractAccount.set("fxyz_amount", srcBill.getBigDecimal("fxyz_amount"));//金额
				contractAccount.set("fxyz_totalamount", srcBill.getBigDecimal("fxyz_totalamount"));//合同总额
				contractAccount.set("fxyz_amountlower",srcBill.getString("fxyz_amountlower"));//小写金额
                // The ledger is reset to processing status "C" and marked not archived.
                contractAccount.set("fxyz_processtatus", "C");//处理状态
                contractAccount.set("fxyz_is_archive",false);
				//清除原有的存储标的物
				DynamicObjectCollection contractAccountbdws =contractAccount.getDynamicObjectCollection("fxyz_entryentity1");
				// The ledger's item rows are cleared and rebuilt from the source bill's fxyz_bdw
				// rows, so rows dropped from the source also disappear here.
				contractAccountbdws.clear();
				for (DynamicObject bdw : srcBill.getDynamicObjectCollection("fxyz_bdw")) {
					DynamicObject contractAccountbdw=new DynamicObject(contractAccountbdws.getDynamicObjectType());
					contractAccountbdw.set("fxyz_material",bdw.getDynamicObject("fxyz_material"));
					contractAccountbdw.set("fxyz_subscribedquantity",bdw.getBigDecimal("fxyz_subscribedquantity"));
					contractAccountbdw.set("fxyz_inventoryquantity",bdw.getBigDecimal("fxyz_inventoryquantity"));
					contractAccountbdw.set("fxyz_referenceunitprice", bdw.getBigDecimal("fxyz_referenceunitprice"));//参考单价
					contractAccountbdw.set("fxyz_subscriptionquantit", bdw.getBigDecimal("fxyz_subscriptionquantit"));//订约量
					contractAccountbdw.set("fxyz_rowrate", bdw.getDynamicObject("fxyz_rowrate"));//行费率
					contractAccountbdw.set("fxyz_requestedamounta", bdw.getBigDecimal("fxyz_requestedamounta"));//金额（平行）
					
					contractAccountbdw.set("fxyz_requestedamountb", bdw.getBigDecimal("fxyz_requestedamountb"));//金额(阶梯）
					// The ledger's tax amount is taken from the source row's fxyz_amountfield.
					contractAccountbdw.set("fxyz_taxamount", bdw.getBigDecimal("fxyz_amountfield"));//税额
					
					contractAccountbdws.add(contractAccountbdw);
				}
				
				contractAccount.set("fxyz_entryentity1", contractAccountbdws);
				SaveServiceHelper.save(new DynamicObject[] {contractAccount});
			}
			
			QFilter resumeFilter = new QFilter("fxyz_xbillid", "in", bill.getPkValue());
			DynamicObject resumeBill =BusinessDataServiceHelper.loadSingle("fxyz_changeresume" 
					, "fxyz_xvalidstatus", new QFilter[] {resumeFilter});
			if(!CommonUtils.isNull(resumeBill)) {
				String status = (String) resumeBill.get("fxyz_xvalidstatus");
				// Only a resume record still in UNVALID status is switched to VALID; any other
				// status is left as it is.
				if(status.equals(BizValidStatusEnum.UNVALID.getValue())) {
					resumeBill.set("fxyz_xvalidstatus", BizValidStatusEnum.VALID.getValue());
					SaveServiceHelper.update(new DynamicObject[] {resumeBill});
				}
			}
			
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		DynamicObject[] bills = e.getDataEntities();
		for (int i = 0; i < bills.length; i++) {
			// The change bill's fxyz_validstatus is set to "B" and saved one bill at a time.
			bills[i].set("fxyz_validstatus", "B");
			SaveServiceHelper.update(new DynamicObject[] {bills[i]});
			String sourcebillid = bills[i].getString("fxyz_sourcebillid");
			// The change bill's attachments are bound to the source bill, and also to the ledger
			// record when one matches the source id.
			bindAttachments(bills[i].getString("fxyz_sourcebillentity"),sourcebillid,bills[i]);
			QFilter[] filters = new QFilter[] { new QFilter("fxyz_srcbillid", "=", sourcebillid) };
			DynamicObject contractAccount= BusinessDataServiceHelper.loadSingleFromCache("fxyz_contractparameter", filters);
			if(contractAccount!= null) {
				bindAttachments("fxyz_contractparameter",contractAccount.getString("id"),bills[i]);
			}
		}
	}
	
	/**
	 * Attachments from the change bill's "attachmentpanel" are turned into AttDto entries, each
	 * with its resource path, size and the key fxyz_attachment_change. They are then bound to the
	 * given form and bill. Any failure is logged and swallowed, so the remaining bills are still
	 * processed.
	 */
	private void bindAttachments(String srcformid,String srcbillid,DynamicObject xBill) {
		Object pkValue = xBill.getPkValue();
		try {
			List<AttDto> attDtoList = new ArrayList<>() ;
			List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments(xBill.getDataEntityType().getName(), pkValue.toString(), "attachmentpanel");
			for(Map<String, Object> attMap : list) {
				Object attPkId = attMap.get("attPkId");
				AttachmentDto attachmentInfoByAttPk = AttachmentServiceHelper.getAttachmentInfoByAttPk(attPkId);
				String resourcePath = attachmentInfoByAttPk.getResourcePath();
				AttDto attDto = new AttDto();
				attDto.setPath(resourcePath);
				attDto.setAttKey("fxyz_attachment_change");
				attDto.setSize(attachmentInfoByAttPk.getSize());
				attDtoList.add(attDto);
			}
			Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(srcformid, srcbillid, attDtoList);
			LBHTAttachmentServiceHelper.bindingAttachment(bindingParam);
		}catch(Exception ex) {
			logger.error("绑定附件报错", ex);
		}
	}
	
	/**
	 * 删除与X变更单上传附件一致的源单的附件
	 */
	private void deleteSrcAttachment(String srcformid,DynamicObject xBill) {
		// The source bill's attachment record is looked up by form id, bill id and the attachment
		// panel. One whose number contains "lbht-upload-" is preferred; otherwise any matching
		// record is taken. That single record is removed.
		Object srcbillid = xBill.get("fxyz_sourcebillid");
		QFilter fInterIdFilter = new QFilter("FInterID","=",srcbillid.toString());
		QFilter fNumberFilter = new QFilter("FNUMBER","like","%lbht-upload-%");
		QFilter fNameFilter = new QFilter("fattachmentpanel","=","attachmentpanel");
		QFilter fBilltypeFilter = new QFilter("FBillType","=",srcformid);
		String selectString = "id,FNUMBER,FBillType,FInterID";
		DynamicObject srcAttachment = BusinessDataServiceHelper.loadSingle("bos_attachment", selectString, 
				new QFilter[] {fInterIdFilter,fNumberFilter,fNameFilter,fBilltypeFilter});
		if(srcAttachment == null) {
			srcAttachment = BusinessDataServiceHelper.loadSingle("bos_attachment", selectString, 
				new QFilter[] {fInterIdFilter,fNameFilter,fBilltypeFilter});
		}
		if(srcAttachment != null)AttachmentServiceHelper.remove(srcAttachment.getString("FBillType"), srcAttachment.getString("FInterID"), srcAttachment.getString("FNUMBER"));
	}
	
	/**
	 * The entry mapping is taken from the change model. When the model defines none, a single
	 * default is returned. It maps entry "billentry" to its change type field
	 * "billentrychangetype" and its source id field "billentrysrcid".
	 */
	protected Map<String,Map<String,String>> getXBillEntryAndField(DynamicObject changeModel){
		Map<String,Map<String,String>> result = ChangeModelHelper.getXBillEntryAndOp(changeModel);
		if(result.size()!=0)return result;
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("entity", "billentry");
		value.put("changetype", "billentrychangetype");
		value.put("srcid", "billentrysrcid");
		result.put(value.get("entity"), value);
		return result;
	}
	
	/**递归获取某一实体类型的所有子实体类型
	 */
	public static List<EntityType> getChildEntities(IDataEntityType entityType){
		// The list is filled depth-first, and each child entity comes right before its own
		// descendants. For example, entry A with sub-entry B, followed by entry C, gives [A, B,
		// C].
		ArrayList<EntityType> childEntities = new ArrayList<EntityType>();
		Iterator<IDataEntityProperty> propIter = entityType.getProperties().iterator();
		while(propIter.hasNext()) {
			IDataEntityProperty property = propIter.next();
			if(property instanceof ICollectionProperty) {
				ICollectionProperty collProp = (ICollectionProperty)property;
				// Only collection properties whose item type is an EntityType are followed; other
				// collections add nothing.
				if(collProp.getItemType() instanceof EntityType) {
					EntityType childEntity = (EntityType)collProp.getItemType();
					childEntities.add(childEntity);
					childEntities.addAll(getChildEntities(childEntity));
				}
			}
		}
		return childEntities;
	}
}
