/*
 * Checks three shared helpers with JUnit 5. The date checks compare DateUtils results with dates
 * built from the same LocalDate.now() reading. The range check feeds NumberRangeCheckUtils fixed
 * strings, and the lookup checks resolve codes through EnumUtils.getEnumByCode and each enum's own
 * getByCode.
 */
package kd.sihc.soecadm.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * The rules of the module's own common classes that the jobs rest on: day boundaries, the probation range check and
 * the lookup of an enum by its code.
 */
class CommonRulesTest {

    /**
     * Midnight of the given day in the JVM default zone, as a Date; the expected values of the
     * date helpers are built with it.
     */
    private static Date startOf(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void dayBoundaries() {
        LocalDate today = LocalDate.now();
        assertEquals(startOf(today), DateUtils.getTodayStartDate());
        assertEquals(DateUtils.getTodayStartDate(), DateUtils.getLocalDate());
        // getMinusDate counts days back, so a negative count moves forward: -5 gives the start of
        // the day five days ahead.
        assertEquals(startOf(today.minusDays(1)), DateUtils.getMinusDate(1));
        assertEquals(startOf(today.plusDays(5)), DateUtils.getMinusDate(-5));
        // The ISO yyyy-MM-dd text of today with its dashes removed is the expected yyyyMMdd form;
        // a null date must give null, not an exception.
        assertEquals(today.toString().replace("-", ""), DateUtils.getLocalDateStr(DateUtils.now(), "yyyyMMdd"));
        assertNull(DateUtils.getLocalDateStr(null, "yyyyMMdd"));
    }

    @Test
    void probationMonthsAreWholeNumbersFromOneToSixty() {
        // The padded " 12 " is asserted in range, so surrounding spaces must be ignored.
        for (String inRange : new String[]{"1", "60", " 12 "}) {
            assertTrue(NumberRangeCheckUtils.isNumberInRange(inRange), inRange);
        }
        // Both bounds are inclusive, so 0 and 61 fail; fractions, negatives, blanks, null and
        // non-numbers also fail rather than throw.
        for (String outOfRange : new String[]{"0", "61", "-1", "1.5", "", " ", null, "abc"}) {
            assertFalse(NumberRangeCheckUtils.isNumberInRange(outOfRange), String.valueOf(outOfRange));
        }
    }

    @Test
    void enumsAreFoundByCode() {
        // The generic lookup and an enum's own getByCode are both used: "a" gives APPOINT, "r"
        // gives REMOVE and "1" gives OUTER.
        assertEquals(AppRemTypeEnum.APPOINT, EnumUtils.getEnumByCode("a", AppRemTypeEnum.class));
        assertEquals(AppRemTypeEnum.REMOVE, AppRemTypeEnum.getByCode("r"));
        assertEquals(AppRemPersonType.OUTER, AppRemPersonType.getByCode("1"));
        // An unknown or null code yields null on both routes instead of throwing.
        assertNull(EnumUtils.getEnumByCode("x", AppRemTypeEnum.class));
        assertNull(EnumUtils.getEnumByCode(null, AppRemPersonType.class));
        assertNull(AppRemTypeEnum.getByCode("x"));
    }
}
