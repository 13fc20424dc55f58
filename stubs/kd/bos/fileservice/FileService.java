// Stand-in for the platform's file service: reads files of the local file folder.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileService {

    public InputStream getInputStream(String path) {
        return LocalFiles.open(path);
    }
}
