// The stand-in's own form view (no platform class of this name): IFormView over a DataModel and the plug-ins.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Display calls (tips, enable, visible, confirms, shown forms, captions...) are recorded and read back with the
 * getters at the end. FormHost opens views and raises the user's actions on them.
 */
public class FormView implements IFormView {
	/** The callback id of the question asked when a changed bill is closed. */
	public static final String CLOSE_CHECK = "bos_closecheck";
	private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
	private static long nextPage;

	private final FormShowParameter parameter;
	private final FormView parent;
	private final MainEntityType entityType;
	private final DataModel model;
	private final FormViewPluginProxy plugIns = new FormViewPluginProxy();
	private final Map<String, Control> controls = new LinkedHashMap<>();
	private final Map<String, String> pageCache = new LinkedHashMap<>();
	private boolean opened;
	private boolean closed;
	private String cancelMessage;
	private Object returnData;
	private final List<String> tips = new ArrayList<>();
	private final List<String> successTips = new ArrayList<>();
	private final List<String> operationErrors = new ArrayList<>();
	private final Map<String, Boolean> enable = new LinkedHashMap<>();
	private final Map<String, Boolean> visible = new LinkedHashMap<>();
	private final List<Confirm> confirms = new ArrayList<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private final List<String> updatedViews = new ArrayList<>();
	private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();

	/** A view of that entity (null for a platform page without schema), with a model when withModel. */
	public FormView(FormShowParameter parameter, FormView parent, MainEntityType entityType, boolean withModel) {
		this.parameter = parameter;
		this.parent = parent;
		this.entityType = entityType;
		this.model = withModel && entityType != null ? new DataModel(entityType, plugIns) : null;
	}

	static synchronized String newPageId() {
		return "page" + (++nextPage);
	}

	void addPlugIn(IFormPlugin plugIn) {
		plugIn.setView(this);
		plugIns.addPlugIn(plugIn);
	}

	/** Raises the opening events in the platform's order; preOpenForm may refuse the form. */
	void open() {
		Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
		if (pk != null && parameter.getStatus() == OperationStatus.ADDNEW) {
			parameter.setStatus(OperationStatus.EDIT);
		}
		PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
		plugIns.fire(p -> p.preOpenForm(pre));
		if (pre.isCancel()) {
			cancelMessage = pre.getCancelMessage();
			if (parent != null && cancelMessage != null) {
				parent.showTipNotification(cancelMessage);
			}
			return;
		}
		opened = true;
		synchronized (PAGES) {
			PAGES.put(getPageId(), this);
		}
		EventObject e = new EventObject(this);
		plugIns.fire(p -> p.registerListener(e));
		loadData();
		plugIns.fire(p -> p.beforeBindData(e));
		bindData();
		plugIns.fire(p -> p.afterBindData(e));
	}

	/** Creates the data (afterCreateNewData) or loads the bill of the shown pk (afterLoadData). */
	protected void loadData() {
		EventObject e = new EventObject(this);
		Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
		if (pk != null && model != null) {
			model.loadData(pk);
			plugIns.fire(p -> p.afterLoadData(e));
		} else {
			if (model != null) {
				model.createNewData();
			}
			plugIns.fire(p -> p.afterCreateNewData(e));
		}
		if (model != null) {
			model.setDataChanged(false);
		}
	}

	/** The grids show their rows. */
	protected void bindData() {
		for (Control c : new ArrayList<>(controls.values())) {
			if (c instanceof EntryGrid) {
				((EntryGrid) c).bindData(null);
			}
		}
	}

	protected FormViewPluginProxy plugIns() {
		return plugIns;
	}

	List<Control> controls() {
		return new ArrayList<>(controls.values());
	}

	public String getPageId() {
		return parameter.getPageId();
	}

