package com.qoppa.pdf;

/**
 * STAND-IN for the PDF viewer bean's checked load error; the message says what went wrong.
 */
public class PDFException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PDFException(String message)
	{
		super(message);
	}
}
