/*
 * Runs the change model's beforeXBillSave hook on each virtual bill at the start of the save
 * transaction, and afterXBillSave at its end. It first asks for the source-link, change, bill
 * number, version and validity fields to be loaded. Each stage finds the model by the first bill's
 * entity, and does nothing when the batch is empty or there is no model.
 */
package lbht.change.operateplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

import lbht.change.util.ChangeModelHelper;

public class XBillSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These fields are loaded on the bills that the save hooks receive.
        e.getFieldKeys().add("fxyz_sourcebillid");
        e.getFieldKeys().add("fxyz_changebillno");
        e.getFieldKeys().add("fxyz_changebizdate");
        e.getFieldKeys().add("fxyz_changereason");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("fxyz_version");
        e.getFieldKeys().add("fxyz_validstatus");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) return;
        DynamicObject[] bills = e.getDataEntities();

        //获取变更模型
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bills[0].getDataEntityType().getName());
        // With no model for this entity, beforeXBillSave is skipped for the whole batch.
        if (changeModel == null) return;

        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // Called inside the transaction before the save is written, so the hook can still
            // change the bill.
            ChangeModelHelper.excutePluginMethod(changeModel, "beforeXBillSave", bill);
        }
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) return;
        DynamicObject[] bills = e.getDataEntities();

        //获取变更模型
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bills[0].getDataEntityType().getName());
        if (changeModel == null) return;

        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // Called at the end of the transaction, while it is still open.
            ChangeModelHelper.excutePluginMethod(changeModel, "afterXBillSave", bill);
        }
    }
}
