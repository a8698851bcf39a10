/*
 * Reloads the user and calls onVerified only when the reload succeeds with true; failures and
 * false are ignored silently.
 */
package com.example.ui.screens

import com.example.data.AuthAndLicensingRepository

internal suspend fun checkVerifiedAndNotify(
    repository: AuthAndLicensingRepository,
    onVerified: () -> Unit
) {
    val result = repository.reloadUser()
    if (result.isSuccess && result.getOrNull() == true) {
        onVerified()
    }
}
