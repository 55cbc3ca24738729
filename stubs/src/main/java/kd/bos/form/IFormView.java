// Stand-in for the platform interface kd.bos.form.IFormView: a shown form. Display calls are recorded by the
// stand-in's view (FormView) so a run can read them back.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
	String getPageId();

	IDataModel getModel();

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	FormShowParameter getFormShowParameter();

	IFormView getParentView();

	/** An open page by its id. */
	IFormView getView(String pageId);

	<T> T getService(Class<T> type);

	void showTipNotification(String message);

	void showSuccessNotification(String message);

	void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener callBack);

	void showForm(FormShowParameter parameter);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int rowIndex, String... keys);

	void setVisible(Boolean visible, String... keys);

	void updateView();

	void updateView(String key);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	OperationResult invokeOperation(String operationKey);

	OperationResult invokeOperation(String operationKey, OperateOption option);

	void sendFormAction(IFormView view);

	void returnDataToParent(Object data);

	void close();
}
