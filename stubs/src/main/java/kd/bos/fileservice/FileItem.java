// Stand-in for the host platform API: a file to upload (name, path, content stream).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;

public class FileItem {

    private String name;
    private String path;
    private InputStream inStream;

    public FileItem(String name, String path, InputStream inStream) {
        this.name = name;
        this.path = path;
        this.inStream = inStream;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public void close() throws IOException {
        if (inStream != null) {
            inStream.close();
        }
    }
}
