package de.obvitix.common.bundles.messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;

/**
 * One log message as CdoLogger posts it on ADD_LOG_MESSAGE and CdoLogSink stores it.
 */
public class CdoLogMessage
{
	private final Instant        time;
	private final CdoLogSeverity severity;
	private final String         message;
	private final Throwable      throwable;
	private String               reason;
	private Object               reference;
	private String               origin;
	private int                  windowHashCode;
	/**
	 * A separate flag is kept because every int, including 0, is a possible hash code.
	 * hasWindowHashCode reports whether the setter ran, not whether the code is non-zero.
	 */
	private boolean              windowHashCodeSet;

	public CdoLogMessage(Instant time, CdoLogSeverity severity, String message, Throwable throwable)
	{
		this.time      = time;
		this.severity  = severity;
		this.message   = message;
		this.throwable = throwable;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public void setReference(Object reference)
	{
		this.reference = reference;
	}

	public Object getReference()
	{
		return this.reference;
	}

	public void setOrigin(String origin)
	{
		this.origin = origin;
	}

	public void setWindowHashCode(int windowHashCode)
	{
		this.windowHashCode    = windowHashCode;
		this.windowHashCodeSet = true;
	}

	/**
	 * @return true if a window hash code was set, so the message belongs to that window only
	 */
	public boolean hasWindowHashCode()
	{
		return this.windowHashCodeSet;
	}

	public int getWindowHashCode()
	{
		return this.windowHashCode;
	}

	public String getMessage()
	{
		return this.message;
	}

	public CdoLogSeverity getSeverity()
	{
		return this.severity;
	}

	/**
	 * Time, severity, origin, reason and message on one line, followed by the stack trace of the
	 * throwable when there is one.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Instant prints in ISO-8601 form in UTC, whatever the default time zone is.
		sb.append(this.time).append(' ').append(this.severity);
		if (this.origin != null)
			sb.append(" [").append(this.origin).append(']');
		if (this.reason != null)
			sb.append(" (").append(this.reason).append(')');
		// A null message text is written as "null".
		sb.append(' ').append(this.message);
		if (this.throwable != null)
		{
			StringWriter sw = new StringWriter();
			this.throwable.printStackTrace(new PrintWriter(sw));
			// printStackTrace ends with a line separator, and stripTrailing removes it so the
			// result does not end in an empty line.
			sb.append(System.lineSeparator()).append(sw.toString().stripTrailing());
		}
		return sb.toString();
	}
}
