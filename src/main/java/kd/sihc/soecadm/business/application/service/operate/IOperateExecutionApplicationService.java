/*
 * Declares four entry points that take a finished operation and its view and hand them to
 * strategies. The convocation and outside-audit entry points take the successful ids, and the two
 * publication entry points take the event arguments.
 */
package kd.sihc.soecadm.business.application.service.operate;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * @desc 统一接口，小的操作策略给到具体实现类
 */

public interface IOperateExecutionApplicationService {

    void convoOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view);

    void pubBatOperationExecution(AfterDoOperationEventArgs args, IFormView view);

    void pubPerOperationExecution(AfterDoOperationEventArgs args, IFormView view);

    void outAuditOperationExecution(List<Object> successIdList, AbstractOperate abstractOperate, IFormView view);
}
