// Stand-in for the platform interface kd.bos.form.control.events.EntryGridBindDataListener.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
	void entryGridBindData(EntryGridBindDataEvent e);
}
