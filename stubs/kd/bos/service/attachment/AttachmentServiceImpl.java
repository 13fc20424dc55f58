// Stand-in for the platform's attachment service: whether stored attachment paths are encrypted
// (system property kd.attachment.encryptPath, default false).
package kd.bos.service.attachment;

public class AttachmentServiceImpl {

    public boolean isEncrptyPath() {
        return Boolean.getBoolean("kd.attachment.encryptPath");
    }
}
