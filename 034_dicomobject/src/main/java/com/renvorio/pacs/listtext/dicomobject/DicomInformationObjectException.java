/*
 * Checked exception that carries a Problem category besides the message and cause, so callers can
 * branch on getProblem. The factory raises NotSupportedSOPClassUID when no provider matches a SOP
 * Class UID.
 */
package com.renvorio.pacs.listtext.dicomobject;

public class DicomInformationObjectException extends Exception {

	private Problem problem;
	
	public enum Problem {
		Undefined,
		NotSupportedSOPClassUID,
		NotSupportedTransferUID,
		DataReadingProblem,
		DataWritingProblem,
		PixelDataReadingProblem,
		PixelDataWritingProblem,
		DicomObjectNotSupported
	}
	
	public DicomInformationObjectException(Problem problem, String msg) {
		super(msg);
		this.problem = problem;
	}

	public DicomInformationObjectException(Problem problem, String msg, Throwable cause) {
		super(msg,cause);
		this.problem = problem;
	}

	public DicomInformationObjectException(Problem problem, Throwable cause) {
		super(cause);
		this.problem = problem;
	}

	public Problem getProblem() {
		return problem;
	}
	
}
