// Stand-in for the platform class kd.bos.metadata.entity.validation.AbstractValidationParamPlugin: the plug-in of a
// page where a user enters a validation rule.
package kd.bos.metadata.entity.validation;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractValidationParamPlugin<T> extends AbstractFormPlugin {
	/** Whether what was entered is complete; when not, says why in message. */
	public abstract boolean checkValidation(StringBuilder message);

	/** The rule entered. */
	public abstract T getValidation();
}
