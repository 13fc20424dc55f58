/*
 * Deprecated string-keyed lookup; every key, arcver included, reaches the default branch and
 * returns context, initialised to null.
 */
package kd.sihc.soecadm.business.application.service.subcheck.list;

@Deprecated
public class MultipleContextFactory {

    public static MultipleContext getContext(String param) {
        MultipleContext context = null;
        switch (param) {
            case "arcver":
            default:
                return context;
        }
    }
}
