// Stand-in for the platform's operation message (error or validation info).
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
