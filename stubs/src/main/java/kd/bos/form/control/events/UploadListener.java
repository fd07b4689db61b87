// Stand-in for the host platform API: receives files uploaded through a control.
package kd.bos.form.control.events;

public interface UploadListener {

    void upload(UploadEvent evt);

    default void remove(UploadEvent evt) {
    }
}
