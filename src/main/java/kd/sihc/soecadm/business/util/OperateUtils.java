/*
 * Runs a named operation on a related form view and shows the first error message on the calling
 * view when it fails. invokeParentOperate targets the direct parent view, and invokeOperate
 * targets the view whose page id is in the "pageId" custom parameter. Both return false only when
 * the operation ran and reported failure. A missing target view or a null result counts as
 * success.
 */
package kd.sihc.soecadm.business.util;

import java.util.List;
import java.util.Objects;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OperateUtils {


    /**
     * When the view has no parent, the operation is skipped and true is returned.
     */
    public static Boolean invokeParentOperate(IFormView view, String operate) {
        IFormView parentView = view.getParentView();
        if(Objects.isNull(parentView)){
            return true;
        }
        OperationResult operationResult = parentView.invokeOperation(operate);
        // A null result is treated like a success, so the caller carries on.
        if(!Objects.isNull(operationResult) && !operationResult.isSuccess()){
            List<IOperateInfo> infoList = operationResult.getAllErrorOrValidateInfo();
            if(CollectionUtils.isNotEmpty(infoList)){
                // Only the first error or validation message is shown, even when there are
                // several.
                view.showErrorNotification(infoList.get(0).getMessage());
            }else{
                view.showErrorNotification(operationResult.getMessage());
            }
            // This is always false here, because the branch is entered only on failure.
            return operationResult.isSuccess();
        }
        return true;
    }

    public static Boolean invokeOperate(IFormView view,String operate){
        String pageId = (String) view.getFormShowParameter().getCustomParam("pageId");
        // If the show parameter carries no pageId, nothing runs and true is returned.
        if(StringUtils.isEmpty(pageId)){
            return true;
        }
        IFormView parentView = view.getView(pageId);
        // An id that resolves to no view is also treated as success.
        if(parentView != null) {
            OperationResult operationResult = parentView.invokeOperation(operate);
            if(!Objects.isNull(operationResult) && !operationResult.isSuccess()){
                List<IOperateInfo> infoList = operationResult.getAllErrorOrValidateInfo();
                if(CollectionUtils.isNotEmpty(infoList)){
                    view.showErrorNotification(infoList.get(0).getMessage());
                }else{
                    view.showErrorNotification(operationResult.getMessage());
                }
                return operationResult.isSuccess();
            }
            return true;
        }
        return true;

    }
}
