// Stand-in for the platform's file service extension factory.
package kd.bos.fileservice.extension;

public final class FileServiceExtFactory {

    private static final FileServiceExt ATTACH = new FileServiceExt();

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH;
    }
}
