// Stand-in for AppsFlyer's purchase validator listener (the attribution service is not served here).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
