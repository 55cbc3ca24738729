// Stand-in for the platform class kd.bos.form.control.TreeEntryGrid: the grid of a tree entry (rows under rows).
package kd.bos.form.control;

public class TreeEntryGrid extends EntryGrid {
}
