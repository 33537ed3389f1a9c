/*
 * Creates the UserBaseApiService lazily, once, from UserRequestManager's base URL, client,
 * converter and call adapter, and returns that same instance on every later call.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.user.base.UserRequestManager;

import retrofit2.Retrofit;

/**
 * One {@link UserBaseApiService} on the user-center client and URL host.
 */
public class UserBaseApiServiceFactory {

    private static volatile UserBaseApiService service;

    public static UserBaseApiService getUserBaseApiService() {
        // Double-checked locking: the volatile field plus the second check inside the lock make
        // concurrent first callers share one service.
        if (service == null) {
            synchronized (UserBaseApiServiceFactory.class) {
                if (service == null) {
                    // getBaseUrl is read only here, so the service keeps the URL in force at its
                    // first use.
                    UserRequestManager manager = UserRequestManager.getInstance();
                    service = new Retrofit.Builder()
                            .baseUrl(manager.getBaseUrl())
                            .client(manager.getApiClient())
                            .addConverterFactory(manager.getConverterFactory())
                            .addCallAdapterFactory(manager.getCallAdapterFactory())
                            .build()
                            .create(UserBaseApiService.class);
                }
            }
        }
        return service;
    }
}
