// Stand-in for the platform class kd.bos.form.operate.FormOperate.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
	public FormOperate(String operateKey, String entityId, OperateOption option) {
		super(operateKey, entityId, option);
	}
}
