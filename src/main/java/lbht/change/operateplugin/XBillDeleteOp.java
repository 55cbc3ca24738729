/*
 * Runs when a virtual bill deletion ends. Each deleted bill's source bill is reloaded and its
 * change status reset. If the source was never changed, its version-zero virtual bill is also
 * deleted. Log, resume and resume-detail rows are then removed for every virtual bill involved.
 */
package lbht.change.operateplugin;

import java.util.ArrayList;
import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import lbht.change.common.BizChangeStatusEnum;

/**
 * 虚拟单据删除
 */
public class XBillDeleteOp extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These two fields tell endOperationTransaction which source bill to reload, and from
        // which entity.
        e.getFieldKeys().add("fxyz_sourcebillid");
        e.getFieldKeys().add("fxyz_sourcebillentity");
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) return;
        DynamicObject[] bills = e.getDataEntities();

        //改写源单据
        IDataEntityType xbillET = bills[0].getDataEntityType();
        ArrayList<DynamicObject> srcBills = new ArrayList<>();
        // Ids of the deleted virtual bills, with version-zero ids added later; they drive the log
        // cleanup at the end.
        ArrayList<Object> xBillPks = new ArrayList<>();
        // Ids of version-zero virtual bills found for unchanged sources.
        ArrayList<Object> zeroXBillAr = new ArrayList<>();
        for (int index = 0; index < bills.length; index++) {
            DynamicObject bill = bills[index];
            xBillPks.add(bill.getPkValue());
            Long sourceBillId = bill.getLong("fxyz_sourcebillid");
            String sourceBillEntity = bill.getString("fxyz_sourcebillentity");
            // A virtual bill without a source link only contributes its own id to the log cleanup.
            if (sourceBillId != null && sourceBillEntity != null) {
                DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(sourceBillId, sourceBillEntity);
                // A source with no fxyz_changer gets UNCHANGE; one with a changer gets CHANGED.
                if (null == srcBill.get("fxyz_changer"))
                    srcBill.set("fxyz_changestatus", BizChangeStatusEnum.UNCHANGE.getValue());
                else
                    srcBill.set("fxyz_changestatus", BizChangeStatusEnum.CHANGED.getValue());
                srcBills.add(srcBill);

                //源单未变更过时，一并删除其0版的虚拟单据
                QFilter zeroXBillQFilter1 = new QFilter("fxyz_sourcebillid", "=", sourceBillId);
                QFilter zeroXBillQFilter2 = new QFilter("fxyz_changestatus", "=", "D");
                // The version-zero bill is named after the source, so source billno HT001 matches
                // a virtual bill numbered HT001_0 with change status D.
                QFilter zeroXBillQFilter3 = new QFilter("billno", "=", srcBill.getString("billno") + "_0");
                DynamicObjectCollection zeroXBillDOCol = QueryServiceHelper.query(xbillET.getName(), "id", new QFilter[]{zeroXBillQFilter1, zeroXBillQFilter2, zeroXBillQFilter3}, null);
                Iterator<DynamicObject> zeroXBillIterator = zeroXBillDOCol.iterator();
                while (zeroXBillIterator.hasNext()) {
                    DynamicObject zeroXBill = zeroXBillIterator.next();
                    // The status was set just above, so version-zero bills are collected only when
                    // the source has no fxyz_changer.
                    if (BizChangeStatusEnum.UNCHANGE.getValue().equals(srcBill.getString("fxyz_changestatus"))
                            && zeroXBill != null) {
                        zeroXBillAr.add(zeroXBill.get("id"));
                    }
                }
            }

        }
        // Adding the version-zero ids to xBillPks means their log rows are removed as well.
        if (zeroXBillAr != null && zeroXBillAr.size() > 0) {
            xBillPks.addAll(zeroXBillAr);
            DeleteServiceHelper.delete(xbillET, zeroXBillAr.toArray());
        }

        // All changed source bills are written in one update call.
        if (srcBills.size() != 0)
            SaveServiceHelper.update(srcBills.toArray(new DynamicObject[0]));
        //清理掉转单记录
        if (xBillPks.size() != 0) {
            // A single in filter over every collected id is reused for the three log tables.
            QFilter xBillFilter = new QFilter("fxyz_xbillid", "in", xBillPks);
            DeleteServiceHelper.delete("fxyz_xbilllog", new QFilter[]{xBillFilter});
            DeleteServiceHelper.delete("fxyz_changeresume", new QFilter[]{xBillFilter});
            DeleteServiceHelper.delete("fxyz_changeresumedetail", new QFilter[]{xBillFilter});
        }
    }
}
