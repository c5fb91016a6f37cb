/*
 * Uploads a local file to the configured S3 bucket under a newly generated resource name and, on
 * success, points the FileReferenceModel's reference at the bucket URL. uploadFileDelayed posts to
 * the main looper, and the posted runnable starts an UploadDataTask. Its background step sets two
 * environment entries, uploads through S3.createObjectForBucket, and on failure schedules a new
 * upload through the shared instance. onPostExecute then saves the name and registers both the old
 * and new references with the image loader.
 */
package com.cynevia.darioandroid.amazonaws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.amazonaws.s3.S3;
import com.cynevia.darioandroid.amazonaws.s3.S3ResourcesNamesProviderLocalList;
import com.cynevia.darioandroid.fileReferenceModel.FileReferenceModel;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AmazonFileService {

    /**
     * Read once when the class is initialised.
     */
    private static final String DARIO_BUCKET_NAME = Dario.ENVIRONMENT.getAmazonFileBucketName();


    private Dario mDarioContext;

    private S3ResourcesNamesProviderLocalList mS3ResourcesNamesProvider;
    private AmazonClientManager clientManager;

    /**
     * Lazily created shared instance; the failure path in UploadDataTask reschedules through this
     * instance rather than the one that started the upload.
     */
    private static AmazonFileService thisFileService = null;

    @SuppressLint("WorldReadableFiles")
    public AmazonFileService(Context context) {

        // A Dario context is kept directly, a TabDarioActivity falls back to the application
        // singleton, and any other context leaves mDarioContext null.
        if (context instanceof Dario) {
            mDarioContext = (Dario) context;
        } else if (context instanceof TabDarioActivity) {
            mDarioContext = Dario.getInstance();
        } else {
            mDarioContext = null;
        }

        mS3ResourcesNamesProvider = new S3ResourcesNamesProviderLocalList();

        clientManager = new AmazonClientManager();
        // Passes the new manager to S3's static setter on every construction.
        S3.setAmazonClientManager(clientManager);
    }

    /**
     * Not synchronized. The context only matters on the first call, and later calls ignore their
     * argument.
     */
    public static AmazonFileService getInstance(Context context) {
        if (thisFileService == null)
            thisFileService = new AmazonFileService(context);
        return thisFileService;
    }


    public void uploadFile(String path, FileReferenceModel doc) {
        // Even a zero delay goes through the Handler, so the task starts on a later main-loop
        // turn, never inside this call.
        uploadFileDelayed(path, doc, 0);
    }

    public void uploadFileDelayed(final String path, final FileReferenceModel doc, long delayMillis) {

        // AsyncTask.execute must be called on the main thread; posting to the main looper also
        // lets the retry from doInBackground start a new task.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Parameters by position: index 0 is the UploadParameters with the path, index 1
                // is null, and index 2 is the document that doInBackground hands back.
                new UploadDataTask().execute(new UploadParameters(path), null, doc);
            }
        }, delayMillis);

    }

    /**
     * Puts entries into the process environment map by reflection. It first tries the
     * ProcessEnvironment fields, and otherwise uses the map behind the unmodifiable view from
     * System.getenv(). Failures are only printed.
     */
    protected static void setEnv(Map<String, String> newenv) {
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


    /**
     * Inner class, so it uses the outer service's names provider and context. mFileName is set in
     * doInBackground and read later in onPostExecute.
     */
    private class UploadDataTask extends AsyncTask<Object, Void, FileReferenceModel> {

        private String mFileName = null;

        @Override
        protected FileReferenceModel doInBackground(Object... dataparams) {

            DarioUtils.logE("aws uploading started:" + Calendar.getInstance().getTime().toString());
            if (dataparams != null && dataparams.length > 0) {

                String path = ((UploadParameters) dataparams[0]).path;
                // A new name is generated on every attempt, including retries. It is saved only in
                // onPostExecute after a successful upload.
                mFileName = mS3ResourcesNamesProvider.generateNewResourceName("");

                File file = new File(path);

                if (!file.exists()) {
                    DarioUtils.logE("aws file not exist");
                    return null;
                }

                if (mFileName == null) {
                    DarioUtils.logE("mFileName==null");
                    return null;
                }

                // The two entries are set before every upload attempt through two separate setEnv
                // calls, one map per key.
                try {
                    Map<String, String> newEnv = new HashMap<String, String>();
                    newEnv.put("com.example.jndi.dns.timeout.initial", "3000");
                    Map<String, String> newEnv1 = new HashMap<String, String>();
                    newEnv1.put("com.example.jndi.dns.timeout.retries", "3");

                    setEnv(newEnv);
                    setEnv(newEnv1);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On any failure a fresh UploadDataTask with a new name is scheduled and null is
                // returned. Attempts therefore repeat until one succeeds, or until the file no
                // longer exists, which returns null without rescheduling.
                try {
                    com.cynevia.darioandroid.amazonaws.s3.S3.createObjectForBucket(DARIO_BUCKET_NAME, mFileName, new FileInputStream(file));
                    DarioUtils.logE("aws uploading finished:" + Calendar.getInstance().getTime().toString());
                } catch (Exception e) {
                    DarioUtils.logE("aws uploading failed, restarting.");
                    e.printStackTrace();
                    AmazonFileService.thisFileService.uploadFileDelayed(path, (FileReferenceModel) dataparams[2], 10000); //try again after 10s
                    return null;
                }

            } else if (dataparams == null) {
                DarioUtils.logE("dataparams=null");
            } else if (dataparams.length == 0) {
                DarioUtils.logE("dataparams.length=0");
            }

            // Returning the document rather than null is what tells onPostExecute that the upload
            // succeeded.
            return (FileReferenceModel) dataparams[2];
        }


        @Override
        protected void onPostExecute(FileReferenceModel doc) {
            if (doc != null) {
                mS3ResourcesNamesProvider.saveResourceName(mFileName);

                String path = "https://" + DARIO_BUCKET_NAME + ".s3.amazonaws.com/" + mFileName;
                // getRef is appended directly to the files directory, so a files directory
                // /data/files and a ref /img.jpg give /data/files/img.jpg.
                String fullLocalPath = mDarioContext.getApplicationContext().getFilesDir().getAbsolutePath() + doc.getRef();

                if (doc.getRef() == null) {
                    DarioUtils.logE("aws doc.getReference()=null");
                    return;
                }

                // Both the old local reference and the new URL are mapped to the same local file.
                // setRef then changes the caller's own document object to the URL.
                mDarioContext.getImageLoader().addExistingFile(doc.getRef(), fullLocalPath);
                mDarioContext.getImageLoader().addExistingFile(path, fullLocalPath);
                doc.setRef(path);

                DarioUtils.log("awsdoc: " + doc.getId());
            } else {
                DarioUtils.logE("aws UploadDataTask - Failure");
            }
        }


    }

    /**
     * Inner class, so creating one needs an enclosing AmazonFileService, which uploadFileDelayed
     * supplies implicitly.
     */
    public class UploadParameters {
        public String path;

        public UploadParameters(String path) {
            this.path = path;
        }
    }
}
