// Stand-in for the platform's print service (the renderer is not rebuilt): keeps each print work,
// readable, and answers with a task id and one attachment id per print task.
package kd.bos.print.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public final class BosPrintServiceHelper {

    private static final List<PrintWork> WORKS = Collections.synchronizedList(new ArrayList<>());

    private BosPrintServiceHelper() {
    }

    public static PrtAttach execPrint(PrintWork work) {
        WORKS.add(work);
        PrtAttach result = new PrtAttach();
        result.setTaskId(UUID.randomUUID().toString().replace("-", ""));
        for (PrintTask ignored : work.getTaskList()) {
            PrtAttach.AttachDetail detail = new PrtAttach.AttachDetail();
            detail.setAttachId(UUID.randomUUID().toString().replace("-", ""));
            result.getAttachDetail().add(detail);
        }
        return result;
    }

    public static List<PrintWork> getWorks() {
        return new ArrayList<>(WORKS);
    }
}
