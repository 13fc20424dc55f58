// Stand-in for the print service's work: its tasks, language and export type.
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintWork implements Serializable {

    private List<PrintTask> taskList = new ArrayList<>();
    private String printLang;
    private String expType;

    public List<PrintTask> getTaskList() { return taskList; }
    public void setTaskList(List<PrintTask> taskList) { this.taskList = taskList; }
    public void setPrintLang(String printLang) { this.printLang = printLang; }
    public String getExpType() { return expType; }
    public void setExpType(String expType) { this.expType = expType; }
}
