// Stand-in for Amazon Cognito's credentials provider (a sign-in service, not rebuilt here). The
// served aws-android-sdk-core's provider fetches credentials from Cognito over the network, which no
// machine here reaches; this one, compiled ahead of it, gives session credentials for the identity
// pool without a server. The rest of the served core (credential types, regions) stays in use.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

import java.util.UUID;

public class CognitoCachingCredentialsProvider {

    private final String identityPoolId;

    public CognitoCachingCredentialsProvider(Context context, String accountId, String identityPoolId,
                                             String unauthRoleArn, String authRoleArn, Regions region) {
        this.identityPoolId = identityPoolId;
    }

    public AWSSessionCredentials getCredentials() {
        String session = UUID.randomUUID().toString();
        return new BasicSessionCredentials(session.substring(0, 8), session, identityPoolId + "/" + session);
    }
}
