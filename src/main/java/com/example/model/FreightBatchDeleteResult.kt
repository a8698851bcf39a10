/*
 * Reports which ads a batch delete removed and which failed.
 */
package com.example.model

data class FreightBatchDeleteResult(
    val deletedAdIds: Set<String>,
    val failedAdIds: Set<String>,
    val errorMessage: String? = null
) {
    /**
     * An empty batch does not count as a full success.
     */
    val isFullSuccess: Boolean get() = failedAdIds.isEmpty() && deletedAdIds.isNotEmpty()
}
