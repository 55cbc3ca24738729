// Stand-in for the platform class kd.bos.entity.property.LinkEntryProp.
package kd.bos.entity.property;

public class LinkEntryProp extends EntryProp {
}
