/*
 * Operation service plugin that extends an operation on change bills with custom validation,
 * custom plugin hooks and change records. It makes sure the fields the handlers read are loaded,
 * and adds the change model's condition validations as validators. Around each bill it calls the
 * change model's beforeXBillSubmit and afterXBillSubmit hooks. After the operation, for each bill
 * it marks the source bill as changing and replaces the change log. When the change-resume option
 * is on, it also replaces the resume detail and the numbered resume. The change model is looked up
 * from the first bill's entity type and shared by the whole batch; with no model, both transaction
 * handlers do nothing.
 */
package lbht.change.operateplugin;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.metadata.entity.validation.ConditionValidation;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.validate.ConditionValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import lbht.change.common.BizChangeStatusEnum;
import lbht.change.util.ChangeModelHelper;
import lbht.change.util.ChangeResumeFormConst;
import lbht.change.util.ChangeResumeLogHelper;
import lbht.change.util.XBillLogHelper;

public class XBillSubmitOp extends AbstractOperationServicePlugIn {

    /**
     * 初始化数据补充字段
     * 
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These are the fields that endOperationTransaction reads from each bill, so they are
        // added here to have the operation load them along with the bill.
        e.getFieldKeys().add("fxyz_sourcebillid");
        e.getFieldKeys().add("fxyz_changebillno");
        e.getFieldKeys().add("fxyz_changebizdate");
        e.getFieldKeys().add("fxyz_changereason");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("fxyz_version");
        e.getFieldKeys().add("fxyz_validstatus");
    }

    /**
     * 将自定义的单据校验添加至标准操作的校验中
     * 
     * @param e
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        if (billEntityType != null) {
            // The operation key and the bill's entity name together select the condition
            // validations configured for this operation.
            String opkey = (String) operateMeta.get("key");
            // 执行自定义的单据校验
            List<ConditionValidation> vallist = ChangeModelHelper.getValidConditionList(billEntityType.getName(), opkey);
            if (vallist != null && vallist.size() > 0) {
                // Each configured condition gets its own ConditionValidator, so each condition is
                // checked and reported separately by the standard validation step.
                for (int i = 0; i < vallist.size(); i++) {
                    ConditionValidator XBillCV = new ConditionValidator();
                    XBillCV.setValidation(vallist.get(i).createValidate());
                    e.addValidator(XBillCV);
                }
            }
        }
    }

    /**
     * 执行一些自定义的前置操作
     * 
     * @param e
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // With no bills there is no entity type from which to find a change model, so the handler
        // stops early.
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        DynamicObject[] bills = e.getDataEntities();
        // The change model is resolved only once, from the first bill's entity type, and is then
        // applied to every bill in the batch.
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bills[0].getDataEntityType().getName());
        if (changeModel == null) {
            return;
        }
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            // 执行自定义插件中的beforeXBillSubmit方法
            ChangeModelHelper.excutePluginMethod(changeModel, "beforeXBillSubmit", bill);
        }
    }

    /**
     * 执行自定义的后置操作，主要用于记录变更日志
     * 
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (e.getDataEntities() == null || e.getDataEntities().length == 0) {
            return;
        }
        DynamicObject[] bills = e.getDataEntities();
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4XBill(bills[0].getDataEntityType().getName());
        if (changeModel == null) {
            return;
        }
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            MainEntityType xlogdt = MetadataServiceHelper.getDataEntityType("fxyz_xbilllog");// 变更日志实体
            // The source bill's entity name is taken from the primary key of the change model's
            // fxyz_srcbill reference, and its id comes from the bill's fxyz_sourcebillid field.
            DynamicObject srcBill = BusinessDataServiceHelper.loadSingleFromCache(bill.get("fxyz_sourcebillid"), (String) changeModel.getDynamicObject("fxyz_srcbill").getPkValue());
            // The source bill is saved only when its status actually changes, so a bill that is
            // already marked as changing is not written again.
            if (!BizChangeStatusEnum.CHANGING.getValue().equals(srcBill.get("fxyz_changestatus"))) {
                srcBill.set("fxyz_changestatus", BizChangeStatusEnum.CHANGING.getValue());
                SaveServiceHelper.update(new DynamicObject[] {srcBill});// 将源单的变更状态标识为变更中
            }
            // 变更处理中的业务单据
            DynamicObject xBill = BusinessDataServiceHelper.loadSingleFromCache(bill.getPkValue(), (String) changeModel.getDynamicObject("fxyz_xbill").getPkValue());
            long srcBillId = (long) srcBill.getPkValue();
            String srcBillEntity = srcBill.getDataEntityType().getName();
            String srcBillNo = srcBill.getString("billno");
            String srcBillVersion = srcBill.getString("fxyz_version");// 源单版本
            long xbillid = (long) bill.getPkValue();
            String xbillno = bill.getString("billno");
            String xbillentity = bill.getDataEntityType().getName();
            // The creator recorded on the log and resume rows is the user running the operation,
            // not whoever created the bill.
            DynamicObject creator = BusinessDataServiceHelper.loadSingleFromCache(UserServiceHelper.getCurrentUserId(), "bos_user");
            Date biztime = bill.getDate("fxyz_changebizdate");
            String xreason = bill.getString("fxyz_changereason");
            String srcBillSubVersion = "";// 源单迭代版本，待考虑
            // 先将原有日志删除
            QFilter qFilter1 = new QFilter("fxyz_srcbillid", "=", srcBillId);
            QFilter qFilter2 = new QFilter("fxyz_xbillid", "=", xbillid);
            // Deleting on both the source id and the change bill id means a resubmit replaces this
            // bill's log. Logs written by other change bills of the same source are kept.
            DeleteServiceHelper.delete("fxyz_xbilllog", new QFilter[] {qFilter1, qFilter2});// 如果已存在，则先删除
            // 开始创建并填充单据数据
            DynamicObject xBillLog = new DynamicObject(xlogdt);
            xBillLog.set("fxyz_srcbillid", srcBillId);
            xBillLog.set("fxyz_srcbillentity", srcBillEntity);
            xBillLog.set("fxyz_srcbillno", srcBillNo);
            // A null or empty source version is logged as version 1.
            if (srcBillVersion == null || srcBillVersion.length() == 0) {
                xBillLog.set("fxyz_srcbillversion", 1);
            } else {
                // Keeps the whole number of the version, read as XBillBizValidOp reads it, so
                // "V10.0" is stored as 10.
                xBillLog.set("fxyz_srcbillversion", (int) Double.parseDouble(srcBillVersion.substring(1)));
            }
            xBillLog.set("fxyz_xbillid", xbillid);
            xBillLog.set("fxyz_xbillentity", xbillentity);
            xBillLog.set("fxyz_xbillno", xbillno);
            xBillLog.set("fxyz_creator", creator);
            xBillLog.set("fxyz_biztime", biztime);
            xBillLog.set("fxyz_xreason", xreason);
            // The comparison returns several texts, but only the "mdText" entry is stored on the
            // log.
            Map<String, String> map = XBillLogHelper.compareSrcBillNXBill(srcBill, xBill, ChangeModelHelper.getXBillEntryAndOp(changeModel));
            String xmdlog = map.get("mdText");
            xBillLog.set("fxyz_xmdjson_tag", xmdlog);
            SaveServiceHelper.save(new DynamicObject[] {xBillLog});
            
            // 以下为变更履历内容
            String enableChangeResume = getOption().getVariableValue(ChangeResumeFormConst.ENABLE_CHANGERESUME, "true");// 是否启用变更履历
            // The option value defaults to "true", so the resume records are written unless the
            // caller sets the variable to another value.
            if ("true".equals(enableChangeResume)) {
                MainEntityType changeResumeDetailET = MetadataServiceHelper.getDataEntityType("fxyz_changeresumedetail");
                // The resume detail uses the same source and change bill filters as the log, so
                // each change bill keeps at most one detail row per source bill.
                DeleteServiceHelper.delete("fxyz_changeresumedetail", new QFilter[] {qFilter1, qFilter2});// 如果已存在，则先删除
                // 开始创建并填充单据数据
                DynamicObject resumeDetailDO = new DynamicObject(changeResumeDetailET);
                // 源单
                resumeDetailDO.set("fxyz_srcbillid", srcBillId);
                resumeDetailDO.set("fxyz_srcbillno", srcBillNo);
                resumeDetailDO.set("fxyz_srcbillentity", srcBillEntity);
                // Unlike the log, which stores the version as an integer, the resume detail stores
                // the version string exactly as it is.
                resumeDetailDO.set("fxyz_srcbillversion", srcBillVersion);
                // 变更业务单
                resumeDetailDO.set("fxyz_xbillid", xbillid);
                resumeDetailDO.set("fxyz_xbillentity", xbillentity);
                resumeDetailDO.set("fxyz_xbillno", xbillno);
                resumeDetailDO.set("fxyz_xbiztime", biztime);
                resumeDetailDO.set("fxyz_xcreator", creator);
                resumeDetailDO.set("fxyz_xreason", xreason);
                // 源单基础字段属性json
                resumeDetailDO.set("fxyz_crdheadjson_tag", ChangeResumeLogHelper.getBilljson(srcBill, xBill));
                // 源单分录字段属性json
                resumeDetailDO.set("fxyz_crdentryjson_tag", ChangeResumeLogHelper.getBillEntryjson(srcBill, xBill, ChangeModelHelper.getXBillEntryAndOp(changeModel)));
                SaveServiceHelper.save(new DynamicObject[] {resumeDetailDO});
                
                // 同步保存变更履历
                QFilter qFilter3 = new QFilter("fxyz_srcbillid", "=", srcBillId);
                QFilter qFilter4 = new QFilter("fxyz_xbillid", "=", xbillid);
                // Excluding number 0 keeps the baseline resume, while this bill's own earlier
                // numbered resume is removed before it is written again.
                QFilter qFilter5 = new QFilter("fxyz_currentchangenumber", "!=", 0);// 删除当前变更单已有的非0号变更履历
                DeleteServiceHelper.delete("fxyz_changeresume", new QFilter[] {qFilter3, qFilter4, qFilter5});// 如果已存在，则先删除
                
                // 保存第一张变更业务单的同时，形成V1.0版本的原始数据变更履历
                MainEntityType changeResumeET = MetadataServiceHelper.getDataEntityType("fxyz_changeresume");
                
                QFilter qFilterZero1 = new QFilter("fxyz_srcbillid", "=", srcBillId);
                QFilter qFilterZero2 = new QFilter("fxyz_currentchangenumber", "=", 0);
                // The baseline check looks only at the source id, not the change bill, so at most
                // one number-0 resume is created per source bill.
                boolean isExistsZero = QueryServiceHelper.exists("fxyz_changeresume", new QFilter[] {qFilterZero1, qFilterZero2});// 判断是否存在V1.0的基础变更履历
                
                // 不存在则创建V1.0版本，且必须是V1.0，确保V1.0是为最初始的版本
                if (!isExistsZero && "V1.0".equals(srcBillVersion)) {
                    DynamicObject currentChangeResumeDO = ChangeModelHelper.generateXBilll(srcBillEntity, srcBillId);// 根据源单数据生成变更业务单草稿
                    currentChangeResumeDO.set("fxyz_changestatus", "D");
                    currentChangeResumeDO.set("billno", srcBillNo + "_0");// 0号为原始变更业务单
                    Object[] savedBills = SaveServiceHelper.save(new DynamicObject[] {currentChangeResumeDO});
                    // The baseline resume is only written when the save returns a bill, because
                    // its change bill id and bill number come from that saved draft.
                    if (savedBills != null && savedBills.length > 0 && savedBills[0] != null) {
                        DynamicObject zeroChangeResumeDO = new DynamicObject(changeResumeET);
                        zeroChangeResumeDO.set("fxyz_xbillid", ((DynamicObject) savedBills[0]).getPkValue());
                        zeroChangeResumeDO.set("fxyz_xbillno", ((DynamicObject) savedBills[0]).getString("billno"));
                        // The valid status is copied from the submitted bill, not from the
                        // generated draft.
                        zeroChangeResumeDO.set("fxyz_xvalidstatus", bill.getString("fxyz_validstatus"));
                        // The entity name recorded for the baseline is the submitted bill's
                        // entity, the same one used when the draft was generated from the source
                        // bill.
                        zeroChangeResumeDO.set("fxyz_xbillentity", xbillentity);
                        zeroChangeResumeDO.set("fxyz_xbiztime", biztime);
                        zeroChangeResumeDO.set("fxyz_xcreator", creator);
                        zeroChangeResumeDO.set("fxyz_srcbillid", srcBillId);
                        zeroChangeResumeDO.set("fxyz_srcbillentity", srcBillEntity);
                        zeroChangeResumeDO.set("fxyz_srcbillno", srcBillNo);
                        zeroChangeResumeDO.set("fxyz_srcbillversion", srcBillVersion);
                        zeroChangeResumeDO.set("fxyz_srcbillsubversion", srcBillSubVersion);
                        zeroChangeResumeDO.set("fxyz_changemodel", changeModel.getPkValue());
                        zeroChangeResumeDO.set("fxyz_currentchangenumber", 0);
                        SaveServiceHelper.save(new DynamicObject[] {zeroChangeResumeDO});// 保存变更履历
                    }
                }
                
               // 正式保存当前变更的单据履历
                DynamicObject currentChangeResumeDO = new DynamicObject(changeResumeET);
                // Ordered by change number, so the last row holds the highest number.
                DynamicObjectCollection currentResumes = QueryServiceHelper.query("fxyz_changeresume", "fxyz_currentchangenumber", new QFilter[] {qFilter3, qFilter5}, "fxyz_currentchangenumber");// 返回源单已有的非0号变更履历
                int nextChangeNumber;
                if(currentResumes !=null && currentResumes.size()>0) {
                   // Follows the highest remaining non-zero number of the source bill across all
                   // change bills. This bill's own non-zero resume was already deleted above, so a
                   // resubmit does not count itself. Example: other change bills hold 1 and 2, or
                   // only 2, so this one gets 3.
                   nextChangeNumber = currentResumes.get(currentResumes.size()-1).getInt("fxyz_currentchangenumber")+1;
                }else {
                    // When no numbered resume remains for the source bill, this bill's resume gets
                    // number 1.
                    nextChangeNumber = 1;
                }
                // 源单
                currentChangeResumeDO.set("fxyz_srcbillid", srcBillId);
                currentChangeResumeDO.set("fxyz_srcbillentity", srcBillEntity);
                currentChangeResumeDO.set("fxyz_srcbillno", srcBillNo);
                currentChangeResumeDO.set("fxyz_srcbillversion", srcBillVersion);
                currentChangeResumeDO.set("fxyz_srcbillsubversion", srcBillSubVersion);
                currentChangeResumeDO.set("fxyz_currentchangenumber", nextChangeNumber);
                currentChangeResumeDO.set("fxyz_xvalidstatus", bill.getString("fxyz_validstatus"));
                // 变更业务单
                currentChangeResumeDO.set("fxyz_xbillid", xbillid);
                currentChangeResumeDO.set("fxyz_xbillentity", xbillentity);
                currentChangeResumeDO.set("fxyz_xbillno", xbillno);
                currentChangeResumeDO.set("fxyz_xbiztime", biztime);
                currentChangeResumeDO.set("fxyz_xreason", xreason);
                currentChangeResumeDO.set("fxyz_xcreator", creator);
                currentChangeResumeDO.set("fxyz_changemodel", changeModel.getPkValue());
                SaveServiceHelper.save(new DynamicObject[] {currentChangeResumeDO});//保存变更履历
            }
            

            // 执行自定义插件中的afterXBillSubmit方法
            ChangeModelHelper.excutePluginMethod(changeModel, "afterXBillSubmit", bill);
        }
    }

}
