// Stand-in for the bes anonymous-evaluation service: reads the anonymous-evaluation setting row of the
// in-memory store (entity bes_anonconfig; the code names no entity here) and makes account/password pairs.
package kd.bos.servicehelper.dispatch;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;

public final class BesEvalTaskAnonService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private BesEvalTaskAnonService() {
    }

    /** [] -> {success, message, configInfo: the setting row}; unsuccessful when there is none. */
    public static Object getAnonConfig(Object[] args) {
        List<DynamicObject> configs = MemoryStore.rows("bes_anonconfig");
        Map<String, Object> answer = Rows.result(!configs.isEmpty(), configs.isEmpty() ? "no anonymous evaluation setting" : null);
        answer.put("configInfo", configs.isEmpty() ? null : configs.get(0));
        return answer;
    }

    /**
     * [{evaluatornummax, accountletter, accountnumdigit, pwdnumdigit}] -> {success, message, accountInfo}:
     * that many pairs, account = letters + a zero-padded sequence number, password = random digits.
     */
    public static Object generateAnonAccount(Object[] args) {
        Map<?, ?> param = (Map<?, ?>) args[0];
        int count = (int) Rows.id(param.get("evaluatornummax"));
        int accountDigits = Math.max(1, (int) Rows.id(param.get("accountnumdigit")));
        int pwdDigits = Math.max(6, (int) Rows.id(param.get("pwdnumdigit")));
        String letters = param.get("accountletter") == null ? "" : String.valueOf(param.get("accountletter"));
        List<Map<String, Object>> accounts = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            StringBuilder pwd = new StringBuilder();
            for (int d = 0; d < pwdDigits; d++) {
                pwd.append(RANDOM.nextInt(10));
            }
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("accountanon", letters + String.format("%0" + accountDigits + "d", i));
            account.put("passwordanon", pwd.toString());
            accounts.add(account);
        }
        Map<String, Object> answer = Rows.result(true, null);
        answer.put("accountInfo", accounts);
        return answer;
    }
}
