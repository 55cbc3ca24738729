/*
 * Runs audit of virtual bills through the change model. It adds one condition validator for each
 * validation rule the model defines for this operation key. It runs beforeXBillAudit at the start
 * of the transaction and afterXBillAudit at its end for each bill. After commit it can chain the
 * bizvalid operation, which has its own comment below.
 */
package lbht.change.operateplugin;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.ConditionValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

import lbht.change.common.EnableStatusEnum;
import lbht.change.util.ChangeModelHelper;

/**
 * 虚拟单据审核
 */
public class XBillAuditOp extends AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //从billEntityType获取变更模型
        if (this.billEntityType != null) {
            // The operation's metadata key selects which of the model's validation lists applies,
            // so one plugin can serve several operations.
            String opkey = (String) this.operateMeta.get("key");
            //从变更模型中获取校验规则的列表
            List<ConditionValidation> vallist = ChangeModelHelper.getValidConditionList(this.billEntityType.getName(), opkey);
            // A null or empty list adds no validators, and audit then runs with only its standard
            // checks.
            if (vallist != null && vallist.size() > 0) {
                //依次相加至校验列表
                for (int i = 0; i < vallist.size(); ++i) {
                    // Each rule gets its own ConditionValidator, so each one reports its failures
                    // separately.
                    ConditionValidator XBillCV = new ConditionValidator();
                    XBillCV.setValidation(vallist.get(i).createValidate());//分别添加到校验器
                    e.addValidator(XBillCV);
                }
            }
        }
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // An empty batch returns before any model lookup.
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) return;
        DynamicObject[] bills = e.getDataEntities();

        //获取变更模型
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bills[0].getDataEntityType().getName());
        // The model is looked up by the first bill's entity; with none, the hooks are skipped for
        // the whole batch.
        if (changeModel == null) return;

        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // Called inside the transaction before the audit is written, so the hook can still
            // change each bill.
            ChangeModelHelper.excutePluginMethod(changeModel, "beforeXBillAudit", bill);
        }
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) return;
        DynamicObject[] bills = e.getDataEntities();
        String billtype = bills[0].getDataEntityType().getName();

        //获取变更模型
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(billtype);
        // Same lookup as in beginOperationTransaction; with no model, afterXBillAudit is skipped.
        if (changeModel == null) return;

        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // Runs while the transaction is still open.
            ChangeModelHelper.excutePluginMethod(changeModel, "afterXBillAudit", bill);
        }
    }

    /**
     * Runs after commit, and only for audit. When the enabled model's update type is auto, each
     * bill is put through its own bizvalid operation with a fresh option, one call per bill. A
     * bizvalid that fails marks the audit's result failed.
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        if (!"audit".equals(e.getOperationKey()) || e.getDataEntities() == null) return;
        DynamicObject[] bills = e.getDataEntities();

        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];

            //取本单据的变更模型，检验更新方式是否为自动
            QFilter qf1 = new QFilter("fxyz_xbill", "=", this.billEntityType.getName());
            QFilter qf2 = new QFilter("fxyz_enable", "=", EnableStatusEnum.ENABLE.getValue());
            // Only fxyz_updatetype is loaded, since that is the one field read.
            DynamicObject changeModel = BusinessDataServiceHelper.loadSingle("fxyz_changemodel", "fxyz_updatetype", new QFilter[]{qf1, qf2});
            if (changeModel != null && "auto".equals(changeModel.getString("fxyz_updatetype"))){
                // A new option is created for each call, so the audit's own option values are not
                // passed on to bizvalid.
                OperateOption operateOption= OperateOption.create();
                // 自动生效失败时，审核操作也返回失败
                if (!OperationServiceHelper.executeOperate("bizvalid", this.billEntityType.getName(), new Object[]{bill.getPkValue()},operateOption).isSuccess()) {
                    // Success is only ever set to false here, so a later bill that passes does not
                    // clear an earlier failure.
                    this.getOperationResult().setSuccess(false);
                }
            }
        }
    }
}
