/*
 * Drives the editing rules of a change bill form from its change model. The model lists the change
 * bill's entries as a map from entry key to settings: the change-type field, the entry toolbar,
 * and the add, delete and modify buttons. When the model lists no entries, a default for
 * "billentry" is used. Each row's change-type value decides which fields stay editable: locks are
 * applied on bind, on grid data bind, on row click and after rows are added. The modify button
 * marks selected rows UPDATE, and deleting an UPDATE or CANCEL row turns into marking it CANCEL.
 * registerListener must attach the grid and toolbar listeners first, or the grid and toolbar
 * handlers never run. Operations also check for a change model, pass a change-history switch kept
 * in the page cache, and open the history or log forms.
 */
package lbht.change.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import lbht.change.common.ChangeTypeEnum;
import lbht.change.common.CommonUtils;
import lbht.change.util.ChangeModelHelper;

/**
 * Registered as both the row-click and the grid data-bind listener on each configured entry grid,
 * so the same instance handles form, grid and toolbar events.
 */
public class XBillChangePlugin extends AbstractBillPlugIn implements RowClickEventListener, EntryGridBindDataListener {

	/**
	 * Shared by all instances; used for the timing lines in afterCreateNewData and afterBindData
	 * and for skipped entries.
	 */
	public static Log logger = LogFactory.getLog(XBillChangePlugin.class);

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);

		FormShowParameter formShowPar = e.getFormShowParameter();
		OperationStatus operationStatus = formShowPar.getStatus();
		// Status values are compared rather than the enum instances. Only opening in a status
		// other than ADDNEW is checked here, while beforeDoOperation repeats the check for every
		// operation.
		if (OperationStatus.ADDNEW.getValue() != operationStatus.getValue()) {
			// 非新增状态需要和带出的数据所属单据的变更模型增加关联
			if (formShowPar.getFormConfig() != null && (!CommonUtils.isNull(formShowPar.getFormConfig().getEntityTypeId()))) {
				String billtype = formShowPar.getFormConfig().getEntityTypeId();
				// The bill type comes from the form config's entity type id. A null result means
				// no enabled change model, and opening is cancelled with the message.
				DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(billtype);
				if (changeModel == null) {
					e.setCancelMessage(ResManager.loadKDString("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", "SrcBillBizChangeOpValidator_2", "lbht-change-changemodel",
							new Object[0]));
					e.setCancel(true);
				}
			}
		}
	}

	/**
	 * 从变更模型中获取变更单上定义的分录和操作[key:分录标识,value:分录关联的对应的参数]
	 * 
	 * @return
	 */
	protected Map<String, Map<String, String>> getXBillEntryAndOp() {
		// Looked up by the model's entity name on every call. This class keeps no copy, so each
		// event handler below goes through the helper again.
		DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(this.getModel().getDataEntityType().getName());
		Map<String, Map<String, String>> result = ChangeModelHelper.getXBillEntryAndOp(changeModel);
		// A non-empty configuration is returned unchanged, and the default below is used only when
		// the model defines no entries.
		if (result.size() != 0) {
			return result;
		}
		// 给分录一个默认配置
		Map<String, String> value = new HashMap<>();
		value.put("entity", "billentry");
		value.put("entry_toolbar", "tbmainentry");
		value.put("btn_add", "addrow");
		value.put("btn_delete", "deleterow");
		value.put("btn_modify", "modifyrow");
		value.put("changetype", "billentrychangetype");
		value.put("srcid", "billentrysrcid");
		// The key equals the "entity" value, so lookups by grid key find the default as well.
		result.put(value.get("entity"), value);
		return result;
	}

	/**
	 * 在分录绑定数据时，按变更类型设置分录行字段的可编辑状态
	 */
	public void entryGridBindData(final EntryGridBindDataEvent e) {
		// A bind with no rows has nothing to lock.
		List<RowDataEntity> rows = e.getRows();
		if (rows == null || rows.size() == 0) {
			return;
		}

		Map<String, Map<String, String>> xBillEntrys = getXBillEntryAndOp();
		if (xBillEntrys == null || xBillEntrys.isEmpty()) {
			return;
		}

		// The cast holds because registerListener adds this listener only to EntryGrid controls.
		EntryGrid entryGrid = (EntryGrid) e.getSource();
		String entryEntity = entryGrid.getKey();
		// Grids that are not in the configuration are left as the framework set them.
		if (xBillEntrys.containsKey(entryEntity)) {
			Map<String, String> xBillEntry = xBillEntrys.get(entryEntity);
			// 获取锁定字段
			IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
			String[] unEnableEntryPropertys = ChangeModelHelper.getUnEnableProperty(dt, entryEntity);
			// 获取解锁字段
			String[] enableEntryProperrtys = ChangeModelHelper.getEnableProperty(dt, entryEntity);
			Iterator<RowDataEntity> rowIterator = rows.iterator();
			while (rowIterator.hasNext()) {
				RowDataEntity row = rowIterator.next();
				int index = row.getRowIndex();
				// The row index from the bound row is used against the model, so each row is read
				// from its own change-type field.
				String changeType = (String) this.getModel().getValue(xBillEntry.get("changetype"), index);
				// UPDATE rows get the model's lock and unlock lists. CANCEL rows get both lists
				// disabled. ADDNEW rows and rows with no change type are not touched.
				if (ChangeTypeEnum.UPDATE.getValue().equals(changeType)) {
					// 1. 修改状态下，锁定字段不可修改
					getView().setEnable(Boolean.FALSE, index, unEnableEntryPropertys);
					// 2.修改状态下，解锁字段可修改
					getView().setEnable(Boolean.TRUE, index, enableEntryProperrtys);
				}else if(ChangeTypeEnum.CANCEL.getValue().equals(changeType))
				{
					// 取消状态下，分录行字段均不可修改
					getView().setEnable(Boolean.FALSE, index, unEnableEntryPropertys);
					// Disabling the unlock list as well leaves every configured field of a
					// cancelled row read-only.
					getView().setEnable(Boolean.FALSE, index, enableEntryProperrtys);
				}
			}
		}

	}

	@Override
	public void beforeBindData(final EventObject e) {
		// Hides the "bar_new" item on every bind; super is not called here.
		getView().setVisible(false, new String[] { "bar_new" });
	}

	@Override
	public void afterLoadData(final EventObject e) {
		// Only delegates; no change-specific work happens after load.
		super.afterLoadData(e);
	}

	@Override
	public void afterCreateNewData(EventObject e)
	{
		// 将所有分录及子分录标记为有变更
		IDataModel bill = this.getModel();
		
		// Start time of the whole method, logged for performance tracing.
		long beginTime = System.currentTimeMillis();
		logger.info("BizChangePerformance----Function(afterCreateNewData)BeginTime:"+new Date(beginTime));
		
		EntryProp prop;
		
		// Walks only the bill's top-level properties; rows of each entry are reached through the
		// bill value below.
		for (IDataEntityProperty entityProperty : bill.getDataEntityType().getProperties()) {  
		     // 获取主表属性   
			if (entityProperty instanceof SubEntryProp)
			{
				// 子分录在其所属分录中处理
				continue;
			}

		     if (entityProperty instanceof EntryProp) {  
		            // 获取分录属性  
		            prop = (EntryProp) entityProperty;  
		            // 获取下属分录集合  
		            DynamicObjectCollection entrys = (DynamicObjectCollection) bill.getValue(prop.getName());  
		            for (DynamicObject entry : entrys) {  
		                // entry 为分录行实体信息  
		            	entry.getDataEntityState().setDirty(true);
		            	entry.getDataEntityState().setBizChanged(true);
		            	// setDirty runs first, so the dirty flags copied into the business-change
		            	// flags are read after the row was marked dirty.
		            	entry.getDataEntityState().setBizChangeFlags(entry.getDataEntityState().getDirtyFlags());
		            	
		                // Looks for subentries inside each row. Only one level of nesting is
		                // visited, so deeper collections are not marked.
		                for (IDataEntityProperty subEntityProperty : entry.getDataEntityType().getProperties()) {  
		                    if (subEntityProperty instanceof SubEntryProp) {  
		                        // 获取下属子分录集合  
		                        DynamicObjectCollection subEntrys = entry.getDynamicObjectCollection(subEntityProperty.getName());  
		                        for (DynamicObject subEntry : subEntrys) {  
		                            // subEntry 为下级子分录实体   
		        	            	subEntry.getDataEntityState().setDirty(true);
		        	            	subEntry.getDataEntityState().setBizChanged(true);
		        	            	subEntry.getDataEntityState().setBizChangeFlags(subEntry.getDataEntityState().getDirtyFlags());
		                        }  
		                    }  
		                }  
		            }  
		           
		        }    
		}

		
		// Second timing phase, covering only the header enable settings.
		long setBeginTime = System.currentTimeMillis();
		logger.info("BizChangePerformance----Function(afterCreateNewData)BillEditedSetBegin："+new Date(setBeginTime));
		

		// 设置字段锁定和解锁
		IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
		// Header-level lists, read without an entry key; entry rows get their per-row settings
		// later in afterBindData.
		String[] unEnableProperties = ChangeModelHelper.getUnEnableProperty(dt);
		String[] enableProperties = ChangeModelHelper.getEnableProperty(dt);

		// 1. 新增时，单据头锁定字段不可修改
		if (!CommonUtils.isNull(unEnableProperties)) {
			// Both calls are guarded, so a model with no lock list or no unlock list skips that
			// call.
			getView().setEnable(Boolean.FALSE, unEnableProperties);
		}
		// 2. 新增时，单据头变更字段可修改
		if (!CommonUtils.isNull(enableProperties)) {
			// Runs after the lock call, so the changeable header fields are set enabled last.
			getView().setEnable(Boolean.TRUE, enableProperties);
		}
		
		long setEndTime = System.currentTimeMillis();
		logger.info("BizChangePerformance----Function(afterCreateNewData)BillEditedSetEnd"+new Date(setEndTime));
		// Logs only the duration of the enable settings, not the dirty marking above.
		logger.info("BizChangePerformance----Function(afterCreateNewData)BillEditedSetUseTime ："+(setEndTime-setBeginTime)+" ms");
		
	}
	
	@Override
	public void afterBindData(final EventObject e)
	{
		// Shows the "fxyz_fs_xbillinfo" control each time the form binds.
		getView().setVisible(true, new String[] { "fxyz_fs_xbillinfo" });
		
		long beginTime = System.currentTimeMillis();
		logger.info("BizChangePerformance----Function(afterBindData)EntryEditedSetBegin："+new Date(beginTime));
		
		// 设置字段锁定和解锁
		IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
		// Header locks are applied again on every bind, not only for new bills.
		String[] unEnableProperties = ChangeModelHelper.getUnEnableProperty(dt);
		String[] enableProperties = ChangeModelHelper.getEnableProperty(dt);
	

		// 1. 单据头锁定字段不可修改
		if (!CommonUtils.isNull(unEnableProperties)) {
			getView().setEnable(Boolean.FALSE, unEnableProperties);
		}
		// 2. 单据头变更字段可修改
		if (!CommonUtils.isNull(enableProperties)) {
			getView().setEnable(Boolean.TRUE, enableProperties);
		}

		// Each configured entry is processed on its own with its own lock lists and change-type
		// field.
		Map<String, Map<String, String>> result = getXBillEntryAndOp();
		Iterator<Map.Entry<String, Map<String, String>>> entryIterator = result.entrySet().iterator();
		String entryEntity;
		while (entryIterator.hasNext()) {
			Map.Entry<String, Map<String, String>> entry = entryIterator.next();
			entryEntity = entry.getKey();

			Map<String, String> xBillEntry = result.get(entryEntity);
			// 获取锁定字段
			String[] unEnableEntryPropertys = ChangeModelHelper.getUnEnableProperty(dt, entryEntity);
			// 获取解锁字段
			String[] enableEntryProperrtys = ChangeModelHelper.getEnableProperty(dt, entryEntity);
			// The entry key doubles as the grid control key.
			EntryGrid entrygrid = (EntryGrid) this.getControl(entryEntity);
			// 找不到分录控件或分录数据时跳过
			if (entrygrid == null || entrygrid.getEntryData() == null) {
				logger.info("I can't find the entry that name's  " + entryEntity);
				continue;
			}
			EntryData entrydata = entrygrid.getEntryData();
			boolean splitPage = entrygrid.isSplitPage();
			int pageCount = entrydata.getPageCount();
			// A paged grid sets only rows in the current page, from startIndex up to but not
			// including endIndex. For example, start 50 and end 100 covers rows 50 to 99, and a
			// pageCount of 0 skips the grid.
			if (splitPage) {
				if (pageCount > 0) {
					int startIndex = entrydata.getStartIndex();
					int endIndex = entrydata.getEndIndex();
					for (int rowIndex = startIndex; rowIndex < endIndex; rowIndex++) {
						String changeType = (String) this.getModel().getValue(xBillEntry.get("changetype"), rowIndex);
						if (ChangeTypeEnum.UPDATE.getValue().equals(changeType)) {
							// 1. 修改状态下，锁定字段不可修改
							getView().setEnable(Boolean.FALSE, rowIndex, unEnableEntryPropertys);
							// 2.修改状态下，解锁字段可修改
							getView().setEnable(Boolean.TRUE, rowIndex, enableEntryProperrtys);
						}else if(ChangeTypeEnum.CANCEL.getValue().equals(changeType))
						{
							// 1. 取消状态下，锁定字段不可修改
							getView().setEnable(Boolean.FALSE, rowIndex, unEnableEntryPropertys);
							// 2.取消状态下，解锁字段也不可修改
							getView().setEnable(Boolean.FALSE, rowIndex, enableEntryProperrtys);
						}
					}
				}
			} else {
				// An unpaged grid is walked by position, 0 to length minus 1, and each position is
				// used as the model row index.
				if (entrydata.getDataEntitys() != null) {
					final DynamicObject[] dynamicObjects = entrydata.getDataEntitys();
					if (dynamicObjects.length > 0) {
						for (int i = 0; i < dynamicObjects.length; i++) {
							String changeType = (String) this.getModel().getValue(xBillEntry.get("changetype"), i);
							if (ChangeTypeEnum.UPDATE.getValue().equals(changeType)) {
								// 1. 修改状态下，锁定字段不可修改
								getView().setEnable(Boolean.FALSE, i, unEnableEntryPropertys);
								// 2.修改状态下，解锁字段可修改
								getView().setEnable(Boolean.TRUE, i, enableEntryProperrtys);
							}else if(ChangeTypeEnum.CANCEL.getValue().equals(changeType))
							{
								// 1. 取消状态下，锁定字段不可修改
								getView().setEnable(Boolean.FALSE, i, unEnableEntryPropertys);
								// 2.取消状态下，解锁字段也不可修改
								getView().setEnable(Boolean.FALSE, i, enableEntryProperrtys);
							}
						}
					}
				}
			}
			// pageCount is logged for both branches, so unpaged grids log their own value too.
			logger.info("变更调优----afterbindata...........entry： " + entryEntity+"pagerowcount:"+pageCount);
		}
		
		long endTime = System.currentTimeMillis();
		logger.info("BizChangePerformance----Function(afterBindData)EntryEditedSetEnd ："+new Date(endTime));
		// Covers the header settings and all entries together.
		logger.info("BizChangePerformance----Function(afterBindData)EntryEditedSetUseTime ："+(endTime-beginTime)+" ms");

	}

	/**
	 * @descrip 按变更类型控制分录行的可编辑状态
	 */
	public void entryRowClick(final RowClickEvent evt) {
		// Same per-row rule as the bind handlers, applied to the clicked row only.
		IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
		int row = evt.getRow();
		// Clicks from controls other than entry grids are ignored.
		if (!(evt.getSource() instanceof EntryGrid)) {
			return;
		}
		String key = ((EntryGrid) evt.getSource()).getKey();

		// A row index of -1 is treated as no row and ignored.
		if (row == -1) {
			return;
		}
		Map<String, Map<String, String>> xBillEntrys = getXBillEntryAndOp();
		// Unconfigured grids are left alone.
		if (!xBillEntrys.containsKey(key)) {
			return;
		}
		Map<String, String> xBillEntry = xBillEntrys.get(key);
		// 获取锁定字段
		String[] unEnableEntryPropertys = ChangeModelHelper.getUnEnableProperty(dt, key);
		// 获取解锁字段
		String[] enableEntryProperrtys = ChangeModelHelper.getEnableProperty(dt, key);

		String changeType = (String) this.getModel().getValue(xBillEntry.get("changetype"), row);
		// As in the bind handlers, UPDATE rows are unlocked by the model's lists and CANCEL rows
		// are fully locked; other values change nothing.
		if (ChangeTypeEnum.UPDATE.getValue().equals(changeType)) {
			// 1. 修改状态下，锁定字段不可修改
			getView().setEnable(Boolean.FALSE, row, unEnableEntryPropertys);
			// 2.修改状态下，解锁字段可修改
			getView().setEnable(Boolean.TRUE, row, enableEntryProperrtys);
		} else if (ChangeTypeEnum.CANCEL.getValue().equals(changeType)) {
			// 1. 取消状态下，锁定字段不可修改
			getView().setEnable(Boolean.FALSE, row, unEnableEntryPropertys);
			// 2.取消状态下，解锁字段也不可修改
			getView().setEnable(Boolean.FALSE, row, enableEntryProperrtys);
		}
	}

	/**
	 * 新增分录行
	 */
	public void afterAddRow(final AfterAddRowEventArgs evt) {
		// Runs after the framework has inserted the rows, so their indexes are valid for setValue.
		IDataModel xBill = this.getModel();
		String entryEntity = evt.getEntryProp().getName();
		Map<String, String> xBillEntry = getXBillEntryAndOp().get(entryEntity);
		// Entries not in the configuration get no change type.
		if (xBillEntry == null) {
			return;
		}
		RowDataEntity[] newRows = evt.getRowDataEntities();
		int newRowCount = newRows.length;
		// Every inserted row is stamped ADDNEW. The modify button then skips it, the per-row locks
		// never touch it, and deleting it is not intercepted.
		for (int i = 0; i < newRowCount; i++) {
			RowDataEntity newRow = newRows[i];
			xBill.setValue(xBillEntry.get("changetype"), ChangeTypeEnum.ADDNEW.getValue(), newRow.getRowIndex());
		}

		// 添加行字段状态信息

		Map<String, Map<String, String>> xBillEntrys = getXBillEntryAndOp();

		// Fetches the configuration a second time; the change-type key is the same one used above.
		String changeTypeKey = xBillEntrys.get(entryEntity).get("changetype");

		IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
		String[] unEnableProperties = ChangeModelHelper.getUnEnableProperty(dt, entryEntity);
		// 获取解锁字段
		String[] enableProperties = ChangeModelHelper.getEnableProperty(dt, entryEntity);
		// Re-applies the settings to every row of the entry. Only UPDATE rows are set here, and
		// each list is skipped when it is null.
		int rowCount = this.getModel().getEntryRowCount(entryEntity);
		// 得到所有行的变更类型信息
		for (int i = 0; i < rowCount; i++) {
			if (ChangeTypeEnum.UPDATE.getValue().equals(xBill.getValue(changeTypeKey, i))) {
				// 1. 修改状态下，锁定字段不可修改
				if (!CommonUtils.isNull(unEnableProperties)) {
					getView().setEnable(Boolean.FALSE, i, unEnableProperties);
				}
				// 2.修改状态下，解锁字段可修改
				if (!CommonUtils.isNull(enableProperties)) {
					getView().setEnable(Boolean.TRUE, i, enableProperties);
				}
			}
		}
	}

	/**
	 * 删除分录行
	 */
	public void beforeDeleteRow(final BeforeDeleteRowEventArgs evt) {
		// Decides per row whether a delete becomes a cancellation.
		IDataModel xBill = this.getModel();
		String entryEntity = evt.getEntryProp().getName();
		// 获取单据实体类型
		IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
		Map<String, String> xBillEntry = getXBillEntryAndOp().get(entryEntity);
		// Entries not in the configuration delete normally.
		if (xBillEntry == null) {
			return;
		}
		// 获取分录的全部字段
		String[] allEntryProperties = ChangeModelHelper.getProperty4Entry(dt, entryEntity);
		final int[] rowIndexs = evt.getRowIndexs();
		int j = rowIndexs.length;
		for (int i = 0; i < j; i++) {
			int curRow = rowIndexs[i];
			// UPDATE and CANCEL rows are not removed. They are set to CANCEL and locked instead,
			// and rows with any other change type, including none, are left to be deleted.
			if (ChangeTypeEnum.UPDATE.getValue().equals(xBill.getValue(xBillEntry.get("changetype"), curRow))
					|| ChangeTypeEnum.CANCEL.getValue().equals(xBill.getValue(xBillEntry.get("changetype"), curRow))) {
				// 此行可取消
				xBill.setValue(xBillEntry.get("changetype"), ChangeTypeEnum.CANCEL.getValue(), curRow);
				// 将此行的信息锁定
				getView().setEnable(Boolean.FALSE, curRow, allEntryProperties);
				// Cancelling the event stops the delete for the whole batch. For example, with
				// rows 0 (UPDATE) and 2 (ADDNEW) selected, row 0 becomes CANCEL and neither row is
				// removed.
				evt.setCancel(true);
			}
		}
	}

	/**
	 * 加载监听器
	 */
	@Override
	public void registerListener(final EventObject e) {

		// Listeners go only to configured entries; without this step entryGridBindData,
		// entryRowClick and the toolbar handlers receive no events.
		Map<String, Map<String, String>> xBillEntrys = getXBillEntryAndOp();
		Iterator<Map.Entry<String, Map<String, String>>> entryIterator = xBillEntrys.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<String, Map<String, String>> entry = entryIterator.next();
			String entryEntity = entry.getKey();
			Control entryGrid = getView().getControl(entryEntity);
			// Unknown or non-grid controls are skipped, not treated as errors.
			if (entryGrid == null) {
				continue;
			}
			if (!(entryGrid instanceof EntryGrid)) {
				continue;
			}
			((EntryGrid) entryGrid).addDataBindListener(this);
			((EntryGrid) entryGrid).addRowClickListener(this);

			// The toolbar is registered only when the entry's settings name one, which the default
			// does with "tbmainentry".
			String toolbar = entry.getValue().get("entry_toolbar");
			if (toolbar != null) {
				this.addItemClickListeners(new String[] { toolbar });
			}
		}
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);

		// Checked before itemClick, so a cancelled click never reaches the modify logic.
		String evtItemKey = evt.getItemKey();
		// 分录工具栏
		final Map<String, Map<String, String>> result = getXBillEntryAndOp();
		Iterator<Map.Entry<String, Map<String, String>>> entryIterator = result.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<String, Map<String, String>> entry = entryIterator.next();
			// 仅处理修改和删除按钮
			if (!evtItemKey.equals(entry.getValue().get("btn_modify")) && !evt.getItemKey().equals(entry.getValue().get("btn_delete"))) {
				continue;
			}

			String entryEntity = entry.getKey();
			Control entryGrid = getView().getControl(entryEntity);
			if (entryGrid == null) {
				continue;
			}
			if (!(entryGrid instanceof EntryGrid)) {
				continue;
			}
			int[] selectRows = ((EntryGrid) entryGrid).getSelectRows();
			// With no row selected in that entry's grid, a tip is shown and the click is
			// cancelled. Each entry that uses the same button key is checked.
			if (selectRows.length <= 0) {
				getView().showTipNotification(ResManager.loadKDString("请先选择分录行。", "XBillChangePlugin_0", "lbht-change-changemodel", new Object[0]));
				evt.setCancel(true);
			}
		}
	}

	/**
	 * ItemClick事件
	 * 分录修改按钮：将选中行标记为修改并设置字段可编辑状态
	 */
	public void itemClick(ItemClickEvent evt) {
		// 分录工具栏
		final Map<String, Map<String, String>> result = getXBillEntryAndOp();
		// Turns selected rows into UPDATE rows for each entry whose modify button was clicked.
		IDataModel xBill = this.getModel();
		Iterator<Map.Entry<String, Map<String, String>>> entryIterator = result.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<String, Map<String, String>> entry = entryIterator.next();
			// 仅处理修改按钮
			if (!evt.getItemKey().equals(entry.getValue().get("btn_modify"))) {
				continue;
			}

			String entryEntity = entry.getKey();
			Control entryGrid = getView().getControl(entryEntity);
			if (entryGrid == null) {
				continue;
			}
			if (!(entryGrid instanceof EntryGrid)) {
				continue;
			}
			final int[] selectRows = ((EntryGrid) entryGrid).getSelectRows();
			if (selectRows.length <= 0) {
				// An empty selection is skipped quietly here, because beforeItemClick has already
				// cancelled that case.
				continue;
			}
			// 只要有一行满足条件，就可以修改
			boolean nocanmodidataflag = true;
			// 获取锁定字段
			IDataEntityType dt = this.getModel().getDataEntity().getDataEntityType();
			String[] unEnableProperty = ChangeModelHelper.getUnEnableProperty(dt, entryEntity);
			// 获取解锁字段
			String[] enableProperty = ChangeModelHelper.getEnableProperty(dt, entryEntity);

			for (int i = 0; i < selectRows.length; i++) {
				int selectRow = selectRows[i];

				// ADDNEW rows are already fully editable, so they are not switched.
				if (ChangeTypeEnum.ADDNEW.getValue().equals(getModel().getValue(result.get(entryEntity).get("changetype"), selectRow))) {
					continue;
				}

				// Rows already in UPDATE need no change.
				if (ChangeTypeEnum.UPDATE.getValue().equals(getModel().getValue(result.get(entryEntity).get("changetype"), selectRow))) {
					continue;
				}
				// Any other value, including CANCEL or an empty change type, becomes UPDATE, and
				// that row's locks are applied.
				xBill.setValue(result.get(entryEntity).get("changetype"), ChangeTypeEnum.UPDATE.getValue(), selectRow);

				// 1. 修改状态下，锁定字段不可修改
				getView().setEnable(Boolean.FALSE, selectRow, unEnableProperty);
				// 2. 修改状态下，解锁字段可修改
				getView().setEnable(Boolean.TRUE, selectRow, enableProperty);
				// For example, selecting row 1 (CANCEL) and row 3 (ADDNEW) converts row 1 only,
				// and the flag turns false, so no tip is shown.
				nocanmodidataflag = false;
			}

			// When no selected row was converted, the tip is shown and the method returns, so any
			// further entries that share the button key are not processed.
			if (nocanmodidataflag) {
				getView().showTipNotification(
						ResManager.loadKDString("请选择变更方式为“取消”状态的分录行进行修改操作。", "XBillChangePlugin_1", "lbht-change-changemodel", new Object[0]));
				return;
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// The source is cast to FormOperate to read the operation key and set option variables.
		FormOperate operate = (FormOperate) args.getSource();

		// 检查系统是否支持操作
		DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(this.getModel().getDataEntityType().getName());
		// Every operation is cancelled when the bill type has no enabled change model.
		if (changeModel == null) {
			this.getView().showTipNotification(ResManager.loadKDString("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", "SrcBillBizChangeOpValidator_2", "lbht-change-changemodel",
					new Object[0]));
			args.setCancel(true);
		} else {
			// 检查系统是否启用变更履历维护
			FormShowParameter viewShowParam = this.getView().getFormShowParameter();
			// The switch is read first from the form's custom parameter, then from the page cache.
			// It defaults to "true" and is stored in the cache, so later operations in the same
			// page reuse it, while a value from the custom parameter is not cached.
			String enableResume = (String) viewShowParam.getCustomParam("fxyz_enable_changeresume");
			if (CommonUtils.isNull(enableResume)) {
				enableResume = this.getPageCache().get("fxyz_enable_changeresume");
				if (CommonUtils.isNull(enableResume)) {
					enableResume = "true";
					this.getPageCache().put("fxyz_enable_changeresume", enableResume);
				}
			}
			// Passed to the operation as an option variable named like the cache key.
			operate.getOption().setVariableValue("fxyz_enable_changeresume", enableResume);
		}

		// A bill without an id skips both lookups below. They run whether or not the change-model
		// check above cancelled the operation.
		Long billId = (Long) this.getModel().getValue("id");
		QFilter billFilter = null;
		QFilter numberFilter = null;
		if (billId != null && "bizchangeresume".equals(operate.getOperateKey())) {
			// 查看变更履历
			billFilter = new QFilter("fxyz_xbillid", "=", billId);
			// History records with a current change number of 0 are excluded from the lookup.
			numberFilter = new QFilter("fxyz_currentchangenumber", "!=", 0);
			DynamicObject resume = BusinessDataServiceHelper.loadSingleFromCache("fxyz_changeresume", new QFilter[] { billFilter, numberFilter });
			if (resume != null) {
				FormShowParameter showParam = new FormShowParameter();
				showParam.setFormId("fxyz_changeresumeform");
				// Opens the history form in a new main tab, read-only, with the source bill id,
				// its number and this bill's id.
				showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				showParam.setStatus(OperationStatus.VIEW);
				showParam.setCustomParam("srcbillid", resume.get("fxyz_srcbillid"));
				showParam.setCustomParam("srcbillno", resume.get("fxyz_srcbillno"));
				showParam.setCustomParam("xbillid", billId);
				this.getView().showForm(showParam);
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("没有实际录入变更数据，暂未记录变更履历信息。", "XBillChangeListPlugin_2", "lbht-change-changemodel", new Object[0]));
				// With no history record the operation is cancelled after the tip.
				args.setCancel(true);
			}
		} else if (billId != null && "bizchangelog".equals(operate.getOperateKey())) {
			// 查看变更日志

			billFilter = new QFilter("fxyz_xbillid", "=", billId);
			// Finds the log record by this bill's id.
			DynamicObject xBillLog = BusinessDataServiceHelper.loadSingleFromCache("fxyz_xbilllog", new QFilter[] { billFilter });
			if (xBillLog != null) {
				String mdLog = xBillLog.getString("fxyz_xmdjson_tag");
				// A log record with no stored text opens nothing and does not cancel the
				// operation.
				if (mdLog != null) {
					FormShowParameter showParam = new FormShowParameter();
					showParam.setFormId("fxyz_xbilllogshow");
					showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					showParam.setCustomParam("mdlog", mdLog);
					this.getView().showForm(showParam);
				}
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("没有实际录入变更数据，暂未记录日志。", "XBillChangeListPlugin_1", "lbht-change-changemodel", new Object[0]));
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// An audit under an "auto" model already takes effect in XBillAuditOp, so this branch is
		// reached only when bizvalid is invoked on the form.
		if ("bizvalid".equalsIgnoreCase(args.getOperateKey())) {
			// Only a successful result refreshes the valid-status field and shows the success
			// message.
			if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
				this.getView().updateView("fxyz_validstatus");
				this.getView().showSuccessNotification("合同变更生效成功!");
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Closing proceeds without the data-change check, and the model's changed flag is cleared
		// as well.
		e.setCheckDataChange(false);
		this.getModel().setDataChanged(false);
	}

}
