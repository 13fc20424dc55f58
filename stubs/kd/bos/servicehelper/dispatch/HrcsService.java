// Stand-in for the hrcs prompt-template service: reads prompt rows of the in-memory store
// (entity hrcs_prompt: content, html; the code names no entity here).
package kd.bos.servicehelper.dispatch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class HrcsService {

    private HrcsService() {
    }

    /** [promptId] -> {content, html} of the prompt (empty when unknown). */
    public static Object getContentAndHtml(Object[] args) {
        DynamicObject prompt = Rows.byId("hrcs_prompt", Rows.arg(args, 0));
        Map<String, Object> answer = new HashMap<>();
        if (prompt != null) {
            answer.put("content", prompt.getString("content"));
            answer.put("html", prompt.getString("html"));
        }
        return answer;
    }
}
