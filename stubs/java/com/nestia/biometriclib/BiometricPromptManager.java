// Stand-in for the nestia biometric library's BiometricPromptManager: there is no fingerprint device
// here, so the prompt is not available and authenticate reports an error.
package com.nestia.biometriclib;

import android.app.Activity;

public class BiometricPromptManager {
    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager();
    }

    public boolean isBiometricPromptEnable() {
        return false;
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        callback.onError(1, "biometric hardware not available");
    }
}
