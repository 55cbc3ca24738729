// Stand-in for the platform class kd.bos.servicehelper.AttachmentDto: a stored file.
package kd.bos.servicehelper;

public class AttachmentDto {
	private final String resourcePath;
	private final long size;

	public AttachmentDto(String resourcePath, long size) {
		this.resourcePath = resourcePath;
		this.size = size;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public long getSize() {
		return size;
	}
}
