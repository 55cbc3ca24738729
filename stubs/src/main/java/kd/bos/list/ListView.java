// The stand-in's own list view (no platform class of this name): the stored bills of an entity that meet the filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Loading raises setFilter, reads the store, then beforePackageData on the page; operations run on the selected
 * rows' pks (with none, only those marked "noselect"); "refresh" loads the rows again.
 */
public class ListView extends FormView implements IListView {
	private final ListModel listModel;
	private DynamicObjectCollection pageData;

	public ListView(ListShowParameter parameter, FormView parent, MainEntityType entityType) {
		super(parameter, parent, entityType, false);
		this.listModel = new ListModel(entityType);
		this.pageData = new DynamicObjectCollection(entityType);
	}

	public ListModel getListModel() {
		return listModel;
	}

	public ListSelectedRowCollection getSelectedRows() {
		return this.<BillList>getControl("billlistap").getSelectedRows();
	}

	/** The rows shown now. */
	public DynamicObjectCollection getPageData() {
		return pageData;
	}

	/** A list has no bill data to create or load. */
	@Override
	protected void loadData() {
	}

	/** Loads the rows; rows still shown stay selected. */
	@Override
	protected void bindData() {
		ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
		SetFilterEvent filter = new SetFilterEvent(this, new ArrayList<>(parameter.getListFilterParameter().getQFilters()));
		fireList(p -> p.setFilter(filter));
		List<Object> selected = new ArrayList<>();
		for (Object pk : getSelectedRows().getPrimaryKeyValues()) {
			selected.add(String.valueOf(pk));
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(listModel.getDataEntityType());
		for (DynamicObject obj : DataStore.query(getEntityId(), filter.getQFilters().toArray(new QFilter[0]), null)) {
			rows.add(obj);
		}
		pageData = rows;
		List<Integer> keep = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			if (selected.contains(String.valueOf(rows.get(i).getPkValue()))) {
				keep.add(i);
			}
		}
		int[] indexes = new int[keep.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = keep.get(i);
		}
		this.<BillList>getControl("billlistap").selectRows(indexes);
		BeforePackageDataEvent pack = new BeforePackageDataEvent(this, rows);
		fireList(p -> p.beforePackageData(pack));
	}

	private void fireList(Consumer<IListPlugin> event) {
		plugIns().fire((IFormPlugin p) -> {
			if (p instanceof IListPlugin) {
				event.accept((IListPlugin) p);
			}
		});
	}

	@Override
	protected ListSelectedRowCollection selectedForOperation() {
		return getSelectedRows();
	}

	/** With no row selected only an operation marked "noselect" in the schema runs; the others show a tip. */
	@Override
	protected boolean canExecute(String operationKey) {
		if (getSelectedRows().size() > 0 || Boolean.TRUE.equals(operationValue(operationKey, "noselect"))) {
			return true;
		}
		showTipNotification("请选择要执行的数据。");
		return false;
	}

	@Override
	protected OperationResult execute(String operationKey, OperateOption option) {
		return OperationServiceHelper.executeOperate(operationKey, getEntityId(), getSelectedRows().getPrimaryKeyValues(), option);
	}

	@Override
	protected void afterExecute(String operationKey, OperationResult result) {
		if ("refresh".equals(operationKey)) {
			bindData();
		}
	}
}
