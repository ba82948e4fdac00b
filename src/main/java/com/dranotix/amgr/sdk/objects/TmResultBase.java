/*
 * Base result for API calls whose defaults describe a failed call: success false, codes -1 and
 * empty text until Gson fills them from a response. toString prints every field in one bracketed
 * line.
 */
package com.dranotix.amgr.sdk.objects;

import com.google.gson.annotations.SerializedName;

public class TmResultBase {		

	public boolean success = false;
	public String message = "";
	public int code = -1;
	/**
	 * Gson reads this from the JSON key status_code rather than from the field name.
	 */
	@SerializedName("status_code") public int httpStatusCode = -1;
	public String description = ""; //e.g. HTTP/1.1 401 Unauthorized

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[").append(getClass().getSimpleName()).append(" ");
		b.append("success: ").append(success);
		b.append(", message: ").append(message);
		b.append(", code: ").append(code);		
		b.append(", httpStatusCode: ").append(httpStatusCode);
		b.append(", http description: ").append(description);
		b.append("]");
		return b.toString();
	}
	
	/**
	 * Non-static inner class, so each instance belongs to an enclosing TmResultBase.
	 */
	public class Errors {
		public int error_code = -1;
		public String description = "";

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append("\nerror_code: ").append(error_code);
			b.append("\n error description: ").append(description);
			return b.toString();
		}
	}
}
