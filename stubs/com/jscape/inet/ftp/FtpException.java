/*
 * Stand-in for the jscape FTP library: the checked exception of the small FTP replacement (Ftp).
 * It carries a failed server reply or the IOException that stopped a transfer.
 */
package com.jscape.inet.ftp;

public class FtpException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FtpException(String message)
    {
        super(message);
    }

    public FtpException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
