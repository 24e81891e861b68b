package com.platform.symphony.soam;

/**
 * This class is the base class for all Symphony exceptions.
 */
public class SoamException extends java.lang.Exception
{
    /**
     * Default constructor
     */
    public SoamException()
    {
        // The cast selects the String constructor, leaving the message null and the cause unset.
        super((String)null);
        init();
    }

    /**
     * Constructor that takes a message.
     * @param message Error message for exception
     */
    public SoamException(String message)
    {
        super(message);
        init();
    }

    /**
     * Constructor that takes a message and an error code.
     * @param message Error message for exception
     * @param finalErrorCode Error code for exception
     */
    public SoamException(String message, int finalErrorCode)
    {
        super(message);
        init();
        m_errorCode = finalErrorCode;
    }

    /**
     * Constructor that takes a message and a cause.
     * @param message Error message for exception
     * @param cause The cause of this exception
     */
    public SoamException(String message, Throwable cause)
    {
        super(message, cause);
        init();
    }
    
    /**
     * Constructor that takes a cause.
     * @param cause The cause of this exception
     */
    public SoamException(Throwable cause)
    {
        super( cause );
        init();
    }

    /**
     * Returns the String representation of this exception, including its stack trace.
     * @return String representation of this exception.
     */
    public String toString()
    {
        // The text is built once and cached, including the stack trace, so stack trace changes
        // made later are not reflected.
        if (! m_haveToString)
        {
            synchronized(this)
            {
                if (! m_haveToString)
                {
                    // Joins the super.toString header and one stack frame per line.
                    StringBuffer sb = new StringBuffer(super.toString());
                    StackTraceElement[] ste = this.getStackTrace();
                    for ( int i = 0; i < ste.length; i++ )
                    {
                        sb.append("\n");
                        sb.append(ste[i].toString());
                    }
                    m_toString = sb.toString();
                    m_haveToString = true;
                }
            }
        }

        return m_toString;        
    }
    
    /**
     * This method returns the error code associated with this exception.
     * @return Error code associated with this exception.
     */
    public int getErrorCode()
    {
        return m_errorCode;
    }
    
    /**
     * This method returns the error type associated with this exception.
     * @return Error type associated with this exception.
     */
    public String getErrorType()
    {
        return m_errorType;
    }
    
    public Exception getEmbeddedException() throws SoamException
    {
        return m_embeddedException;
    }
    
    //------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------
    
    private void init()
    {
        m_toString = null;
        m_haveToString = false;
        m_errorCode = 0;
        m_errorType = s_ERROR_TYPE_SOAM_EXCEPTION ;
        // init sets this to false and every constructor calls init, so the field initializer true
        // is always overwritten.
        m_applyDebugAction = false;
    }

    //------------------------------------------------------------------
    // Package protected methods
    //------------------------------------------------------------------
    
    SoamException( String msg, 
                   int errCode, 
                   Exception embeddedException )
    {
        super( msg );
        init();
        m_errorCode = errCode;
        m_embeddedException = embeddedException;
    }
    
    SoamException( String msg, 
                   int errCode, 
                   String errType )
    {
        super( msg );
        init();
        m_errorCode = errCode;
        // This constructor overrides the default error type set by init; the other constructors
        // leave it as SoamException.
        m_errorType = errType;
    }
    
    void setErrorType( String errType )
    {
        m_errorType = errType;
    }
    
    boolean isCustomizedDebugActionApplied()
    {
       return m_applyDebugAction;
    }
    
    //------------------------------------------------------------------
    // Data members
    //------------------------------------------------------------------

    private String    m_toString  = null;
    private volatile boolean m_haveToString = false;
    private int       m_errorCode = 0;
    private String    m_errorType = null;
    private Exception m_embeddedException = null;
    boolean           m_applyDebugAction = true;
    /**
     * These error type names are mutable package statics, not constants.
     */
    static String s_ERROR_TYPE_SOAM_EXCEPTION = "SoamException";
    static String s_ERROR_TYPE_FAILURE_EXCEPTION = "FailureException";
    static String s_ERROR_TYPE_FATAL_EXCEPTION = "FatalException";
}
