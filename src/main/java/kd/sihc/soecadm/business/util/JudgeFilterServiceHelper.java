/*
 * Evaluates a QFilter against one in-memory DynamicObject instead of the database. judgeFilter
 * tests the filter's own condition with compareFilter and then folds in its nested filters;
 * compareFilter settles null and empty cases and dispatches on the operator to the typed compare
 * methods, which handle Boolean, whole-number and BigDecimal values, Dates for ordering, and the
 * string form of everything else.
 */
package kd.sihc.soecadm.business.util;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.utils.ExcludeGeneratedReport;

import org.apache.commons.collections.CollectionUtils;

/**
 * 根据条件对数据对象进行 qfilter的判断
 */
public class JudgeFilterServiceHelper {
    private static final Log LOGGER = LogFactory.getLog(JudgeFilterServiceHelper.class);

  /**
   * 过滤表达式
   * @param dataModel 判断对象
   * @param filter 过滤器
   * @return true:过滤条件满足,false:过滤条件不满足
   */
 @ExcludeGeneratedReport
  public static Boolean judgeFilter(final DynamicObject dataModel, final QFilter filter) {

      boolean flag = compareFilter(dataModel,filter);
      final List<QFilter.QFilterNest> nests = filter.getNests(false);

      if (CollectionUtils.isNotEmpty(nests)) {
          for (final QFilter.QFilterNest nest : nests) {
              // Nests fold strictly left to right with no precedence, so A and B or C is read as
              // (A and B) or C; the short-circuit operators skip a nested filter whose result
              // cannot change flag.
              flag = nest.isAnd() ? flag && judgeFilter(dataModel,nest.getFilter()) :
                     flag || judgeFilter(dataModel,nest.getFilter());
          }
      }

      return flag;
  }

    private static boolean compareFilter(final DynamicObject dataModel, final QFilter filter) {
        boolean ruleFlag = false;
        // When the filter value is an expression it is read as another property name on the same
        // object, so a filter can compare two fields of one row.
        final Object rightValue = filter.isExpressValue() ? dataModel.get((String)filter.getValue()) : filter.getValue();
        final Object leftValue = dataModel.get(filter.getProperty());

        // This first pass settles null and empty cases: a null property matches !=, <>, not like,
        // not in and is null, a non-empty one matches is not null, and an empty one matches =
        // against a QEmptyValue. Operators are lower-cased with Locale.ROOT, so IN or Not Like
        // match whatever the default locale.
        switch(filter.getCP().toLowerCase(Locale.ROOT)) {
        case "!=":
        case "<>":
            if (Objects.isNull(dataModel.get(filter.getProperty()))) {
                return true;
            }
            break;
        case "not like":
            if (Objects.isNull(dataModel.get(filter.getProperty()))) {
                return true;
            }
            break;
        case "not in":
            if (Objects.isNull(dataModel.get(filter.getProperty()))) {
                return true;
            }
            break;
        case "is null":
            if (Objects.isNull(dataModel.get(filter.getProperty()))) {
                return true;
            }
            break;
        case "is not null":
            if (!HRObjectUtils.isEmpty(leftValue)) {
                return true;
            }
            break;
            case "=":
                if (HRObjectUtils.isEmpty(leftValue) && rightValue instanceof QEmptyValue) {
                    return true;
                }
        }

        // Past the shortcuts, a null on either side makes the condition false, and so does any
        // operator not listed below.
        if (!Objects.isNull(leftValue) && !Objects.isNull(rightValue)) {
            switch(filter.getCP().toLowerCase(Locale.ROOT)) {
                //对空单独处理
                case "=":
                    if (HRObjectUtils.isEmpty(leftValue) && rightValue instanceof QEmptyValue) {
                        ruleFlag = true;
                    } else {
                        ruleFlag = compareEquals(leftValue, rightValue);
                    }
                    break;
            case ">":
                ruleFlag = compareLargeThan(leftValue, rightValue);
                break;
            case ">=":
                // >= and <= are the negations of the strict tests, so they share their type rules;
                // for example 5 >= 5 is true because 5 < 5 is false.
                ruleFlag = !compareLessThan(leftValue, rightValue);
                break;
            case "<":
                ruleFlag = compareLessThan(leftValue, rightValue);
                break;
            case "<=":
                ruleFlag = !compareLargeThan(leftValue, rightValue);
                break;
                case "!=":
            case "<>":
                ruleFlag = !compareEquals(leftValue, rightValue);

                break;
                case "like":
			// ftlike uses the same pattern rules as like.
			case "ftlike":
                ruleFlag = compareLike(leftValue, rightValue);
                break;
            case "not like":
                ruleFlag = !compareLike(leftValue, rightValue);
                break;
            case "in":
                ruleFlag = compareIn(leftValue, rightValue);
                break;
            case "not in":
                ruleFlag = !compareIn(leftValue, rightValue);
                break;
            case "is null":
                // Only a non-null left value reaches this point, so is null evaluates false here.
                ruleFlag = Objects.isNull(dataModel.get(filter.getProperty()));
                break;
            case "is not null":
                ruleFlag = Objects.nonNull(dataModel.get(filter.getProperty()));
                break;
            }

            return ruleFlag;
        } else {
            return false;
        }
    }


