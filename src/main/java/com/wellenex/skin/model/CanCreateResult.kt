/*
 * One-field reply holding canCreate as an Int, not a Boolean.
 */
package com.wellenex.skin.model

data class CanCreateResult(val canCreate: Int)
