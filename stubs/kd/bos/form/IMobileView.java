// Stand-in for the platform's mobile form view marker.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
