// Stand-in for the platform class kd.bos.entity.tree.TreeNode: a node of a tree shown to the user (a bean kept as
// JSON).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String parentid;
	private String id;
	private String text;
	private List<TreeNode> children = new ArrayList<>();

	public TreeNode() {
	}

	public TreeNode(String parentid, String id, String text) {
		this.parentid = parentid;
		this.id = id;
		this.text = text;
	}

	public String getParentid() {
		return parentid;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}
}
