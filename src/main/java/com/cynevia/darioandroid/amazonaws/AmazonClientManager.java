package com.cynevia.darioandroid.amazonaws;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.response.data.DarioAmazonCredentials;
import com.cynevia.darioandroid.utils.DarioUtils;

public class AmazonClientManager {

    private AmazonS3Client mS3Client;

    /**
     * Fetches credentials and builds a new client on every call. If every attempt fails, this
     * returns the previous client, or null if none was built.
     */
    public AmazonS3Client s3() {
        validateCredentials();
        return mS3Client;
    }

    /**
     * Requests Amazon credentials and initializes the client. If that fails,
     * refreshes the access token once and tries again.
     */
    public void validateCredentials() {

        final Dario darioContext = Dario.getInstance();

        final DarioHttpApi amazonApi = new DarioHttpApi(darioContext);

        try {
            DarioAmazonAuthenticationResponse credentialsResponse = amazonApi.getAmazonToken(darioContext.getAccessToken(), darioContext.getUserSecret(), Dario.ENVIRONMENT.getLoginAuthority(amazonApi.mContext.getUserHash()));
            initClient(credentialsResponse.credentials);
        } catch (Exception ex) {
            DarioUtils.log("cachedCredentialsAccessFail: " + ex.getMessage());
            // The first failure leads to a new access token from the log service request, then one
            // repeat of the credential request.
            try {
                darioContext.setAccessToken(amazonApi.getAccessTokenForLogService().access_token);
            } catch (Exception e) {
                // Without a new token there is no second attempt, and mS3Client stays unchanged.
                return;
            }

            try {
                DarioAmazonAuthenticationResponse credentialsResponse = amazonApi.getAmazonToken(darioContext.getAccessToken(), darioContext.getUserSecret(), Dario.ENVIRONMENT.getLoginAuthority(amazonApi.mContext.getUserHash()));
                initClient(credentialsResponse.credentials);
            } catch (Exception ex2) {
                DarioUtils.log("newCredentialsAccessFail: " + ex2.getMessage());
                return;
            }
        }
    }

    /**
     * Sets the AmazonS3Client based on the credentials that were retrieved from
     * the server
     */
    private void initClient(DarioAmazonCredentials credentials) {

        // Create the basic credentials object
        BasicSessionCredentials credentialsObject = new BasicSessionCredentials(credentials.AccessKeyId, credentials.SecretAccessKey, credentials.SessionToken);

        // Creates a Region object, which is needed to construct the client.
        Region usWest2 = Region.getRegion(Regions.DEFAULT_REGION);

        // Create the Amazon client and set the validated credentials on the client
        mS3Client = new AmazonS3Client(credentialsObject);

        // Specify the region
        mS3Client.setRegion(usWest2);

        // Set after the region, so this fixed host is the one requests use.
        mS3Client.setEndpoint(Dario.ENVIRONMENT.getStorageEndpoint());
    }
}
