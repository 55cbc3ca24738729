// Stand-in for the platform interface kd.bos.form.control.events.ClickListener.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
	/** The source is the clicked control. */
	void click(EventObject evt);
}