	public IDataModel getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		if (key == null) {
			return null;
		}
		Control c = controls.get(key);
		if (c == null) {
			c = createControl(key);
			c.setKey(key);
			c.setView(this);
			controls.put(key, c);
		}
		return (T) c;
	}

	/**
	 * The schema names no controls, so a control's kind comes from its key: an entry gives its grid (a tree grid when
	 * the entry has a parent-row field), a basedata field its editor, other fields a plain control; then by the key's
	 * words: toolbars, markdown, filter grid, tab, panels; anything else is a label.
	 */
	protected Control createControl(String key) {
		String k = key.toLowerCase();
		if ("billlistap".equals(k)) {
			return new BillList();
		}
		if (entityType != null) {
			EntityType entry = entityType.getAllEntities().get(key);
			if (entry != null && entry != entityType) {
				return k.contains("treeentry") || DataModel.pidKey(entry) != null ? new TreeEntryGrid() : new EntryGrid();
			}
			IDataEntityProperty field = entityType.findProperty(key);
			if (field instanceof BasedataProp) {
				return new BasedataEdit();
			}
			if (field != null) {
				return new Control();
			}
		}
		if (k.contains("toolbar") || k.contains("toobar") || k.contains("tbar") || k.startsWith("tb")) {
			return new Control();
		}
		if (k.contains("markdown")) {
			return new Markdown();
		}
		if (k.contains("filter")) {
			return new FilterGrid();
		}
		if (k.endsWith("tabap")) {
			return new Tab();
		}
		if (k.contains("panel") || k.contains("flex") || k.contains("container")) {
			return new Container();
		}
		return new Label();
	}

	public IPageCache getPageCache() {
		return new IPageCache() {
			public String get(String key) {
				return pageCache.get(key);
			}

			public void put(String key, String value) {
				pageCache.put(key, value);
			}

			public void remove(String key) {
				pageCache.remove(key);
			}

			public Map<String, String> getAll() {
				return new LinkedHashMap<>(pageCache);
			}
		};
	}

	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	public IFormView getParentView() {
		return parent;
	}

	public IFormView getView(String pageId) {
		synchronized (PAGES) {
			return PAGES.get(pageId);
		}
	}

	public <T> T getService(Class<T> type) {
		if (type == FormViewPluginProxy.class) {
			return type.cast(plugIns);
		}
		if (type == IClientViewProxy.class) {
			return type.cast(new IClientViewProxy() {
				/** Not kept: nothing reads client actions back. */
				public void addAction(String action, Object param) {
				}
			});
		}
		return null;
	}

	public void showTipNotification(String message) {
		tips.add(message);
	}

	public void showSuccessNotification(String message) {
		successTips.add(message);
	}

	public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack) {
		confirms.add(new Confirm(callBack));
	}

	/** Records the parameter and opens the form as a page under this one (when it has a schema). */
	public void showForm(FormShowParameter parameter) {
		if (parameter.getPageId() == null) {
			parameter.setPageId(newPageId());
		}
		shownForms.add(parameter);
		FormHost.open(parameter, this);
	}

	public void setEnable(Boolean enable, String... keys) {
		for (String key : keys == null ? new String[0] : keys) {
			this.enable.put(key, enable);
		}
	}

	public void setEnable(Boolean enable, int rowIndex, String... keys) {
		for (String key : keys == null ? new String[0] : keys) {
			this.enable.put(key + "#" + rowIndex, enable);
		}
	}

	public void setVisible(Boolean visible, String... keys) {
		for (String key : keys == null ? new String[0] : keys) {
			this.visible.put(key, visible);
		}
	}

	/** Recorded as "". */
	public void updateView() {
		updatedViews.add("");
	}

	public void updateView(String key) {
		updatedViews.add(key);
	}

	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		Map<String, Object> m = controlMetadata.get(key);
		if (m == null) {
			m = new LinkedHashMap<>();
			controlMetadata.put(key, m);
		}
		m.putAll(metadata);
	}

	public OperationResult invokeOperation(String operationKey) {
		return invokeOperation(operationKey, null);
	}

	/**
	 * beforeDoOperation (a cancel, or a view that cannot run it, stops here and gives null), the operation service
	 * with the same option, then afterDoOperation with its result.
	 */
	public OperationResult invokeOperation(String operationKey, OperateOption option) {
		OperateOption opt = option == null ? OperateOption.create() : option;
		FormOperate operate = new FormOperate(operationKey, getEntityId(), opt);
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedForOperation());
		plugIns.fire(p -> p.beforeDoOperation(before));
		if (before.isCancel() || !canExecute(operationKey)) {
			return null;
		}
		OperationResult result = execute(operationKey, opt);
		if (!result.isSuccess()) {
			operationErrors.addAll(result.getMessages());
		}
		afterExecute(operationKey, result);
		AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
		plugIns.fire(p -> p.afterDoOperation(after));
		return result;
	}

	/** On a bill: the operation runs on its own bill. */
	protected boolean canExecute(String operationKey) {
		return true;
	}

	protected String getEntityId() {
		return entityType == null ? null : entityType.getName();
	}

	/** On a bill: the bill itself once it has a pk. */
	protected ListSelectedRowCollection selectedForOperation() {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		if (model != null && model.getDataEntity().getPkValue() != null) {
			rows.add(new ListSelectedRow(model.getDataEntity().getPkValue()));
		}
		return rows;
	}

	/** On a bill: the operation runs on the form's data object itself. */
	protected OperationResult execute(String operationKey, OperateOption option) {
		return OperationServiceHelper.executeOperate(operationKey, getEntityId(), new DynamicObject[] { model.getDataEntity() }, option);
	}

	/**
	 * A bill saved or submitted is unchanged; a new bill now stored is shown in edit status; after an operation that
	 * writes the bill, the form shows it as stored.
	 */
	protected void afterExecute(String operationKey, OperationResult result) {
		if (result == null || !result.isSuccess() || model == null) {
			return;
		}
		String type = (String) operationValue(operationKey, "type");
		if ("save".equals(type) || "submit".equals(type)) {
			model.setDataChanged(false);
		}
		Object pk = model.getDataEntity().getPkValue();
		boolean stored = DataStore.load(getEntityId(), pk) != null;
		if (parameter.getStatus() == OperationStatus.ADDNEW && stored) {
			parameter.setStatus(OperationStatus.EDIT);
		}
		if (type != null && !"donothing".equals(type) && stored) {
			model.loadData(pk);
		}
	}

	/** That key (e.g. "type") of the operation in the form's schema, or null. */
	protected Object operationValue(String operationKey, String name) {
		JSONObject op = getEntityId() == null ? null : EntityMetadataCache.getOperation(getEntityId(), operationKey);
		return op == null ? null : op.get(name);
	}

	/** Not kept: nothing reads the sent views back. */
	public void sendFormAction(IFormView view) {
	}

	public void returnDataToParent(Object data) {
		this.returnData = data;
	}

	/**
	 * beforeClosed; a bill with unsaved changes asks first unless a plug-in turned the check off; then the page
	 * closes and its parent hears the close callback with the returned data.
	 */
	public void close() {
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		plugIns.fire(p -> p.beforeClosed(e));
		if (e.isCheckDataChange() && model != null && entityType instanceof BillEntityType && model.getDataChanged()) {
			showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "FormView_0", "bos-form-core"),
					MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CLOSE_CHECK, null));
			return;
		}
		doClose();
	}

	private void doClose() {
		closed = true;
		synchronized (PAGES) {
			PAGES.remove(getPageId());
		}
		if (parent != null && parameter.getCloseCallBack() != null) {
			parent.closedCallBack(parameter.getCloseCallBack(), returnData);
		}
	}

	/** The close callback of a page shown from here: its plug-in (or every plug-in) hears it. */
	void closedCallBack(CloseCallBack callBack, Object data) {
		ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), data);
		if (callBack.getPlugin() != null) {
			callBack.getPlugin().closedCallBack(e);
		} else {
			plugIns.fire(p -> p.closedCallBack(e));
		}
	}

	/** Answers the last unanswered confirm: every plug-in hears confirmCallBack with its id. */
	void answerConfirm(MessageBoxResult result) {
		Confirm confirm = null;
		for (Confirm c : confirms) {
			if (c.answer == null) {
				confirm = c;
			}
		}
		if (confirm == null) {
			throw new IllegalStateException("no confirm is waiting for an answer");
		}
		confirm.answer = result;
		String id = confirm.callBack == null ? null : confirm.callBack.getCallBackId();
		if (CLOSE_CHECK.equals(id)) {
			if (result == MessageBoxResult.Yes) {
				doClose();
			}
			return;
		}
		MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, id, result);
		plugIns.fire(p -> p.confirmCallBack(e));
	}

	// What was asked, for a run to read back.

	/** False when preOpenForm refused the form. */
	public boolean isOpened() {
		return opened;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public boolean isClosed() {
		return closed;
	}

	/** The first plug-in of that class, or null. */
	public <T> T getPlugIn(Class<T> type) {
		for (IFormPlugin p : plugIns.getPlugIns()) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		return null;
	}

	public List<String> getTips() {
		return tips;
	}

	public List<String> getSuccessTips() {
		return successTips;
	}

	/** The error messages of the operations refused on this view, as the user was shown them. */
	public List<String> getOperationErrors() {
		return operationErrors;
	}

	/** The last setEnable on that key, or null. */
	public Boolean getEnable(String key) {
		return enable.get(key);
	}

	/** The last setEnable on that key of that row, or null. */
	public Boolean getEnable(String key, int rowIndex) {
		return enable.get(key + "#" + rowIndex);
	}

	/** The last setVisible on that key, or null. */
	public Boolean getVisible(String key) {
		return visible.get(key);
	}

	public List<Confirm> getConfirms() {
		return confirms;
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	/** Keys given to updateView, "" for the whole view. */
	public List<String> getUpdatedViews() {
		return updatedViews;
	}

	/** The metadata set on that control (such as its "text" caption), or null. */
	public Map<String, Object> getControlMetadata(String key) {
		return controlMetadata.get(key);
	}

	/** A confirm asked, and the answer once given. */
	public static class Confirm {
		private final ConfirmCallBackListener callBack;
		private MessageBoxResult answer;

		Confirm(ConfirmCallBackListener callBack) {
			this.callBack = callBack;
		}
	}
}
