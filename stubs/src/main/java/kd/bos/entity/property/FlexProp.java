// Stand-in for the platform class kd.bos.entity.property.FlexProp.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
