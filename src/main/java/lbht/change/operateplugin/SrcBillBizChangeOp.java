/*
 * Runs the bizchange operation on source bills. It registers SrcBillBizChangeOpValidator and loads
 * the fields it needs. After the transaction it runs the change model's beforeSrcBillChange hook
 * on each source bill, then generates and saves the virtual bills. For each virtual bill it binds
 * the source's attachment-panel files and then runs afterSrcBillChange. The change model's id and
 * the virtual bill entity id are handed back through option variables.
 */
package lbht.change.operateplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttDto;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import lbht.change.common.CommonUtils;
import lbht.change.util.ChangeModelHelper;
import lbht.common.util.LBHTAttachmentServiceHelper;

/**
 * 源单变更
 */
public class SrcBillBizChangeOp extends AbstractOperationServicePlugIn {
    /**
     * Shared logger; bindAttachments writes to it when binding fails.
     */
    public static Log logger = LogFactory.getLog(SrcBillBizChangeOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Adds the audited, file-status, changing, open-virtual-bill and data-range checks from
        // SrcBillBizChangeOpValidator to this operation.
        e.addValidator(new SrcBillBizChangeOpValidator());
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Asks for these fields to be loaded on the bills this plugin receives.
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("fxyz_changestatus");
        e.getFieldKeys().add("fxyz_version");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("fxyz_filestatus");
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        // The plugin can be bound to other operations; only bizchange goes on.
        if (!"bizchange".equals(e.getOperationKey())) return;//不是bizchange动作则退出
        DynamicObject[] srcBills = e.getDataEntities();
        if (CommonUtils.isNull(srcBills)) return;

        long startTS = System.currentTimeMillis();

        //获取变更模型
        DynamicObject changeModel = ChangeModelHelper.getChangeModel4SrcBill(srcBills[0].getDataEntityType().getName());
        //执行beforeSrcBillChange事件
        for (DynamicObject srcBill : srcBills) {
            // Runs on each source bill before any virtual bill is generated, so the hook sees the
            // bills as they were before the change.
            ChangeModelHelper.excutePluginMethod(changeModel, "beforeSrcBillChange", srcBill);
        }

        //生成虚拟单据
        DynamicObject[] xBills = ChangeModelHelper.generateXBilll(srcBills);
        // If generation yields nothing, nothing is saved and neither the success flag nor the
        // option variables are set.
        if (CommonUtils.isNull(xBills)) return;
        // The entity id comes from the first virtual bill and is returned below as xBillEntityID.
        String xBillEntityID = xBills[0].getDataEntityType().getName();
        // Saving comes before attachment binding because bindAttachments binds files to each
        // virtual bill's primary key.
        SaveServiceHelper.save(xBills);

        // Attachments are bound before afterSrcBillChange runs, so the hook sees the bill with its
        // files attached.
        for (int i = 0; i < xBills.length; i++) {
            DynamicObject xBill = xBills[i];

            //绑定附件
            bindAttachments(srcBills[0].getDataEntityType().getName(), xBill);


            //执行afterSrcBillChange事件
            ChangeModelHelper.excutePluginMethod(changeModel, "afterSrcBillChange", xBill);
        }

        getOperationResult().setSuccess(true);
        // When there is no change model, an empty string is passed instead of a primary key.
        getOption().setVariableValue("changemodel", changeModel != null ? changeModel.getPkValue().toString() : "");//变更模型的pkvalue
        getOption().setVariableValue("xBillEntityID", xBillEntityID);//虚拟单据的实体ID
    }

    /**
     * Looks up the source bill through the virtual bill's fxyz_sourcebillid. It turns each file in
     * the source's attachmentpanel into an AttDto under fxyz_changeattachment, with the same
     * resource path and size, and binds the list to the virtual bill.
     */
    private void bindAttachments(String srcformid, DynamicObject xBill) {
        Object srcbillid = xBill.get("fxyz_sourcebillid");
        Object pkValue = xBill.getPkValue();
        try {

            List<AttDto> attDtoList = new ArrayList<>();

            // srcformid is the entity name of the first source bill, so every virtual bill's
            // lookup uses that entity.
            List<Map<String, Object>> list = AttachmentServiceHelper.getAttachments(srcformid, srcbillid, "attachmentpanel");
            for (Map<String, Object> stringObjectMap : list) {
                Object attPkId = stringObjectMap.get("attPkId");
                AttachmentDto attachmentInfoByAttPk = AttachmentServiceHelper.getAttachmentInfoByAttPk(attPkId);
                // The new entry refers to the source file's stored resource path.
                String resourcePath = attachmentInfoByAttPk.getResourcePath();
                AttDto attDto = new AttDto();
                attDto.setPath(resourcePath);
                attDto.setAttKey("fxyz_changeattachment");
                attDto.setSize(attachmentInfoByAttPk.getSize());
                attDtoList.add(attDto);

            }

            // The binding call still runs when the source has no attachments, with an empty list.
            Map<String, Object> bindingParam = AttachmentServiceHelper.genBindingParam(xBill.getDataEntityType().getName(), pkValue.toString(), attDtoList);
            LBHTAttachmentServiceHelper.bindingAttachment(bindingParam);
        } catch (Exception ex) {
            // The exception is logged and not rethrown, so the remaining virtual bills and the
            // operation's success flag are not affected.
            logger.error("绑定附件报错", ex);
        }
    }
}
