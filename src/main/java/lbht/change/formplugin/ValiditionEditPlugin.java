/*
 * Edits one condition-validation rule in a dialog: it unpacks the rule passed in by the caller and
 * shows an embedded validation-options page for it. On OK it rebuilds the rule and sends it back
 * to the parent view. The embedded page's id is kept in the page cache under ValidType_PageId.
 * showValidateOption writes that id, and returnData uses it to find the embedded view's validation
 * plugin. afterCreateNewData must therefore run before a click on OK can collect anything.
 */
package lbht.change.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.validation.AbstractValidationParamPlugin;
import kd.bos.metadata.entity.validation.ConditionValidation;

public class ValiditionEditPlugin extends AbstractFormPlugin implements ClickListener {
	// 验证条件描述
	private final static String Key_Desc = "fxyz_desc";
	// 确定按钮标识
	private static final String Key_OK = "fxyz_buttonok";
	// 校验参数页面的表单标识
	private final static String FORMID_VALIDATE = "ide_validateopt";

	/**
	 * Holds the last rule deserialized from the fxyz_Rule parameter; returnData overwrites it with
	 * a fresh parse.
	 */
	private ConditionValidation cv;

	@Override
	public void registerListener(EventObject e) {

		this.addClickListeners(new String[] { Key_OK });
	}

