// Stand-in for the sibling module's licence-certificate check response (result: a prompt type name).
package kd.sihc.soebs.common.constants.dto.response.cert;

import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

public class CertResDTO<T> extends ResponseDTO<T> {
    private static final long serialVersionUID = 1L;

    public CertResDTO(Boolean success, String message, T result) {
        super(success, message, result);
    }
}
