// Stand-in for the platform's print template service interface.
package kd.bos.template.orgctrl.service;

import java.util.List;
import java.util.Map;

public interface IPrintTemplateService {

    List<Map<String, Object>> getUserPermPrintTemplateList(String formId);
}
