/*
 * Runs a change resume list and drives the panels of its parent view. setFilter keeps the rows of
 * the source bill named by the srcbillid parameter that have a change bill entity.
 * beforePackageData caches each row's change bill id and entity under the row key, picks the row
 * to expand and shows its change detail and change bill in the parent. click reuses those cached
 * values for the clicked row. The page cache entry fxyz_cardflexpanelap holds the key of the row
 * last shown and is written by both paths.
 */
package lbht.change.formplugin;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.change.common.CommonUtils;

/**
 * 变更履历 单据列表
 */
public class ChangeResumeListPlugin extends AbstractListPlugin {

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		Object srcBillId = showParameter.getCustomParam("srcbillid"); // 前端传递过来的ID
		// Without the parameter no filter is added, so every row allowed by the other filters is
		// listed.
		if (!CommonUtils.isNull(srcBillId)) {
			QFilter qFilter1 = new QFilter("fxyz_srcbillid", "=", srcBillId);
			// 排除 fxyz_xbillentity 为空的记录
			QFilter qFilter2 = QFilter.isNotNull("fxyz_xbillentity");
			// Both null and empty text are excluded, because the not-null filter alone would let
			// empty text through.
			QFilter qFilter3 = new QFilter("fxyz_xbillentity", "!=", "");
			List<QFilter> listFilter = e.getQFilters();
			listFilter.add(qFilter1);
			listFilter.add(qFilter2);
			listFilter.add(qFilter3);

		}
	}

	@Override
	public void beforePackageData(BeforePackageDataEvent e) {
		super.beforePackageData(e);

		DynamicObjectCollection dynamicObjects = e.getPageData();
		IListView listview = (IListView) this.getView();
		// 先缓存下每一行的变更表单ID及单据标识
		Iterator<DynamicObject> rows = dynamicObjects.iterator();
		while (rows.hasNext()) {
			DynamicObject resumeRow = rows.next();

			int currentChangeNumber = (Integer) resumeRow.get("fxyz_currentchangenumber");

			// The cached value has the form id,entity, for example 123,bill_a, and click reads it
			// back and splits it on the comma.
			String xbillInfo = resumeRow.get("fxyz_xbillid") + "," + resumeRow.get("fxyz_xbillentity");

			if (0 != currentChangeNumber) {
				resumeRow.set("fxyz_srcbillversion", resumeRow.get("fxyz_srcbillversion"));
			}
			if (!CommonUtils.isNull(xbillInfo)) {
				// The row's primary key is the cache key, which is the same key click looks up for
				// the selected row.
				listview.getPageCache().put(String.valueOf(resumeRow.getPkValue()), xbillInfo);
			}

		}

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object xbillIdParam = formShowParameter.getCustomParam("xbillid");
		// 是否有参数指定展开哪一行，有就指定哪一行，无就默认第一行

		if (dynamicObjects.size() > 0) {
			int selectedIndex = 0;
			DynamicObject selectedRow = dynamicObjects.get(0);
			// 存在有xbillid 参数，则展开他的变更单，否则选择第一行
			if (!CommonUtils.isNull(xbillIdParam)) {
				for (Iterator<DynamicObject> iterator = dynamicObjects.iterator(); iterator.hasNext();) {
					DynamicObject resumeRow = iterator.next();
					if (xbillIdParam.equals(resumeRow.get("fxyz_xbillid"))) {
						selectedRow = resumeRow;
						break;
					}
					selectedIndex++;
				}
				// 未找到参数指定的行时，选择第一行
				if (selectedIndex == dynamicObjects.size()) {
					selectedIndex = 0;
				}
			}
			Object pkValue = selectedRow.getPkValue();
			if (!CommonUtils.isNull(pkValue)) {
				// Recording the shown row lets click ignore a later click on this same row.
				getView().getPageCache().put("fxyz_cardflexpanelap", String.valueOf(pkValue));
			}

			long xbillId = (Long) selectedRow.get("fxyz_xbillid");
			this.showChangeDetails(xbillId);
			this.showBillinfo(xbillId, (String) selectedRow.get("fxyz_xbillentity"));

			BillList billList = (BillList) this.getControl("billlistap");
			billList.selectRows(selectedIndex);
		} else {
			IFormView parentView = getView().getParentView();
			parentView.setVisible(false, "fxyz_change_tabap");
			parentView.setVisible(false, "fxyz_billinfo");
			// The parent's hidden panels are sent with sendFormAction, because the parent view is
			// changed from this list.
			this.getView().sendFormAction(parentView);
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		Container container = (Container) this.getView().getControl("fxyz_cardflexpanelap");
		// 卡片面板的单击事件
		container.addClickListener(this);

	}

	@Override
	public void click(EventObject e) {
		Control control = (Control) e.getSource();
		String key = control.getKey();

		if ("fxyz_cardflexpanelap".equals(key)) {

			BillList billList = (BillList) this.getView().getControl("billlistap");
			// The clicked row is taken from the list's current selection. Its key is cast to Long,
			// so row keys are expected to be long.
			ListSelectedRow row = billList.getCurrentSelectedRowInfo(); // 获取当前选中行
			Long selectId = (Long) row.getPrimaryKeyValue();

			// 防止重复点击 再次渲染
			String rowID = this.getView().getPageCache().get("fxyz_cardflexpanelap");
			// A click on the row already shown returns before any reload; for example, cached 123
			// and selected 123.
			if (!CommonUtils.isNull(rowID) && rowID.equals(String.valueOf(selectId))) {
				return;
			}

			this.getView().getPageCache().put("fxyz_cardflexpanelap", String.valueOf(selectId));
			IListView listview = (IListView) this.getView();
			// 变更单ID
			long billID = 0;
			// 单据标识
			String billentity = null;

			String xbill = listview.getPageCache().get(String.valueOf(selectId));

			// The cached id,entity pair is used only when it splits into exactly two parts, and
			// the id part is parsed as a long.
			if (!CommonUtils.isNull(xbill)) {
				String[] xbillParts = xbill.split(",");
				if (xbillParts.length == 2) {
					if (!CommonUtils.isNull(xbillParts[0])) {
						billID = Long.parseLong(xbillParts[0]);
					}
					billentity = xbillParts[1];
				}
			}
			// If the cache gave no entity or an id of 0, both values are reloaded from the resume
			// record itself. If that record is gone, showBillinfo gets 0 or null and hides the
			// panel.
			if (CommonUtils.isNull(billentity) || billID == 0) {
				DynamicObject resumeObj = BusinessDataServiceHelper.loadSingle(selectId, "fxyz_changeresume");
				if (resumeObj != null) {
					billentity = (String) resumeObj.get("fxyz_xbillentity");
					billID = (Long) resumeObj.get("fxyz_xbillid");
				}
			}
			this.showBillinfo(billID, billentity);
			this.showChangeDetails(billID);

		}
	}

	/**
	 * 展示变更详情页面
	 * 
	 * @param billID 变更单ID
	 */
	public void showChangeDetails(long billID) {
		QFilter qFilter = new QFilter("fxyz_xbillid", "=", billID);

		DynamicObject dys = BusinessDataServiceHelper.loadSingleFromCache("fxyz_changeresumedetail", "id",
				new QFilter[] { qFilter });

		IFormView formView = this.getView().getParentView();
		if (dys != null) {
			Object pkValue = dys.getPkValue();
			if (!CommonUtils.isNull(pkValue)) {
				long xbilllogtplID = (Long) pkValue;
				Tab tabControl = (Tab) formView.getControl("fxyz_tabap");
				// The change tab is activated and the detail form is opened in edit status in the
				// fxyz_xbilllogtpl container, and only then is the tab made visible.
				tabControl.activeTab("fxyz_change_tabap");
				BillShowParameter showParameter = new BillShowParameter();
				showParameter.getOpenStyle().setShowType(ShowType.InContainer);
				showParameter.getOpenStyle().setTargetKey("fxyz_xbilllogtpl");
				showParameter.setFormId("fxyz_changeresumedetail");
				showParameter.setPkId(xbilllogtplID);
				showParameter.setBillStatus(BillOperationStatus.EDIT);

				formView.showForm(showParameter);
				formView.setVisible(true, "fxyz_change_tabap");
				formView.updateView("fxyz_change_tabap");
			} else {
				// A detail record with an empty key hides the change tab but, unlike the no-record
				// case, leaves the active tab unchanged.
				formView.setVisible(false, "fxyz_change_tabap");
			}
		} else {
			// 无变更详情记录，隐藏变更页签
			formView.setVisible(false, "fxyz_change_tabap");
			// 显示单据信息页
			Tab tab2 = (Tab) formView.getControl("fxyz_tabap");
			tab2.activeTab("fxyz_billinfo_tabap");
		}
		// All parent view changes made above are sent in one form action.
		this.getView().sendFormAction(formView);
	}

	/**
	 * 根据值显示单据信息
	 * 
	 * @param billID 变更单ID
	 * @param billentity 变更单据标识
	 */
	public void showBillinfo(long billID, String billentity) {

		IFormView formView = this.getView().getParentView();

		// An id of 0 or a missing entity means no change bill is known, so the panel is hidden.
		if (CommonUtils.isNull(billentity) || billID == 0) {
			// 隐藏单据信息容器
			formView.setVisible(false, "fxyz_billinfo");
		} else {
			//判断变更履历记录是否还存在
			QFilter filter = new QFilter("fxyz_xbillid", "=", billID);
			// If no resume record points to this change bill any more, the panel is hidden and a
			// tip asks for a refresh instead of opening the bill.
			boolean resumeExists = QueryServiceHelper.exists("fxyz_changeresume", new QFilter[] { filter });
			if(resumeExists){
				// 显示单据信息容器
				formView.setVisible(true, "fxyz_billinfo");

				BillShowParameter showParameter = new BillShowParameter();
				showParameter.getOpenStyle().setShowType(ShowType.InContainer);
				showParameter.getOpenStyle().setTargetKey("fxyz_billinfo");
				showParameter.setFormId(billentity);
				showParameter.setPkId(billID);
				showParameter.setBillStatus(BillOperationStatus.VIEW);

				formView.showForm(showParameter);	
			}else{
				this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "ChangeResumeListPlugin_0", "lbht-change-changemodel", new Object[0]));
				formView.setVisible(false, "fxyz_billinfo");	
			}		
		}
		this.getView().sendFormAction(formView);
	}

}
