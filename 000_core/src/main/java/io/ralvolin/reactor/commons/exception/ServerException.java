/*
 * Unchecked exception with only a message; GlobalExceptionHandler reports it as code 500.
 */
package io.ralvolin.reactor.commons.exception;

/**
 * 服务端异常
 */
public class ServerException extends RuntimeException {

    public ServerException(String message) {
        super(message);
    }
}
