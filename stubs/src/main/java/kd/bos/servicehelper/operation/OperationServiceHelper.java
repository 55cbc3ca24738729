// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: runs an operation of a
// form's schema with its operation plug-ins, in the platform's order: onPreparePropertys, onAddValidators, the
// validators (a bill with an error drops out), beginOperationTransaction, the standard action (save writes the
// bill; submit, unsubmit, audit and unaudit set billstatus, enable and disable the operation's "field" to "1" or "0";
// delete removes it), endOperationTransaction, afterExecuteOperationTransaction. An operation on no bills succeeds.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
	public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
		List<DynamicObject> bills = new ArrayList<>();
		for (Object pk : pks) {
			DynamicObject bill = DataStore.load(entityNumber, pk);
			if (bill != null) {
				bills.add(bill);
			}
		}
		return executeOperate(operationKey, entityNumber, bills.toArray(new DynamicObject[0]), option);
	}

	/**
	 * Unlike the platform, this stub raises no beforeExecuteOperationTransaction event and runs
	 * only the validators that plug-ins add, so checks from the operation's metadata, such as
	 * required fields, are never applied.
	 */
	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
			OperateOption option) {
		OperationResult result = new OperationResult();
		JSONObject operation = EntityMetadataCache.getOperation(entityNumber, operationKey);
		if (operation == null) {
			result.getMessages().add(entityNumber + " has no operation " + operationKey);
			return result;
		}
		Map<String, Object> operateMeta = new HashMap<>();
		operateMeta.put("key", operationKey);
		operateMeta.put("type", operation.getString("type"));
		List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
		JSONArray classes = operation.getJSONArray("plugins");
		try {
			for (int i = 0; classes != null && i < classes.size(); i++) {
				AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(classes.getString(i)).newInstance();
				plugin.initialize(EntityMetadataCache.getDataEntityType(entityNumber), operateMeta, option, result);
				plugins.add(plugin);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
		AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.onPreparePropertys(prepare);
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.onAddValidators(addValidators);
		}
		List<ExtendedDataEntity> passed = new ArrayList<>();
		for (DynamicObject bill : dataEntities) {
			passed.add(new ExtendedDataEntity(bill));
		}
		for (AbstractValidator validator : addValidators.getValidators()) {
			validator.initialize(entityNumber, operationKey, passed.toArray(new ExtendedDataEntity[0]));
			validator.validate();
			result.getMessages().addAll(validator.getErrors().values());
			passed.removeAll(validator.getErrors().keySet());
		}
		if (passed.isEmpty()) {
			result.setSuccess(dataEntities.length == 0);
			return result;
		}
		DynamicObject[] bills = new DynamicObject[passed.size()];
		for (int i = 0; i < bills.length; i++) {
			bills[i] = passed.get(i).getDataEntity();
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, bills));
		}
		String status = STATUS.get(operation.getString("type"));
		String statusField = operation.containsKey("field") ? operation.getString("field") : "billstatus";
		// These writes are not inside a transaction in this stub, so if a later plug-in event
		// throws, saved or deleted bills stay changed, where the platform would roll them back.
		for (DynamicObject bill : bills) {
			if ("delete".equals(operation.getString("type"))) {
				DataStore.delete(entityNumber, new QFilter[] { new QFilter("id", "=", bill.getPkValue()) });
			} else if (status != null || "save".equals(operation.getString("type"))) {
				if (status != null) {
					bill.set(statusField, status);
				}
				DataStore.save(bill);
			}
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.endOperationTransaction(new EndOperationTransactionArgs(operationKey, bills));
		}
		for (AbstractOperationServicePlugIn plugin : plugins) {
			plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, bills));
		}
		result.setSuccess(true);
		for (DynamicObject bill : bills) {
			result.getSuccessPkIds().add(bill.getPkValue());
		}
		return result;
	}

	private static final Map<String, String> STATUS = new HashMap<>();
	static {
		STATUS.put("submit", "B");
		STATUS.put("audit", "C");
		STATUS.put("unsubmit", "A");
		STATUS.put("unaudit", "A");
		STATUS.put("enable", "1");
		STATUS.put("disable", "0");
	}
}
