// Stand-in for the host platform API: the attachment file service; files are kept in the stand-in's file folder.
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import kd.bos.exception.KDBizException;
import standin.FileStore;

public class FileService {

    /** Stores the item's content under its name and returns the url that reads it back. */
    public String upload(FileItem item) {
        String name = item.getName();
        if (name == null || name.trim().isEmpty()) {
            name = new File(String.valueOf(item.getPath())).getName();
        }
        try {
            return FileStore.store(name, item.getInStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The content of a url returned by upload (a full or download url containing it also works). */
    public InputStream getInputStream(String url) {
        File file = FileStore.localFile(url);
        if (file == null) {
            throw new KDBizException("file not found: " + url);
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new KDBizException("file not readable: " + url);
        }
    }

    public boolean exists(String url) {
        return FileStore.localFile(url) != null;
    }
}
