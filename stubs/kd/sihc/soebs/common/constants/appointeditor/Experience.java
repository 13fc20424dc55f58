// Stand-in for the sibling module's resume experience line: period, company, department, position and post type.
package kd.sihc.soebs.common.constants.appointeditor;

public class Experience {
    private final String startDate;
    private final String endDate;
    private final String company;
    private final String department;
    private final String position;
    private final String posType;

    public Experience(String startDate, String endDate, String company, String department, String position,
                      String posType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.company = company;
        this.department = department;
        this.position = position;
        this.posType = posType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }
}
