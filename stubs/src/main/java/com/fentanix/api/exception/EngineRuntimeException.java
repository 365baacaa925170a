/* Stand-in for the content engine's client API, written for this project: what the server refuses. */
package com.fentanix.api.exception;

public class EngineRuntimeException extends RuntimeException {
    public EngineRuntimeException(ExceptionCode code, Object... args) {
        super(code.format(args));
    }

    public EngineRuntimeException(Throwable cause, ExceptionCode code, Object[] args) {
        super(code.format(args), cause);
    }
}
