// Stand-in for the platform class kd.bos.metadata.dao.MetaCategory: the kind of metadata asked for.
package kd.bos.metadata.dao;

public enum MetaCategory {
	Form, Entity
}
