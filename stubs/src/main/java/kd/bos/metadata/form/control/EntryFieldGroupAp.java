// Stand-in for the host platform API: the design of a column group of an entry grid (a caption over its columns).
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.container.ContainerAp;

public class EntryFieldGroupAp extends ContainerAp<EntryFieldGroupAp> {
}
