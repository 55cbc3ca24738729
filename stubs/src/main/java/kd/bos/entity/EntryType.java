// Stand-in for the platform class kd.bos.entity.EntryType: an entry of a bill.
package kd.bos.entity;

public class EntryType extends EntityType {
	public EntryType(String name) {
		super(name);
	}
}