    /**
     * 等于字符 数值
     * @param leftValue 比较值
     * @param rightValue 过滤值
     * @return true : 满足, false:不满足
     */
 @ExcludeGeneratedReport
    public static boolean compareEquals(final Object leftValue, final Object rightValue) {
        boolean ruleFlag = false;

        // A Boolean is compared with a Boolean directly, otherwise as "1" or "0" against the other
        // side's text, so true equals "1".
        if (leftValue instanceof Boolean) {
            ruleFlag = rightValue instanceof Boolean
                       ? ((Boolean)leftValue).compareTo((Boolean)rightValue) == 0
                       : HRStringUtils
                               .equals((Boolean)leftValue ? "1" : "0", String.valueOf(rightValue));
        } else if (leftValue instanceof Integer || leftValue instanceof Long
                   || leftValue instanceof BigDecimal) {
            // Whole numbers and BigDecimal compare by value through compareTo, so 5 equals 5.00; a
            // right value of any other type becomes 0 in transferBigDecimal.
            ruleFlag = transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) == 0;
        } else {
            String leftStr =
                    leftValue instanceof LocaleString ? ((LocaleString)leftValue).getLocaleValue()
                                                      : String.valueOf(leftValue);
            String rightStr =
                    rightValue instanceof LocaleString ? ((LocaleString)rightValue).getLocaleValue()
                                                       : String.valueOf(rightValue);
            // Other values compare as exact, case-sensitive text, a LocaleString by its
            // current-locale value; an empty left value never matches.
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) == 0;
        }

        return ruleFlag;
    }

    /**
     * 包含字符 数值
     * @param leftValue 比较值
     * @param rightValue 过滤值
     * @return true : 满足, false:不满足
     */
    public static boolean compareIn(final Object leftValue, final Object rightValue) {
        if (!Objects.isNull(rightValue) && !Objects.isNull(leftValue)) {
            if (leftValue instanceof Boolean) {
                String dataStr = (Boolean)leftValue ? "1" : "0";
                // The right value must be a List; membership is tested on the left value's string
                // form, so Long 12 is in ["12","13"], and a Boolean is looked up as "1" or "0".
                List<String> filterList = (List<String>)rightValue;
                return filterList.contains(dataStr);
            } else {
                List<String> filterList = (List<String>)rightValue;
                return filterList.contains(String.valueOf(leftValue));
            }
        } else {
            return false;
        }
    }

    /**
     * 包含模式匹配字符 数值
     * @param leftValue 比较值
     * @param rightValue 过滤值
     * @return true : 满足, false:不满足
     */
    public static boolean compareLike(final Object leftValue, final Object rightValue) {
        final String dataStr = String.valueOf(leftValue);
        final String filterStr = String.valueOf(rightValue);
        // A null or empty pattern matches everything, while a null or empty data value matches
        // nothing.
        if (!Objects.isNull(rightValue) && !HRStringUtils.isEmpty(filterStr)) {
            if (!Objects.isNull(leftValue) && !HRStringUtils.isEmpty(dataStr)) {
                // Only leading and trailing % act as wildcards: %ab% means contains, %ab ends
                // with, ab% starts with, and a pattern without % never matches; every % is
                // stripped before the test, so %a%b% looks for ab.
                if (filterStr.startsWith("%") && filterStr.endsWith("%")) {
                    return dataStr.contains(filterStr.replace("%",""));
                } else if (filterStr.startsWith("%")) {
                    return dataStr.endsWith(filterStr.replace("%",""));
                } else {
                    return filterStr.endsWith("%")
                           ? dataStr.startsWith(filterStr.replace("%",""))
                           : false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private static BigDecimal transferBigDecimal(final Object dataValue) {
        // Converts Integer, Long or BigDecimal to BigDecimal; any other type, including null,
        // yields zero.
        BigDecimal result = new BigDecimal(0);
        if (dataValue instanceof Integer) {
            result = new BigDecimal((Integer)dataValue);
        } else if (dataValue instanceof Long) {
            result = new BigDecimal((Long)dataValue);
        } else if (dataValue instanceof BigDecimal) {
            result = (BigDecimal)dataValue;
        }

        return result;
    }

    /**
     * 小于 字符 数值
     * @param leftValue 比较值
     * @param rightValue 过滤值
     * @return true : 满足, false:不满足
     */
    @ExcludeGeneratedReport
    public static boolean compareLessThan(final Object leftValue, final Object rightValue) {
        boolean ruleFlag = false;
        // A Date left value needs a Date right value; before() is strict, so equal dates are not
        // less.
        if (leftValue instanceof Date) {
            Date dateValue = (Date)leftValue;
            Date dateFilter = (Date)rightValue;
            ruleFlag = dateValue.before(dateFilter);
        } else if (leftValue instanceof Integer || leftValue instanceof Long
                   || leftValue instanceof BigDecimal) {
            ruleFlag = transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) < 0;
        } else if (leftValue instanceof Boolean) {
            // For Booleans false sorts before true; against a non-Boolean the "0" or "1" text is
            // compared lexicographically.
            ruleFlag = rightValue instanceof Boolean
                       ? ((Boolean)leftValue).compareTo((Boolean)rightValue) < 0
                       : ((Boolean)leftValue ? "1" : "0").compareTo(String.valueOf(rightValue)) < 0;
        } else {
            String leftStr =
                    leftValue instanceof LocaleString ? ((LocaleString)leftValue).getLocaleValue()
                                                      : String.valueOf(leftValue);
            String rightStr =
                    rightValue instanceof LocaleString ? ((LocaleString)rightValue).getLocaleValue()
                                                       : String.valueOf(rightValue);
            // Text order is String.compareTo by UTF-16 code unit, so "10" sorts before "9"; an
            // empty left value is never less.
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) < 0;
        }

        return ruleFlag;
    }

    /**
     * 大于 字符 数值
     * @param leftValue 比较值
     * @param rightValue 过滤值
     * @return true : 满足, false:不满足
     */
    @ExcludeGeneratedReport
    public static boolean compareLargeThan(final Object leftValue, final Object rightValue) {
        boolean ruleFlag = false;
        // Mirror of compareLessThan using after() and a positive compareTo; equal values are never
        // greater.
        if (leftValue instanceof Date) {
            Date dateValue = (Date)leftValue;
            Date dateFilter = (Date)rightValue;
            ruleFlag = dateValue.after(dateFilter);
        } else if (leftValue instanceof Integer || leftValue instanceof Long
                   || leftValue instanceof BigDecimal) {
            ruleFlag = transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) > 0;
        } else if (leftValue instanceof Boolean) {
            ruleFlag = rightValue instanceof Boolean
                       ? ((Boolean)leftValue).compareTo((Boolean)rightValue) > 0
                       : ((Boolean)leftValue ? "1" : "0").compareTo(String.valueOf(rightValue)) > 0;
        } else {
            String leftStr =
                    leftValue instanceof LocaleString ? ((LocaleString)leftValue).getLocaleValue()
                                                      : String.valueOf(leftValue);
            String rightStr =
                    rightValue instanceof LocaleString ? ((LocaleString)rightValue).getLocaleValue()
                                                       : String.valueOf(rightValue);
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) > 0;
        }

        return ruleFlag;
    }

}
