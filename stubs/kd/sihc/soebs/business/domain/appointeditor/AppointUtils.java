// Stand-in for the sibling module's resume utilities: merges experience lines and writes them as text.
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.sihc.soebs.common.constants.appointeditor.Experience;

public class AppointUtils {

    /** "yyyy.MM" end date that stands for "still ongoing". */
    private static final String OPEN_END = "2999.12";

    /** Work and education lines in one list, by start date (lines without one last). */
    public static List<Experience> generateHandleList(List<Experience> workList, List<Experience> eduList) {
        List<Experience> all = new ArrayList<>(workList);
        all.addAll(eduList);
        all.sort(Comparator.comparing(exp -> exp.getStartDate() == null || exp.getStartDate().isEmpty()
                ? "9999.99" : exp.getStartDate()));
        return all;
    }

    /** One line per experience: "start--end company department position", an open end left blank. */
    public static List<String> generateHandleStr(List<Experience> experiences) {
        List<String> lines = new ArrayList<>(experiences.size());
        for (Experience exp : experiences) {
            String end = OPEN_END.equals(exp.getEndDate()) || exp.getEndDate() == null ? "" : exp.getEndDate();
            StringBuilder line = new StringBuilder();
            line.append(nonNull(exp.getStartDate())).append("--").append(String.format("%-7s", end)).append(' ')
                    .append(nonNull(exp.getCompany())).append(nonNull(exp.getDepartment())).append(nonNull(exp.getPosition()));
            lines.add(line.toString());
        }
        return lines;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
