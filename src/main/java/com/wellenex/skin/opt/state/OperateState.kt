package com.wellenex.skin.opt.state

/**
 * The states of a task, in the order it goes through them; code is the stored and reported value.
 */
enum class OperateState(val code: String, val category: StateCategory) {
    PREPA_DOWNLOAD("0", StateCategory.LOCAL_DOWNLOAD),
    PLAY_VIDEO("1", StateCategory.LOCAL_DOWNLOAD),
    DOWNLOAD_ING("2", StateCategory.LOCAL_DOWNLOAD),
    DOWNLOAD_ERROR("3", StateCategory.LOCAL_DOWNLOAD),
    DOWNLOAD_END("4", StateCategory.LOCAL_DOWNLOAD),
    INSTALL_END("5", StateCategory.LOCAL_DOWNLOAD),
    OPEN_END("6", StateCategory.LOCAL_DOWNLOAD),
    RETENTION_END("7", StateCategory.REMOTE),
    TASK_NORMAL_END("8", StateCategory.REMOTE),
    TASK_ERROR_END("9", StateCategory.REMOTE),
    NOTHING("10", StateCategory.REMOTE);

    companion object {
        fun fromCode(code: String?): OperateState = entries.firstOrNull { it.code == code } ?: NOTHING
    }
}
