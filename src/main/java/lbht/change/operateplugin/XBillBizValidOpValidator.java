/*
 * Validator whose validate method adds no messages and rejects nothing.
 */
package lbht.change.operateplugin;

import kd.bos.entity.validate.AbstractValidator;

public class XBillBizValidOpValidator extends AbstractValidator {
    public void validate() {
    }
}
