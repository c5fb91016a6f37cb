/*
 * Builds an Observable that uploads a local file to the configured S3 bucket under a newly
 * generated resource name and emits the public bucket URL. The two environment entries are set
 * eagerly when uploadFile is called. The upload itself runs inside fromCallable only on
 * subscription, and again on each resubscription by the retry operator. A ten-second timeout wraps
 * the callable, and errors are passed to RxUtils.RetryWithDelay built with 3 and 10000.
 */
package com.cynevia.darioandroid.amazonaws;

import android.annotation.SuppressLint;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.amazonaws.s3.S3;
import com.cynevia.darioandroid.amazonaws.s3.S3ResourcesNamesProviderLocalList;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.RxUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func0;

public class RxAmazonFileService {

    private static final String DARIO_BUCKET_NAME = Dario.ENVIRONMENT.getAmazonFileBucketName();
    /**
     * Environment values are kept as strings because setEnv writes into String maps.
     */
    private static final String NUMBER_OF_RETRIES = "3";
    private static final String COM_EXAMPLE_JNDI_DNS_TIMEOUT_RETRIES = "com.example.jndi.dns.timeout.retries";
    private static final String COM_EXAMPLE_JNDI_DNS_TIMEOUT_INITIAL = "com.example.jndi.dns.timeout.initial";
    private static final String TIMEOUT_TIME = "3000";

    private S3ResourcesNamesProviderLocalList mS3ResourcesNamesProvider;
    private AmazonClientManager clientManager;

    /**
     * Lazily created and not synchronized; the private constructor makes getInstance the only way
     * to obtain one.
     */
    private static RxAmazonFileService thisFileService = null;


    @SuppressLint("WorldReadableFiles")
    private RxAmazonFileService() {

        mS3ResourcesNamesProvider = new S3ResourcesNamesProviderLocalList();
        clientManager = new AmazonClientManager();
        // Passes the new manager to S3's static setter on construction.
        S3.setAmazonClientManager(clientManager);
    }

    public static RxAmazonFileService getInstance() {
        if (thisFileService == null)
            thisFileService = new RxAmazonFileService();
        return thisFileService;
    }


    /**
     * @param absolutePathOfFood absolute path of the file to upload
     * @return observable of url link, or exception in onError() callback function.
     */
    public Observable<String> uploadFile(final String absolutePathOfFood) {
        // Runs at call time on the caller's thread, not on subscription, so the entries are set
        // even if the Observable is never subscribed.
        try {
            Map<String, String> newEnv = new HashMap<>();
            newEnv.put(COM_EXAMPLE_JNDI_DNS_TIMEOUT_INITIAL, TIMEOUT_TIME);
            Map<String, String> newEnv1 = new HashMap<>();
            newEnv1.put(COM_EXAMPLE_JNDI_DNS_TIMEOUT_RETRIES, NUMBER_OF_RETRIES);

            setEnv(newEnv);
            setEnv(newEnv1);

        } catch (Exception e) {
            DarioUtils.logE("aws uploading failed, restarting.");
            // Observable.just(null) emits one null item and completes, so subscribers see null
            // rather than an error.
            return Observable.just(null);
        }

        // The timeout applies to each subscription of the callable, so a slow upload becomes an
        // error that reaches RetryWithDelay.
        return Observable.fromCallable(new Func0<String>() {
            @Override
            public String call() {
                String mFileName = null;
                // A fresh name is generated per subscription, so each retry uploads under a new
                // key.
                mFileName = mS3ResourcesNamesProvider.generateNewResourceName("");

                // An empty name or a missing file makes the Observable emit null instead of an
                // error, so the retry operator is not triggered.
                if (mFileName.isEmpty()) {
                    return null;
                }

                File file = new File(absolutePathOfFood);

                if (!file.exists()) {
                    return null;
                }

                // IOException is rethrown unchecked so that fromCallable delivers it through
                // onError, where the retry operator can act on it.
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    com.cynevia.darioandroid.amazonaws.s3.S3.createObjectForBucket(DARIO_BUCKET_NAME, mFileName, inputStream);
                    inputStream.close();
                } catch (IOException e) {
                    DarioUtils.logException("IOException of stream of " + file.getPath(), e);
                    throw new RuntimeException(e);
                }

                DarioUtils.logE("aws uploading finished:" + Calendar.getInstance().getTime().toString());
                // The name is recorded only after createObjectForBucket returns without throwing.
                mS3ResourcesNamesProvider.saveResourceName(mFileName);

                String urlLinkOfaws = "https://" + DARIO_BUCKET_NAME + ".s3.amazonaws.com/" + mFileName;

                return urlLinkOfaws;
            }
        })
                .timeout(10, TimeUnit.SECONDS)
                .retryWhen(new RxUtils.RetryWithDelay(3, 10000));
    }

    /**
     * Same reflective environment update as AmazonFileService; failures are printed and never
     * thrown.
     */
    private static void setEnv(Map<String, String> newenv) {
        try {
            Class<?> processEnvironmentClass = Class.forName("java.lang.ProcessEnvironment");
            Field theEnvironmentField = processEnvironmentClass.getDeclaredField("theEnvironment");
            theEnvironmentField.setAccessible(true);
            Map<String, String> env = (Map<String, String>) theEnvironmentField.get(null);
            env.putAll(newenv);
            Field theCaseInsensitiveEnvironmentField = processEnvironmentClass.getDeclaredField("theCaseInsensitiveEnvironment");
            theCaseInsensitiveEnvironmentField.setAccessible(true);
            Map<String, String> cienv = (Map<String, String>) theCaseInsensitiveEnvironmentField.get(null);
            cienv.putAll(newenv);
        } catch (NoSuchFieldException e) {
            try {
                Class<?>[] classes = Collections.class.getDeclaredClasses();
                Map<String, String> env = System.getenv();
                for (Class<?> cl : classes) {
                    if ("java.util.Collections$UnmodifiableMap".equals(cl.getName())) {
                        Field field = cl.getDeclaredField("m");
                        field.setAccessible(true);
                        Object obj = field.get(env);
                        Map<String, String> map = (Map<String, String>) obj;
                        map.putAll(newenv);
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
