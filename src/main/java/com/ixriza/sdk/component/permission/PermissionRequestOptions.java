package com.ixriza.sdk.component.permission;

/**
 * A runtime permission request: the permissions, and the texts of the dialogs around Android's
 * own. With a request reason, it is shown first (its button goes on to Android's request, the
 * cancel button ends denied); with a denied message, a refusal shows it with retry, settings and
 * close buttons.
 */
public class PermissionRequestOptions {

    String[] permissions = new String[0];
    String requestReason;
    String requestReasonBtn;
    String requestCancelBtn;
    String deniedMessage;
    String deniedRetryBtn;
    String deniedSettingBtn;
    String deniedCloseBtn;

    public static class Builder {

        private final PermissionRequestOptions options = new PermissionRequestOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setRequestReason(String requestReason) {
            options.requestReason = requestReason;
            return this;
        }

        public Builder setRequestReasonBtn(String requestReasonBtn) {
            options.requestReasonBtn = requestReasonBtn;
            return this;
        }

        public Builder setRequestCancelBtn(String requestCancelBtn) {
            options.requestCancelBtn = requestCancelBtn;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            options.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setDeniedRetryBtn(String deniedRetryBtn) {
            options.deniedRetryBtn = deniedRetryBtn;
            return this;
        }

        public Builder setDeniedSettingBtn(String deniedSettingBtn) {
            options.deniedSettingBtn = deniedSettingBtn;
            return this;
        }

        public Builder setDeniedCloseBtn(String deniedCloseBtn) {
            options.deniedCloseBtn = deniedCloseBtn;
            return this;
        }

        public PermissionRequestOptions build() {
            return options;
        }
    }
}
