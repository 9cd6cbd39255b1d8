/*
 * Unchecked wrapper that carries an IOException as its cause.
 */
package com.pririlia.easyword.exception;

import java.io.IOException;

/**
 * IO运行时异常
 *
 */
public class IORuntimeException extends RuntimeException
{
    public IORuntimeException(IOException e)
    {
        super(e);
    }
}
