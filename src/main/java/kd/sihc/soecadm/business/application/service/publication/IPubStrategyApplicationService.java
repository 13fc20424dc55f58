/*
 * Abstract post-operation strategy for publications, with one hook for a bill form and one for a
 * list, which also receives the operation result.
 */
package kd.sihc.soecadm.business.application.service.publication;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;

public abstract class IPubStrategyApplicationService {

    public abstract void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate);

    public abstract void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult);
}
