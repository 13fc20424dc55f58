/*
 * Seeds two persons with cadre files, grading rows and cadre records in the test store, then calls
 * QueryCadreFileImplQueryServiceImpl directly and checks which rows it picks. Only current-version
 * files with business status "1" come back, and only the current grading row is returned as the
 * extension. A person counts as a cadre while the end date of the current cadre record is still
 * ahead.
 */
package kd.sihc.soecadm.business.queryservice.cadrefile.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.TestData;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * Another module asks for a person's cadre files, their grading extension and whether the person is a cadre.
 */
class QueryCadreFileImplQueryServiceImplTest {

    /**
     * Built with new rather than through ServiceFactory.
     */
    private final QueryCadreFileImplQueryServiceImpl service = new QueryCadreFileImplQueryServiceImpl();
    private long li;
    private long wang;

    @BeforeEach
    void seed() {
        TestData.reset();
        // Ids of the two persons, fresh for each test because seed runs before every test.
        li = TestData.row("hrpi_person", "name", "Li").getLong("id");
        wang = TestData.row("hrpi_person", "name", "Wang").getLong("id");
        TestData.row("soebs_cadrefile", "person", li, "number", "CF-1", "iscurrentversion", true,
                "datastatus", "1", "businessstatus", "1");
        // Li has three files: CF-1 is the one to find, CF-0 is an old version, and CF-X is current
        // but has business status "0".
        TestData.row("soebs_cadrefile", "person", li, "number", "CF-0", "iscurrentversion", false,
                "datastatus", "1", "businessstatus", "1");
        TestData.row("soebs_cadrefile", "person", li, "number", "CF-X", "iscurrentversion", true,
                "datastatus", "1", "businessstatus", "0");
        // Wang's current flag is the string "1" rather than true, yet the lookup for Wang below
        // still returns CF-2.
        TestData.row("soebs_cadrefile", "person", wang, "number", "CF-2", "iscurrentversion", "1",
                "datastatus", "1", "businessstatus", "1");
        TestData.row("soecs_cafilenontsprop", "person", li, "grade", "A", "iscurrentversion", "1");
        TestData.row("soecs_cafilenontsprop", "person", li, "grade", "B", "iscurrentversion", "0");
        TestData.row("soecs_cafilenontsprop", "person", wang, "grade", "C", "iscurrentversion", "1");
        // Li's cadre record ends thirty days ahead, while Wang's ended yesterday.
        TestData.row("hrpi_empcadre", "person", li, "iscurrentversion", "1", "enddate", DateUtils.getMinusDate(-30));
        TestData.row("hrpi_empcadre", "person", wang, "iscurrentversion", "1", "enddate", DateUtils.getMinusDate(1));
    }

    /**
     * Reads one field from each row and keeps the service's order, so the list comparison also
     * proves there is no extra row.
     */
    private static List<String> values(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void givesCurrentValidFilesOfThePerson() {
        assertEquals(List.of("CF-1"), values(service.getCadreFileListByPersonId(li), "number"));
        assertEquals(List.of("CF-2"), values(service.getCadreFileListByPersonId(wang), "number"));
        assertEquals(List.of("A"), values(service.getCadFileNonTsPropByPersonId(li), "grade"));
        // An unknown person id gives an empty list, not null.
        assertTrue(service.getCadreFileListByPersonId(999L).isEmpty());
    }

    @Test
    void isCadreWhileCurrentRecordRuns() {
        assertTrue(service.isCadre(li));
        assertFalse(service.isCadre(wang));
        // A person with no cadre record is not a cadre.
        assertFalse(service.isCadre(999L));
    }
}
