// Stand-in for the platform interface kd.bos.list.IListView: a shown list.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
	ListModel getListModel();

	ListSelectedRowCollection getSelectedRows();
}
