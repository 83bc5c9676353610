// Stand-in for the platform class kd.bos.metadata.dao.MetaCategory: the kinds of metadata.
package kd.bos.metadata.dao;

/**
 * Kinds of metadata.
 */
public enum MetaCategory {
    Form, Entity
}
