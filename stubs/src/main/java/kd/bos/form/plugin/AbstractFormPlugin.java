// Stand-in for the platform class kd.bos.form.plugin.AbstractFormPlugin: the base of a form's plug-ins; every event
// does nothing until a plug-in overrides it.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements IFormPlugin, ClickListener, ItemClickListener {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view == null ? null : view.getModel();
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	/** This plug-in hears clicks on those controls. */
	public void addClickListeners(String... keys) {
		for (String key : keys) {
			Control c = view.getControl(key);
			if (c != null) {
				c.addClickListener(this);
			}
		}
	}

	/** This plug-in hears the item clicks of those toolbars. */
	public void addItemClickListeners(String... keys) {
		for (String key : keys) {
			Control c = view.getControl(key);
			if (c != null) {
				c.addItemClickListener(this);
			}
		}
	}

	public void preOpenForm(PreOpenFormEventArgs e) {
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterLoadData(EventObject e) {
	}

	public void beforeBindData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs args) {
	}

	public void confirmCallBack(MessageBoxClosedEvent evt) {
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}

	public void beforeClosed(BeforeClosedEvent e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	public void afterAddRow(AfterAddRowEventArgs e) {
	}

	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	public void click(EventObject evt) {
	}

	public void beforeItemClick(BeforeItemClickEvent evt) {
	}

	public void itemClick(ItemClickEvent evt) {
	}
}
