// Stand-in for the AWS SNS client (aws-android-sdk-sns is served by no registry here). The real
// client calls SNS over the network; with no such server here this one answers in process: an
// endpoint's ARN is made from the application ARN and the device token, and subscriptions are logged.
package com.amazonaws.services.sns;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;

public class AmazonSNSClient implements AmazonSNS {

    private static final String TAG = "AmazonSNSClient";

    private Region region;

    public AmazonSNSClient(AWSCredentials credentials) {
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }

    @Override
    public CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request) {
        // arn:aws:sns:REGION:ACCOUNT:app/GCM/NAME becomes arn:aws:sns:REGION:ACCOUNT:endpoint/GCM/NAME/TOKEN.
        String endpointArn = request.getPlatformApplicationArn().replaceFirst(":app/", ":endpoint/") + "/" + request.getToken();
        Log.i(TAG, "endpoint " + endpointArn + " in " + region);
        return new CreatePlatformEndpointResult().withEndpointArn(endpointArn);
    }

    @Override
    public void subscribe(SubscribeRequest request) {
        Log.i(TAG, "subscribed " + request.getEndpoint() + " to " + request.getTopicArn() + " by " + request.getProtocol());
    }
}
