/* Stand-in for the content engine's client API, written for this project: error codes and their messages. */
package com.fentanix.api.exception;

import java.text.MessageFormat;

public enum ExceptionCode {
    E_OBJECT_NOT_FOUND("Requested item not found: {0}"),
    E_NOT_UNIQUE("{0} already exists"),
    E_BAD_VALUE("Refused: {0}"),
    E_UNEXPECTED_EXCEPTION("An unexpected exception occurred"),
    EVENT_CM_CIRCULARITY("Class circularity while defining {0} from Code Module content element {1}"),
    EVENT_CM_CLASS_FORMAT("Code Module content element {1} is not a valid class file (while loading {0})");

    private final String message;

    ExceptionCode(String message) {
        this.message = message;
    }

    String format(Object[] args) {
        return MessageFormat.format(message, args);
    }
}
