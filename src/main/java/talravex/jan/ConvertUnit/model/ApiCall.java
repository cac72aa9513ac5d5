/*
 * Holds the outcome of an API request: a code, an HTTP status, the response body and an error
 * message.
 */
package talravex.jan.ConvertUnit.model;

public class ApiCall {
	public int code;
	public int statusCode;
	public String data;
	public String errorMessage;

	public ApiCall(int code, int statusCode) {
		this.code = code;
		this.statusCode = statusCode;
	}

	public ApiCall(int code, int statusCode, String data) {
		this.code = code;
		this.statusCode = statusCode;
		this.data = data;
	}

	public boolean isSuccess() {
		// Success means a 2xx status, e.g. 204 passes and 304 fails.
		return this.statusCode >= 200 && this.statusCode < 300;
	}

	@Override
	public String toString() {
		return "ModelApiCall{" +
				"code=" + this.code +
				", data=" + (this.data == null ? "IS NULL" : this.data) +
				", error='" + (this.errorMessage != null ? this.errorMessage : "IS NULL") + '\'' +
				'}';
	}
}
