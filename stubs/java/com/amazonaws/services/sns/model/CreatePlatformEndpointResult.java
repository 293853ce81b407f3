// Stand-in for the AWS SNS model class (aws-android-sdk-sns is served by no registry here).
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {

    private String endpointArn;

    public CreatePlatformEndpointResult withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }

    public String getEndpointArn() {
        return endpointArn;
    }
}
