// Stand-in for the platform class kd.bos.dataentity.RefObject: an out parameter.
package kd.bos.dataentity;

public class RefObject<T> {
	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
