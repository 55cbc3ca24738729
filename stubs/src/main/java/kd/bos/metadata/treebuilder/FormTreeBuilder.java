// Stand-in for the platform class kd.bos.metadata.treebuilder.FormTreeBuilder: the tree of fields a user picks from.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

/**
 * The root is the entity; under it the matching header fields (and the pk when asked), then one node per entry
 * (when child entities are asked) with its matching fields and sub-entries. A field node's id is its key; an entity
 * node's id is the entity's name.
 */
public class FormTreeBuilder {
	public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
		return node(null, type, option);
	}

	private static TreeNode node(String parentId, EntityType entity, PropTreeBuildOption option) {
		TreeNode node = new TreeNode(parentId, entity.getName(), text(entity.getDisplayName(), entity.getName()));
		for (IDataEntityProperty p : entity.getProperties()) {
			boolean pk = "id".equals(p.getName());
			if (p instanceof ICollectionProperty) {
				if (option.isIncludeChildEntity() && ((ICollectionProperty) p).getItemType() instanceof EntityType) {
					TreeNode child = node(entity.getName(), (EntityType) ((ICollectionProperty) p).getItemType(), option);
					if (!child.getChildren().isEmpty()) {
						node.addChild(child);
					}
				}
			} else if ((!pk || option.isIncludePKField()) && !"seq".equals(p.getName()) && option.isMatched(p)) {
				node.addChild(new TreeNode(entity.getName(), p.getName(), text(p.getDisplayName(), p.getName())));
			}
		}
		return node;
	}

	private static String text(Object caption, String key) {
		String text = caption == null ? null : caption.toString();
		return text == null || text.isEmpty() ? key : text;
	}
}
