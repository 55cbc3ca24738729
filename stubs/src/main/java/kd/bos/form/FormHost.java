// The stand-in's own entry point for playing the platform (no platform class of this name).
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;

/**
 * Opens a form, bill or list by number with the plug-ins its schema names (forms/<number>.json: "plugins", or
 * "listplugins" for a list), and raises what a user does on it. The rest is the view's own API (IFormView,
 * getModel(), invokeOperation) and the records FormView keeps.
 */
public class FormHost {
	/** Pages of the platform that have no schema here but a plug-in in the stand-in. */
	private static final Map<String, String> PLATFORM_PAGES = new HashMap<>();
	static {
		PLATFORM_PAGES.put("ide_validateopt", "kd.bos.metadata.entity.validation.ValidateOptPagePlugin");
	}

	/** A new bill of that form. */
	public static FormView openBill(String formId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		return openForm(parameter);
	}

	/** The stored bill of that form with that pk (edit status). */
	public static FormView openBill(String formId, Object pk) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pk);
		return openForm(parameter);
	}

	/** Opens what the parameter asks (a ListShowParameter opens a list). See isOpened() when preOpenForm refuses. */
	public static FormView openForm(FormShowParameter parameter) {
		FormView view = open(parameter, null);
		if (view == null) {
			throw new KDException("no form " + parameter.getFormId());
		}
		return view;
	}

	/** The list of that form, with the rows of those pks selected. */
	public static ListView openList(String formId, Object... selectedPks) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(formId);
		ListView view = (ListView) openForm(parameter);
		if (selectedPks != null && selectedPks.length > 0) {
			Set<String> pks = new LinkedHashSet<>();
			for (Object pk : selectedPks) {
				pks.add(String.valueOf(pk));
			}
			DynamicObjectCollection rows = view.getPageData();
			List<Integer> indexes = new ArrayList<>();
			for (int i = 0; i < rows.size(); i++) {
				if (pks.contains(String.valueOf(rows.get(i).getPkValue()))) {
					indexes.add(i);
				}
			}
			int[] rowIndexes = new int[indexes.size()];
			for (int i = 0; i < rowIndexes.length; i++) {
				rowIndexes[i] = indexes.get(i);
			}
			view.<BillList>getControl("billlistap").selectRows(rowIndexes);
		}
		return view;
	}

	/** A click on a button, label or panel: its click listeners hear it. */
	public static void click(IFormView view, String key) {
		Control control = view.getControl(key);
		EventObject e = new EventObject(control);
		for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
			listener.click(e);
		}
	}

	/**
	 * A click on a toolbar item: beforeItemClick, then itemClick and the operation the schema binds to the item
	 * unless cancelled (an entry's newentry and deleteentry act on its grid). Gives false when cancelled.
	 */
	public static boolean clickItem(IFormView view, String itemKey) {
		Map<ItemClickListener, Control> listeners = new LinkedHashMap<>();
		for (Control c : ((FormView) view).controls()) {
			for (ItemClickListener listener : c.getItemClickListeners()) {
				if (!listeners.containsKey(listener)) {
					listeners.put(listener, c);
				}
			}
		}
		boolean cancel = false;
		for (Map.Entry<ItemClickListener, Control> l : listeners.entrySet()) {
			BeforeItemClickEvent before = new BeforeItemClickEvent(l.getValue(), itemKey);
			l.getKey().beforeItemClick(before);
			cancel |= before.isCancel();
		}
		if (cancel) {
			return false;
		}
		for (Map.Entry<ItemClickListener, Control> l : listeners.entrySet()) {
			l.getKey().itemClick(new ItemClickEvent(l.getValue(), itemKey));
		}
		String entity = ((FormView) view).getEntityId();
		JSONArray ops = entity == null ? null : EntityMetadataCache.getForm(entity).getJSONArray("operations");
		for (int i = 0; ops != null && i < ops.size(); i++) {
			JSONObject op = ops.getJSONObject(i);
			if (!itemKey.equals(op.getString("item"))) {
				continue;
			}
			String entry = op.getString("entry");
			if ("newentry".equals(op.getString("type"))) {
				view.getModel().createNewEntryRow(entry);
			} else if ("deleteentry".equals(op.getString("type"))) {
				view.getModel().deleteEntryRows(entry, view.<EntryGrid>getControl(entry).getSelectRows());
			} else {
				view.invokeOperation(op.getString("key"));
			}
		}
		return true;
	}

	/**
	 * A click on a row of an entry grid: the row is selected and current, the grids of its sub-entries show that
	 * row's sub-rows, then entryRowClick.
	 */
	public static void clickRow(IFormView view, String entryKey, int row) {
		EntryGrid grid = view.getControl(entryKey);
		grid.selectRows(row);
		for (IDataEntityProperty p : view.getModel().getEntryEntity(entryKey).getDynamicObjectType().getProperties()) {
			Control sub = p instanceof SubEntryProp ? view.getControl(p.getName()) : null;
			if (sub instanceof EntryGrid) {
				((EntryGrid) sub).bindData(null);
			}
		}
		RowClickEvent e = new RowClickEvent(grid, row);
		for (RowClickEventListener listener : new ArrayList<>(grid.getRowClickListeners())) {
			listener.entryRowClick(e);
		}
	}

	/** A double click on a row of an entry grid: the row is selected and current, then entryRowDoubleClick. */
	public static void doubleClickRow(IFormView view, String entryKey, int row) {
		EntryGrid grid = view.getControl(entryKey);
		grid.selectRows(row);
		RowClickEvent e = new RowClickEvent(grid, row);
		for (RowClickEventListener listener : new ArrayList<>(grid.getRowClickListeners())) {
			listener.entryRowDoubleClick(e);
		}
	}

	/** A click on a link cell of an entry grid. */
	public static void clickHyperLink(IFormView view, String entryKey, String fieldKey, int row) {
		EntryGrid grid = view.getControl(entryKey);
		grid.selectRows(row);
		HyperLinkClickEvent e = new HyperLinkClickEvent(grid, fieldKey, row);
		for (HyperLinkClickListener listener : new ArrayList<>(grid.getHyperClickListeners())) {
			listener.hyperLinkClick(e);
		}
	}

	/**
	 * The user opens the pick list of a basedata field (on that entry row, -1 for a header field): its
	 * beforeF7Select listeners hear it. Gives the list about to open, with the filters they set, or null when one
	 * cancelled. Picking a value is then getModel().setValue(field, pk).
	 */
	public static ListShowParameter selectF7(IFormView view, String fieldKey, int row) {
		MainEntityType type = view.getModel().getDataEntityType();
		IDataEntityProperty field = type.findProperty(fieldKey);
		if (!(field instanceof BasedataProp)) {
			throw new KDException(fieldKey + " is not a basedata field");
		}
		if (row >= 0 && field.getParent() != type) {
			view.getModel().setEntryCurrentRowIndex(field.getParent().getName(), row);
		}
		ListShowParameter list = new ListShowParameter();
		list.setFormId("bos_listf7");
		list.setBillFormId(((BasedataProp) field).getBaseEntityId());
		BasedataEdit edit = view.getControl(fieldKey);
		BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, field, list);
		for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
			listener.beforeF7Select(e);
		}
		return e.isCancel() ? null : list;
	}

	/**
	 * The page last shown from that view with that form id closes with that data: an open page closes itself
	 * (returnDataToParent, close); a platform page that was only recorded answers through its close callback.
	 */
	public static void closeShownForm(IFormView view, String formId, Object returnData) {
		FormShowParameter shown = null;
		for (FormShowParameter p : ((FormView) view).getShownForms()) {
			if (formId.equals(p.getFormId())) {
				shown = p;
			}
		}
		if (shown == null) {
			throw new KDException("no form " + formId + " was shown");
		}
		IFormView page = view.getView(shown.getPageId());
		if (page != null) {
			page.returnDataToParent(returnData);
			page.close();
		} else if (shown.getCloseCallBack() != null) {
			((FormView) view).closedCallBack(shown.getCloseCallBack(), returnData);
		}
	}

	/** The user answers the last confirm the view asked. */
	public static void answerConfirm(IFormView view, MessageBoxResult result) {
		((FormView) view).answerConfirm(result);
	}

	/** Opens the form as a page under parent (null for none); null when it has neither schema nor plug-in here. */
	static FormView open(FormShowParameter parameter, FormView parent) {
		boolean list = parameter instanceof ListShowParameter;
		String formId = list ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
		if (parameter.getPageId() == null) {
			parameter.setPageId(FormView.newPageId());
		}
		List<String> plugIns = new ArrayList<>();
		MainEntityType type = null;
		if (formId != null && FormHost.class.getClassLoader().getResource("forms/" + formId + ".json") != null) {
			JSONArray names = EntityMetadataCache.getForm(formId).getJSONArray(list ? "listplugins" : "plugins");
			for (int i = 0; names != null && i < names.size(); i++) {
				plugIns.add(names.getString(i));
			}
			type = EntityMetadataCache.getDataEntityType(formId);
		} else if (!list && PLATFORM_PAGES.containsKey(formId)) {
			plugIns.add(PLATFORM_PAGES.get(formId));
		} else {
			return null;
		}
		parameter.setFormConfig(new FormConfig(formId));
		FormView view = list ? new ListView((ListShowParameter) parameter, parent, type) : new FormView(parameter, parent, type, true);
		for (String name : plugIns) {
			try {
				view.addPlugIn((IFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new KDException("cannot create plug-in " + name + ": " + e);
			}
		}
		view.open();
		return view;
	}
}
