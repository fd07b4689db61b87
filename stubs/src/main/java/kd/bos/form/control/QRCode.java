// Stand-in for the host platform API: a QR code control; records the url it encodes.
package kd.bos.form.control;

public class QRCode extends Control {

    public void setUrl(String url) {
        state.put("url", url);
    }
}
