import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.store.MemoryStore;
import kd.bos.schedule.executor.AbstractTask;

/**
 * The host's part, and no more: loads a data file into the store, runs one entry point of the module and prints
 * the rows that changed.
 * <p>
 * {@code Start <data.json> <class> [argument] [bill entity]}
 * <ul>
 * <li>a task ({@code AbstractTask}): the argument is the JSON object of its parameters;</li>
 * <li>a message consumer ({@code MessageConsumer}): the argument is the message text;</li>
 * <li>a form plug-in ({@code AbstractFormPlugin}): the argument is the operation key fired on the first row of the
 * bill entity (by default the data file's first entity).</li>
 * </ul>
 * The data file maps entity numbers to rows; a nested object is a reference, a nested array an entry. Dates are
 * written as {@code yyyy-MM-dd} or relative to today as {@code @today}, {@code @today-1}, {@code @today+2}.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        JSONObject data = JSON.parseObject(Files.readString(Path.of(args[0])), Feature.OrderedField);
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                MemoryStore.save(entity, toObject(entity, (JSONObject) row));
            }
        }
        Map<String, String> before = snapshot();
        Object entry = Class.forName(args[1]).getDeclaredConstructor().newInstance();
        String argument = args.length > 2 ? args[2] : null;
        if (entry instanceof AbstractTask) {
            Map<String, Object> params = argument == null ? new HashMap<>() : JSON.parseObject(argument);
            ((AbstractTask) entry).execute(RequestContext.get(), params);
        } else if (entry instanceof MessageConsumer) {
            MessageAcker acker = new MessageAcker();
            ((MessageConsumer) entry).onMessage(argument, "example-message", false, acker);
            System.out.println("acked " + acker.getAcked() + ", denied " + acker.getDenied());
        } else if (entry instanceof AbstractFormPlugin) {
            String entity = args.length > 3 ? args[3] : data.keySet().iterator().next();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(entity);
            BillView view = new BillView(parameter, MemoryStore.rows(entity).get(0));
            view.addPlugin((AbstractFormPlugin) entry);
            view.invokeOperation(argument);
        } else {
            throw new IllegalArgumentException(args[1] + " is not a task, a message consumer or a form plug-in");
        }
        Map<String, String> after = snapshot();
        after.forEach((key, row) -> {
            if (!row.equals(before.get(key))) {
                System.out.println((before.containsKey(key) ? "changed " : "added   ") + key + " " + row);
            }
        });
    }

    private static DynamicObject toObject(String entity, JSONObject row) {
        DynamicObject obj = new DynamicObject(DynamicObjectType.of(entity));
        row.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                for (Object entryRow : (JSONArray) value) {
                    obj.getDynamicObjectCollection(key).addNew().copyValuesFrom(toObject(key, (JSONObject) entryRow));
                }
            } else if (value instanceof JSONObject) {
                obj.set(key, toObject(key, (JSONObject) value));
            } else {
                obj.set(key, toValue(value));
            }
        });
        return obj;
    }

    private static Object toValue(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (!(value instanceof String)) {
            return value;
        }
        String text = (String) value;
        LocalDate day = null;
        if (text.startsWith("@today")) {
            day = LocalDate.now().plusDays(text.length() > 6 ? Long.parseLong(text.substring(6).replace("+", "")) : 0);
        } else if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            day = LocalDate.parse(text);
        }
        return day == null ? text : Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Map<String, String> snapshot() {
        Map<String, String> rows = new LinkedHashMap<>();
        for (String entity : MemoryStore.entities()) {
            for (DynamicObject row : MemoryStore.rows(entity)) {
                rows.put(entity + "#" + row.getPkValue(), JSON.toJSONStringWithDateFormat(row.toMap(), "yyyy-MM-dd"));
            }
        }
        return rows;
    }
}
