/*
 * Base for result objects that carry error details. The constructor fills the inherited status
 * fields and its own fields with TmErrorCode empty values, and leaves errors null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.List;

public class TmErrorBase extends TmResultBase {
	public List<Errors> errors;
	public String throwableDescription;
	public TmErrorCode errorType;

	public TmErrorBase() {
		message = TmErrorCode.EMPTY_MESSAGE;
		code = TmErrorCode.EMPTY_CODE;
		httpStatusCode = TmErrorCode.EMPTY_HTTP_STATUS_CODE;
		description = TmErrorCode.EMPTY_HTTP_DESCRIPTION;
		throwableDescription = TmErrorCode.EMPTY_THROWABLE_DESCRIPTION;
		errorType = TmErrorCode.EMPTY_ERROR_TYPE;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(super.toString());
		b.append(" errorType: ").append(errorType);
		b.append(", throwableDescription: ").append(throwableDescription);
		b.append(", errors: ");
		// Each error is appended with no separator; a null list prints as { }.
		if (errors != null) {
			for (Errors error : errors) {
				b.append(error);
			}
		} else {
			b.append("{ }");
		}
		return b.toString();
	}
}
