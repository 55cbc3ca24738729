// Stand-in for the platform class kd.bos.metadata.entity.validation.PreCondition: a rule's pre-check.
package kd.bos.metadata.entity.validation;

public class PreCondition {
}
