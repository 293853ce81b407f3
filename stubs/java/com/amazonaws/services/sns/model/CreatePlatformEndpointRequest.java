// Stand-in for the AWS SNS model class (aws-android-sdk-sns is served by no registry here).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

public class CreatePlatformEndpointRequest extends AmazonWebServiceRequest {

    private String platformApplicationArn;
    private String token;

    public CreatePlatformEndpointRequest withPlatformApplicationArn(String platformApplicationArn) {
        this.platformApplicationArn = platformApplicationArn;
        return this;
    }

    public CreatePlatformEndpointRequest withToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * The custom user data is dropped here, while the SDK's request keeps it.
     */
    public CreatePlatformEndpointRequest withCustomUserData(String customUserData) {
        return this;
    }

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    public String getToken() {
        return token;
    }
}
