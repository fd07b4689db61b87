// Stand-in host runtime: the folder behind the attachment file service (system property standin.files, else a temp folder).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public final class FileStore {

    private static final String PREFIX = "/files/";

    private FileStore() {
    }

    public static File folder() {
        File dir = new File(System.getProperty("standin.files", System.getProperty("java.io.tmpdir") + "/standin-files"));
        dir.mkdirs();
        return dir;
    }

    /** Stores the stream under the file name (in a folder of its own) and returns its url. */
    public static String store(String name, InputStream in) throws IOException {
        String rel = UUID.randomUUID().toString().substring(0, 8) + "/" + new File(name).getName();
        File target = new File(folder(), rel);
        target.getParentFile().mkdirs();
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return PREFIX + rel;
    }

    /** The local file of a url (also of a full url or download url that contains it), or null. */
    public static File localFile(String url) {
        if (url == null) {
            return null;
        }
        int at = url.indexOf(PREFIX);
        if (at < 0) {
            return null;
        }
        String rel = url.substring(at + PREFIX.length());
        int q = rel.indexOf('?');
        File file = new File(folder(), q < 0 ? rel : rel.substring(0, q));
        return file.exists() ? file : null;
    }
}
