// Stand-in for the AWS SNS client interface (aws-android-sdk-sns is served by no registry here).
package com.amazonaws.services.sns;

import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;

public interface AmazonSNS {
    void setRegion(Region region);

    CreatePlatformEndpointResult createPlatformEndpoint(CreatePlatformEndpointRequest request);

    void subscribe(SubscribeRequest request);
}
