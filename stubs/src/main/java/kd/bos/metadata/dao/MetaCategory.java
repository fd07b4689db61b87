// Stand-in for the host platform API: the kinds of metadata the metadata reader returns.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity, Form;
}
