/*
 * BaseResponse plus a typed payload, which may be null.
 */
package com.wellenex.skin.model

class DataResponse<T>(code: Int, msg: String?, val data: T?) : BaseResponse(code, msg)
