// Stand-in for the platform's confirm callback: the callback id and the plug-in that hears the answer.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final String pluginName;

    public ConfirmCallBackListener(String callBackId, String pluginName) {
        this.callBackId = callBackId;
        this.pluginName = pluginName;
    }
}
