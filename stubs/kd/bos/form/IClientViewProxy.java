// Stand-in for the platform's client view proxy: actions queued for the client.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);
}
