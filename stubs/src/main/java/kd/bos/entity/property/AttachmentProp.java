// Stand-in for the platform class kd.bos.entity.property.AttachmentProp.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
}
