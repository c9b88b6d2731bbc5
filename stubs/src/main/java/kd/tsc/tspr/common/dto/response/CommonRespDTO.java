package kd.tsc.tspr.common.dto.response;

/**
 * Replacement of the sibling application's reply of a remote call (not to be had here): its result.
 */
public class CommonRespDTO<T> {

    private final T result;

    public CommonRespDTO(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
