/*
 * Common server reply: a status code and an optional message.
 */
package com.wellenex.skin.model

open class BaseResponse(val code: Int, val msg: String?)
