// Stand-in for the platform class kd.bos.dataentity.RefObject: an out parameter (never read back here, so it holds
// nothing).
package kd.bos.dataentity;

public class RefObject<T> {
}
