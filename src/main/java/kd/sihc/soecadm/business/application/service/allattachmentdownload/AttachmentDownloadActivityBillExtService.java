/*
 * Declares an empty public class with no members or behaviour.
 */
package kd.sihc.soecadm.business.application.service.allattachmentdownload;

public class AttachmentDownloadActivityBillExtService {}
