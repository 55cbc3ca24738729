/*
 * Validates the bizchange operation before it runs. It finds the enabled change model for the
 * entity and turns the model's data-range JSON into a filter once per batch. Each bill is then
 * reread from the database and checked in order: audited, file status, change status, open virtual
 * bills, and data range. Only the first failing check adds a message for that bill.
 */
package lbht.change.operateplugin;

import kd.bd.sbd.utils.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import lbht.change.common.BizChangeStatusEnum;
import lbht.change.util.ChangeModelHelper;

/**
 * 操作业务状态，已审核（E）
 * 单据的变更状态（fxyz_changestatus）不能是“正在变更”状态
 * 变更模型中设置的【有效虚拟单据】，不能有【正在变更】的单据
 * 有变更模型，且满足变更模型中的【数据范围】和【变更条件】
 */
public class SrcBillBizChangeOpValidator extends AbstractValidator {
    /**
     * Each check that fails adds an error and goes on to the next bill, so every bill is checked.
     */
    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        // Only the bizchange key is handled; any other operation key validates nothing.
        switch (operateKey) {
            case "bizchange": {//bizchange操作
                if (this.dataEntities == null || this.dataEntities.length == 0)
                    return;

                //获取变更模型
                DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(this.getEntityKey());
                // With no model, a single error goes on the first bill only, and the break skips
                // all per-bill checks.
                if (changeModel == null) {
                    //弹出提示， 当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。
                    this.addMessage(dataEntities[0], ResManager.loadKDString("当前单据没有启用的变更模型，请联系开发服务人员维护变更模型数据。", "SrcBillBizChangeOpValidator_2", "lbht-change-changemodel", new Object[0]), ErrorLevel.Error);
                    break;
                }

                // A null result means the model sets no data range, and the range check below is
                // skipped.
                FilterBuilder filterBuilder = ChangeModelHelper.convertStringToQFilter(changeModel.getString("fxyz_areaconditionjson_tag"), this.getEntityKey());
                for (ExtendedDataEntity data : this.dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    // The primary key is cast to Long, so the entity must use numeric ids.
                    Long pk = (Long) bill.getPkValue();
                    // The bill is reread from the database with three fields, so the checks use
                    // stored values rather than the in-memory bill.
                    DynamicObject rBill = BusinessDataServiceHelper.loadSingle(pk, this.getEntityKey(), "billstatus,fxyz_changestatus,fxyz_filestatus");

                    //检查是否已审核
                    if (rBill == null || !"E".equals(rBill.getString("billstatus"))) {
                        //弹出提示， 请选择已审核通过的数据进行变更操作。
                        this.addMessage(data, ResManager.loadKDString("请选择已审核通过的数据进行变更操作。", "SrcBillBizChangeOpValidator_0", "lbht-htbg-changemodel", new Object[0]), ErrorLevel.Error);
                        continue;
                    }

                    //检查是否已归档合同
                    if ("A".equals(rBill.getString("fxyz_filestatus"))) {
                        //弹出提示， 请选择已归档合同进行变更操作。
                        this.addMessage(data, ResManager.loadKDString("请选择已归档合同进行变更操作。", "SrcBillBizChangeOpValidator_4", "lbht-htbg-changemodel", new Object[0]), ErrorLevel.Error);
                        continue;
                    }

                    //检查是否变更中
                    if (bill.getString("fxyz_changestatus") != null && BizChangeStatusEnum.CHANGING.getValue().equals(rBill.getString("fxyz_changestatus"))) {
                        //弹出提示， 不能选择正在变更的数据进行变更操作。
                        this.addMessage(data, ResManager.loadKDString("不能选择正在变更的数据进行变更操作。", "SrcBillBizChangeOpValidator_1", "lbht-htbg-changemodel", new Object[0]), ErrorLevel.Error);
                        continue;
                    }

                    //检查是否存在变更中的虚拟单据
                    QFilter[] qFilterChanging = new QFilter[]{
                            new QFilter("fxyz_validstatus", "=", "A"),
                            new QFilter("fxyz_sourcebillid", "=", pk),
                            new QFilter("fxyz_changestatus", "!=", "D")};
                    // The virtual bill entity queried is named by the primary key of the model's
                    // fxyz_xbill reference.
                    if (QueryServiceHelper.exists(changeModel.getDynamicObject("fxyz_xbill").getPkValue().toString(), qFilterChanging)) {
                        //弹出提示， 不能选择正在变更的数据进行变更操作。
                        this.addMessage(data, ResManager.loadKDString("不能选择正在变更的数据进行变更操作。", "SrcBillBizChangeOpValidator_2", "lbht-htbg-changemodel", new Object[0]), ErrorLevel.Error);
                        continue;
                    }

                    //检查数据范围和变更条件
                    if (filterBuilder != null) {
                        // The range filter is joined with id = pk, so the exists query asks
                        // whether this one bill falls inside the range.
                        QFilter[] qFilter = new QFilter[]{filterBuilder.getQFilter(), new QFilter("id", "=", pk)};
                        if (!QueryServiceHelper.exists(bill.getDataEntityType().getName(), qFilter)) {
                            String errorInfo = ResManager.loadKDString("不符合变更条件，请检查变更模型的【数据范围】设置。", "SrcBillBizChangeOpValidator_3", "lbht-htbg-changemodel", new Object[0]);
                            // When the model's multilingual description is non-empty, it replaces
                            // the default message as the error shown.
                            ILocaleString areaContionDesc = changeModel.getLocaleString("fxyz_mul_areaconditiondesc");
                            if (areaContionDesc != null && StringUtils.isNotEmpty(areaContionDesc.toString()))
                                errorInfo = areaContionDesc.toString();
                            this.addMessage(data, errorInfo, ErrorLevel.Error);
                        }
                    }
                }
                break;
            }
        }
    }
}
