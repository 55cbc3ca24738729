// Stand-in for the platform class kd.bos.metadata.entity.validation.ConditionValidation: a rule that a bill must
// meet its Condition, else the operation stops with the rule's Message.
package kd.bos.metadata.entity.validation;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;

public class ConditionValidation {
	private String id;
	private boolean enabled;
	private LocaleString description;
	private LocaleString message;
	private String ruleType;
	private String levelId;
	private PreCondition preCondition;
	private FilterCondition condition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public LocaleString getMessage() {
		return message;
	}

	public void setMessage(LocaleString message) {
		this.message = message;
	}

	public String getRuleType() {
		return ruleType;
	}

	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public PreCondition getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(PreCondition preCondition) {
		this.preCondition = preCondition;
	}

	public FilterCondition getCondition() {
		return condition;
	}

	public void setCondition(FilterCondition condition) {
		this.condition = condition;
	}

	/** The rule as the validator runs it. */
	public ConditionValidation createValidate() {
		return this;
	}
}
