/*
 * Registers the device for push messages and shows incoming ones as notifications. The properties
 * overload reads six settings from an asset file and passes them to the main overload, which moves
 * itself off the main thread and then obtains a GCM token, AWS credentials through Cognito,
 * creates an SNS platform endpoint for the token and subscribes it to a topic. As a
 * BroadcastReceiver, onReceive turns a message's title, content and optional url extras into a
 * notification that opens the url or launches the app.
 */
package com.veldeno.henshincamera.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNS;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class PushNotificationUtils extends BroadcastReceiver {

    /**
     * Loads the named asset as a Properties file; if any of the six keys is missing, registration
     * is skipped without a message.
     */
    public static void registerDevice(Context ctx, String propertiesFileName) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = ctx.getAssets().open(propertiesFileName);
            prop.load(in);
            String senderId = prop.getProperty("gcm.senderId");
            String awsAccountId = prop.getProperty("aws.accountId");
            String cognitoId = prop.getProperty("aws.cognitoId");
            String roleId = prop.getProperty("aws.roleId");
            String snsApplicationArn = prop.getProperty("aws.snsApplicationArn");
            String snsTopicArn = prop.getProperty("aws.snsTopicArn");
            if (senderId != null
                    && awsAccountId != null
                    && cognitoId != null
                    && roleId != null
                    && snsApplicationArn != null
                    && snsTopicArn != null
                    ) {
                registerDevice(ctx, senderId, awsAccountId, cognitoId, roleId, snsApplicationArn, snsTopicArn);
            }
        } catch (IOException e) {
            // No such file.
            e.printStackTrace();
        } finally {
            // Closes the asset stream on every path; in is still null if open failed.
            IOUtils.closeQuietly(in);
        }
    }

    public static void registerDevice(final Context ctx, final String senderId, final String awsAccountId, final String cognitoId, final String roleId, final String snsApplicationArn, final String snsTopicArn) {
        // Network calls cannot run on the main thread, so from there the method re-runs itself
        // inside an AsyncTask, whose worker thread takes the else branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    registerDevice(ctx, senderId, awsAccountId, cognitoId, roleId, snsApplicationArn, snsTopicArn);
                    return null;
                }
            }.execute();

        } else {
            // Declared outside the try so that finally can close the client even when a later step
            // throws.
            GoogleCloudMessaging gcm = null;
            try {
                // Get GCM id.
                gcm = GoogleCloudMessaging.getInstance(ctx);
                String gcmId = gcm.register(senderId);

                // Get AWS credential.
                CognitoCachingCredentialsProvider provider = new CognitoCachingCredentialsProvider(
                        ctx,
                        awsAccountId,
                        cognitoId,
                        roleId,
                        roleId,
                        Regions.US_EAST_1
                );
                AWSSessionCredentials credentials = provider.getCredentials();

                // Create SNS client.
                AmazonSNS sns = new AmazonSNSClient(credentials);
                // The SNS client works in ap-northeast-1, separately from the region used for
                // Cognito.
                sns.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

                // Create platform endpoint.
                CreatePlatformEndpointResult createEndpointResult = sns.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                        .withPlatformApplicationArn(snsApplicationArn)
                        .withToken(gcmId)
                        .withCustomUserData(SimpleDateFormat.getDateTimeInstance().format(new Date()))
                );
                String createdEndpointArn = createEndpointResult.getEndpointArn();

                // Subscription.
                SubscribeRequest subRequest = new SubscribeRequest()
                        .withEndpoint(createdEndpointArn)
                        .withProtocol("application")
                        .withTopicArn(snsTopicArn);
                sns.subscribe(subRequest);

            } catch (Exception ignored) {

            } finally {
                if (gcm != null) {
                    gcm.close();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String text = intent.getStringExtra("content");
        String url = intent.getStringExtra("url");

        if (title != null && text != null) {
            // Determine open url or launch this app.
            Intent contentIntent;
            // A non-empty url opens with ACTION_VIEW; a missing or empty one falls back to the
            // app's launch intent.
            if (url != null && !url.isEmpty()) {
                contentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }

            // Show notification.
            NotificationManagerCompat nm = NotificationManagerCompat.from(context);
            // Id 0 is used every time, so a new message replaces the one still shown.
            nm.notify(
                    0,
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setContentIntent(PendingIntent.getActivity(context, 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .build()
            );
        }
    }
}
