// Stand-in for the platform interface kd.bos.form.plugin.IFormPlugin: the events a form's plug-in hears.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;

/**
 * The host raises them when a form opens in this order: preOpenForm, registerListener, afterCreateNewData or
 * afterLoadData, beforeBindData, afterBindData. The data model raises propertyChanged, afterAddRow and beforeDeleteRow.
 */
public interface IFormPlugin {
	void setView(IFormView view);

	void preOpenForm(PreOpenFormEventArgs e);

	void registerListener(EventObject e);

	void afterCreateNewData(EventObject e);

	void afterLoadData(EventObject e);

	void beforeBindData(EventObject e);

	void afterBindData(EventObject e);

	void beforeDoOperation(BeforeDoOperationEventArgs args);

	void afterDoOperation(AfterDoOperationEventArgs args);

	void confirmCallBack(MessageBoxClosedEvent evt);

	void closedCallBack(ClosedCallBackEvent e);

	void beforeClosed(BeforeClosedEvent e);

	void propertyChanged(PropertyChangedArgs e);

	void afterAddRow(AfterAddRowEventArgs e);

	void beforeDeleteRow(BeforeDeleteRowEventArgs e);
}
