package com.ixriza.sdk.user.base.model;

/**
 * What the backend knows of an account name (email or mobile): whether its passport exists,
 * whether it is verified, and whether the login must verify it.
 */
public class PassportAccountCheckResult {

    public boolean passportCreated;
    public boolean verifiedFlag;
    public boolean validFlag;

    public boolean isPassportCreated() {
        return passportCreated;
    }

    public boolean isVerifiedFlag() {
        return verifiedFlag;
    }

    public boolean isValidFlag() {
        return validFlag;
    }

    public void setValidFlag(boolean validFlag) {
        this.validFlag = validFlag;
    }
}