	@Override
	public void afterCreateNewData(EventObject arg0) {
		// The rule arrives as a JSON string and is deserialized into a ConditionValidation through
		// a binder limited to that one type.
		Object ruleObj = this.getView().getFormShowParameter().getCustomParam("fxyz_Rule");
		if (ruleObj != null) {
			List<IDataEntityType> dTypes = new ArrayList<>();
			dTypes.add(DataEntityType.getDataEntityType(ConditionValidation.class));

			ListDcxmlBinder binder = new ListDcxmlBinder(false, dTypes);
			@SuppressWarnings("unchecked")
			Map<String, Object> parameter = (Map<String, Object>) SerializationUtils.fromJsonString(ruleObj.toString(),
					Map.class);
			DcJsonSerializer ds = new DcJsonSerializer(binder);
			// Full locale values keep every language's text, not only the current one.
			ds.setIsLocaleValueFull(true);
			cv = (ConditionValidation) ds.deserializeFromMap(parameter, null);
			if (parameter != null && cv != null) {

				IDataModel model = this.getModel();
				// 把当前多语言描述填入
				if (cv.getMessage() != null)
					parameter.put("Message", cv.getMessage().getItem(Lang.get().toString()));
				this.showValidateOption(parameter);
				if (cv.getDescription() != null) {
					parameter.put("Description", cv.getDescription().getItem(Lang.get().toString()));
					model.setValue(Key_Desc, cv.getDescription().getItem(Lang.get().toString()));
				} else if (StringUtils.isNotBlank(parameter.get("Description"))) {
					model.setValue(Key_Desc, parameter.get("Description"));
				}
			}
		} else
			this.showValidateOption(null);

	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case Key_OK:
			this.returnData();
			break;
		}
	}

	/**
	 * 描述：校验设置复制回去
	 */
	private void returnData() {
		ConditionValidation validation = null;
		IDataModel model = this.getModel();
		String validType = "FormValidType";

		// 校验信息
		String pageId = this.getPageCache().get("ValidType_PageId");
		IFormView optFormView = null;
		// A missing cache entry means no embedded page was opened, so a new empty validation is
		// used instead.
		if (pageId != null)
			optFormView = this.getView().getView(pageId);

		AbstractValidationParamPlugin<?> validateOptPlug = getValidateOptPlug(optFormView);
		if (validateOptPlug != null) {
			StringBuilder sBuilder = new StringBuilder();
			// If the embedded page's own check fails, its message is shown and the dialog stays
			// open without returning anything.
			if (!validateOptPlug.checkValidation(sBuilder)) {
				this.getView().showTipNotification(sBuilder.toString());
				return;
			}
			validation = (ConditionValidation) validateOptPlug.getValidation();
		} else {
			validation = new ConditionValidation();
		}
		// A blank description field falls back to the localized default text.
		String newDesc = StringUtils.isBlank(model.getValue(Key_Desc))
				? ResManager.getLocaleString("校验条件", "ValiditionEditPlugin_0", "lbht-contract-changemodel").toString()
				: model.getValue(Key_Desc).toString();

		if (validation != null) {
			Object ruleObj = this.getView().getFormShowParameter().getCustomParam("fxyz_Rule");
			// The original rule is parsed again so its id and other-language texts carry over into
			// the edited rule.
			if (ruleObj != null) {
				List<IDataEntityType> dTypes = new ArrayList<>();
				dTypes.add(DataEntityType.getDataEntityType(ConditionValidation.class));

				ListDcxmlBinder binder = new ListDcxmlBinder(false, dTypes);
				@SuppressWarnings("unchecked")
				Map<String, Object> parameter = (Map<String, Object>) SerializationUtils
						.fromJsonString(ruleObj.toString(), Map.class);
				DcJsonSerializer ds = new DcJsonSerializer(binder);
				ds.setIsLocaleValueFull(true);

				cv = (ConditionValidation) ds.deserializeFromMap(parameter, null);
				if (cv != null) {
					validation.setId(cv.getId());
					if (cv.getDescription() != null) {
						// Only the current language's entry is replaced; other languages are kept.
						cv.getDescription().setItem(Lang.get().toString(), newDesc);
					} else {
						cv.setDescription(new LocaleString(Lang.get().toString(), newDesc));
					}
					validation.setDescription(cv.getDescription());
					if (cv.getMessage() != null) {
						// Takes the current-language message from the edited validation and merges
						// it into the original multi-language message before swapping it in.
						cv.getMessage().setItem(Lang.get().toString(),
								validation.getMessage().getItem(Lang.get().toString()));
						validation.setMessage(cv.getMessage());
					}
				}
			}

			// Writes the current-language description again whether or not the merge above ran, so
			// a new rule also gets a description.
			if (validation.getDescription() == null)
				validation.setDescription(new LocaleString(Lang.get().toString(), newDesc));
			else
				validation.getDescription().put(Lang.get().toString(), newDesc);

			// A new rule without an id gets a fresh Uuid16 id.
			if (StringUtils.isBlank(validation.getId())) {
				validation.setId(Uuid16.create().toString());
			}

			validation.setRuleType(validType);
			validation.setPreCondition(null);// 清空预校验
			validation.setLevelId("2");

			this.getView().returnDataToParent(validation);
			// The parent receives the rule before the dialog closes.
			this.getView().close();
		}
	}

	/**
	 * 描述：根据描述生成校验注册界面，其中param不为空，则为从数据库界面回写所用
	 * 
	 * @param parameter
	 */
	private void showValidateOption(Object parameter) {
		// Any embedded page opened earlier is closed on the client and its cached id dropped, so
		// only one options page sits in the panel.
		String pageId = this.getPageCache().get("ValidType_PageId");
		if (pageId != null) {
			Map<String, Object> arg = new HashMap<>(2);
			arg.put("pageId", pageId);
			this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);

			this.getPageCache().remove("ValidType_PageId");
		}
		// Metadata context supplied by the caller is passed on unchanged to the embedded page.
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> formContext = (List<Map<String, Object>>) this.getView().getFormShowParameter()
				.getCustomParams().get("fxyz_MetaContext");

		FormShowParameter paraSettings = new FormShowParameter();
		paraSettings.getOpenStyle().setShowType(ShowType.InContainer);
		paraSettings.getOpenStyle().setTargetKey("fxyz_fvalidpanel");
		paraSettings.setFormId(FORMID_VALIDATE);
		paraSettings.setCustomParam("MetaContext", formContext);
		paraSettings.setCustomParam("Parameter", parameter);
		this.getView().showForm(paraSettings);

		// The id is cached only after showForm, since returnData looks the view up by this id
		// later.
		this.getPageCache().put("ValidType_PageId", paraSettings.getPageId());

	}

	/**
	 * 描述：获取校验信息界面的插件
	 * 
	 * @param view
	 * @return
	 */
	private AbstractValidationParamPlugin<?> getValidateOptPlug(IFormView view) {
		// Returns the first plugin on the view that extends AbstractValidationParamPlugin, or null
		// if the view, its plugin proxy or such a plugin is absent.
		if (view == null)
			return null;
		FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
		if (proxy != null) {
			Iterator<IFormPlugin> pluginIter = proxy.getPlugIns().iterator();
			IFormPlugin plugin;
			while (pluginIter.hasNext()) {

				plugin = pluginIter.next();
				if ((plugin instanceof AbstractValidationParamPlugin))
					return (AbstractValidationParamPlugin<?>) plugin;
			}
		}
		return null;
	}

}
