// Stand-in for the platform interface kd.bos.form.events.HyperLinkClickListener.
package kd.bos.form.events;

public interface HyperLinkClickListener {
	void hyperLinkClick(HyperLinkClickEvent e);
}
