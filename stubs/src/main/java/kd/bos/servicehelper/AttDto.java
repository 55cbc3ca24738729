// Stand-in for the platform class kd.bos.servicehelper.AttDto: one file to bind to a bill.
package kd.bos.servicehelper;

public class AttDto {
	private String path;
	private String attKey;
	private long size;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAttKey() {
		return attKey;
	}

	public void setAttKey(String attKey) {
		this.attKey = attKey;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
