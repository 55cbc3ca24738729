// Stand-in for the platform interface kd.bos.form.control.events.ItemClickListener: toolbar items.
package kd.bos.form.control.events;

public interface ItemClickListener {
	default void beforeItemClick(BeforeItemClickEvent evt) {
	}

	default void itemClick(ItemClickEvent evt) {
	}
}
