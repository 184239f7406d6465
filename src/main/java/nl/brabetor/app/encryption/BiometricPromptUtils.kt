/*
 * Builds an androidx BiometricPrompt and its PromptInfo for an activity. Calling authenticate on
 * the prompt with the info shows the dialog, and processSuccess runs once the user is recognised.
 */
package nl.brabetor.app.encryption

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

object BiometricPromptUtils {
    private const val TAG = "BiometricPromptUtils"

    fun createBiometricPrompt(
        activity: AppCompatActivity,
        processSuccess: (BiometricPrompt.AuthenticationResult) -> Unit
    ): BiometricPrompt {
        // The main executor runs processSuccess on the UI thread, so it may touch views directly.
        val executor = ContextCompat.getMainExecutor(activity)
        // Only success is overridden, so error and failed-attempt callbacks keep the base class
        // behaviour.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                processSuccess(result)
            }
        }
        return BiometricPrompt(activity, executor, callback)
    }

    fun createPromptInfo(activity: AppCompatActivity): BiometricPrompt.PromptInfo =
        BiometricPrompt.PromptInfo.Builder().apply {
            setTitle("Title")
            setSubtitle("SubTitle")
            setDescription("Description")
            // Asks the system to skip an extra confirm tap after passive biometrics such as face
            // unlock; the system treats this only as a hint.
            setConfirmationRequired(false)
            // PromptInfo.Builder.build throws unless negative text is set when device credentials
            // are not allowed.
            setNegativeButtonText("NegativeButton")
        }.build()
}
