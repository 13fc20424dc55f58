// Stand-in for the platform's client view proxy: keeps the actions queued for the client, in order.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Map.Entry<String, Object>> actions = new ArrayList<>();

    @Override
    public void addAction(String actionName, Object param) {
        actions.add(Map.entry(actionName, param));
    }

    public List<Map.Entry<String, Object>> getActions() {
        return actions;
    }
}
