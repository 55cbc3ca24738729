// Stand-in for the platform class kd.bos.entity.BasedataEntityType.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
	public BasedataEntityType(String name) {
		super(name);
	}
}
