// Stand-in for the platform class kd.bos.entity.property.AssistantProp.
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
}
