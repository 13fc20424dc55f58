// Stand-in for the platform's file service extension: maps an attachment URL to its stored path.
package kd.bos.fileservice.extension;

import kd.bos.fileservice.LocalFiles;

public class FileServiceExt {

    public String getRealPath(String url) {
        return LocalFiles.pathOf(url);
    }
}
