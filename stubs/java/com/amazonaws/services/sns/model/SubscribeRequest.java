// Stand-in for the AWS SNS model class (aws-android-sdk-sns is served by no registry here).
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonWebServiceRequest;

/**
 * Keeps topic ARN, protocol and endpoint through chained with-setters only; unlike the AWS SDK
 * class, it lacks plain setters and the three-argument constructor.
 */
public class SubscribeRequest extends AmazonWebServiceRequest {

    private String topicArn;
    private String protocol;
    private String endpoint;

    public SubscribeRequest withTopicArn(String topicArn) {
        this.topicArn = topicArn;
        return this;
    }

    public SubscribeRequest withProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public SubscribeRequest withEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String getTopicArn() {
        return topicArn;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
