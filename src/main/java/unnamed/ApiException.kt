package unnamed

/**
 * An error answer of the core or the backend: an HTTP-like code, or -125 when the core dropped
 * the request. details carries the backend's extra text, and is empty when there is none.
 */
class ApiException(val code: Int, message: String?, val details: String = "") : Exception(message)
