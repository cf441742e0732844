/*
 * Checked exception for the authorisation requests that carries an int code next to the usual
 * message and cause. Constructors that take no code leave it at TS_AUTH_EXCEPTION_UNKOWN_ERROR.
 * TSAuthGetter uses the code-taking constructors to tell timeouts apart from other IO failures.
 */
package com.game.count.platform.auth;

public class TSAuthException extends Exception {

    private static final long serialVersionUID = 1L;
    
    /**
     * It starts from the unknown-error value (0), and only the constructors with a code parameter
     * or setCode change it.
     */
    private int code = TS_AUTH_EXCEPTION_UNKOWN_ERROR;

    /**
     * Unkown error
     */
    public static int TS_AUTH_EXCEPTION_UNKOWN_ERROR = 0;

    /**
     * Json parser error
     */
    public static int TS_AUTH_EXCEPTION_JSON_PARSE_ERROR = 1;

    /**
     * Json mapping error
     */
    public static int TS_AUTH_EXCEPTION_JSON_MAPPING_ERROR = 2;

    /**
     * IO error
     */
    public static int TS_AUTH_EXCEPTION_IO_ERROR = 3;

    /**
     * Connect timeout error
     */
    public static int TS_AUTH_EXCEPTION_CONNECT_TIMEOUT = 4;
    
    public TSAuthException() {
    }
    
    public TSAuthException(int code) {
        this.code = code;
    }

    public TSAuthException(Exception exception) {
        super(exception);
    }
    
    public TSAuthException(Exception exception, int code) {
        super(exception);
        this.code = code;
    }

    public TSAuthException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }
    
    public TSAuthException(String detailMessage, Exception exception, int code) {
        super(detailMessage, exception);
        this.code = code;
    }
    
    public int getCode(){
        return code;
    }
    
    public void setCode(int code){
        this.code = code;
    }
}
