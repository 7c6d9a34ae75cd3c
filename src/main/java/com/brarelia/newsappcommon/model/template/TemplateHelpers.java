package com.brarelia.newsappcommon.model.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.network.EtagManager;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.rx.RxUtilsKt;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.utils.IOUtils;
import com.brarelia.newsappcommon.utils.SafeZipInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action0;

/**
 * This class's primary role is to provide effortless, fast access to local templates
 * It does the job of checking cached files, unzipping packed ones and deleting files that are
 * no longer in a new packed version.
 */
public class TemplateHelpers {

    private final NBCApplication application;
    private final OkHttpClient client;
    private final EtagManager etagManager;
    private final ApplicationVals appVals;
    private final ApplicationConfiguration appConfig;
    private final SharedPreferences prefs;
    private final Resources resources;

    private Handler handler = new Handler();
    /**
     * Reset at the start of each retrieval, so every call gets its own retry limit.
     */
    private int retries = 0;
    /**
     * Holds the text of the last template loaded, for the path in cachedTemplatePath, until an
     * update clears it.
     */
    private String cachedTemplate = null;
    private String cachedTemplatePath = null;
    /**
     * Captures the eight characters after "= '" on the first line of version.js.
     */
    private final Pattern versionPattern = Pattern.compile("= '(.{8})");
    private String templateVersion;

    public TemplateHelpers(final NBCApplication application,
                           final OkHttpClient newsAppClient,
                           final EtagManager etagManager,
                           final ApplicationVals applicationVals,
                           final ApplicationConfiguration applicationConfiguration,
                           final SharedPreferences sharedPreferences,
                           final Resources resources) {

        this.application = application;
        this.client = newsAppClient;
        this.etagManager = etagManager;
        this.appVals = applicationVals;
        this.appConfig = applicationConfiguration;
        this.prefs = sharedPreferences;
        this.resources = resources;
    }

    /**
     * @return a File pointer to the base folder of the app's template files
     */
    public File getFolder() {
        return application.getDir("webFiles", Context.MODE_PRIVATE);
    }

    /**
     * Returns a raw string of the current local version of the template files
     *
     * @return Raw String of the current local version
     */
    public String getTemplateVersion() {
        return templateVersion;
    }

    /**
     * Retrieves and unpacks the zipped web files on a worker thread, then updates the template version.
     */
    public void retrieveAndUnzipWebfilesInBackground() {
        RxUtilsKt.simpleBackgroundIoTask("unzipWebFiles", new Action0() {
            @Override
            public void call() {
                retrieveAndUnzipWebfiles();
                updateTemplateVersion();
            }
        });
    }

    /**
     * Try up to 5 times to unzip the assets.
     */
    private void retrieveAndUnzipWebfiles() {
        final long startTime = System.currentTimeMillis();
        getWebAssetUrl()
            .subscribe(new ReportErrorObserver<String>("TemplateHelpers:retrieveAndUnzipWebfiles:getWebAssetUrl") {
              @Override public void onNext(String webAssetUrl) {
                WebFileResult result;
                retries = 0;
                // Runs at least once; repeats only on FAILED, until retries passes 4, so a first
                // call makes up to five attempts.
                do {
                  result = unzipAndSave(webAssetUrl);
                  retries++;
                } while (result == WebFileResult.FAILED && retries <= 4);
                NBCLog.i("MODEL_LOADER", System.currentTimeMillis() - startTime +
                        " mS, to retrieve and unZip web files result: " + result);
              }
            });
    }

    private Observable<String> getWebAssetUrl() {
        String urlWebAssets = "";
        boolean customTemplateLocation = prefs.getBoolean(
                resources.getString(R.string.pref_key_use_custom_template), false);
        if (customTemplateLocation) {
            urlWebAssets = prefs.getString(
                    resources.getString(R.string.pref_key_custom_template_location), "");
        }

        // If there's no custom template to use as a base, query the assets endpoint for one
        if (TextUtils.isEmpty(urlWebAssets)) {
            return appConfig.getAssetsEndpoint(appVals.getAppIdentity(),
                                               appVals.getAppPlatformIdentity());
        } else {
            return Observable.just(urlWebAssets);
        }
    }

    /**
     * This collector obeys the etag system for web files. This method will unpack the files
     * with an HTTP call that may return UPDATED on success or UNCHANGED indicating that the
     * current file is the latest available.
     *
     * @return whether the files were updated
     */
    private WebFileResult unzipAndSave(final String urlWebAssets) {
        ZipInputStream zis = null;
        InputStream in = null;
        OutputStream out = null;
        File outFolder;

        try {
            // First, setup an HTTP request to get file, with cache support
            Request request = new Request.Builder().url(urlWebAssets).build();
            NBCLog.d("TemplateHelpers", "Using templates at " + urlWebAssets);
            Response response = client.newCall(request).execute();
            // 304 means the etag still matches, so the local files stay as they are.
            if (response.code() != 200) {
                NBCLog.i("MODEL_LOADER", "Got non-200 response reading bundled files; " + response);
                response.body().close();
                if (response.code() == 304) {
                    return WebFileResult.UNCHANGED;
                } else {
                    return WebFileResult.FAILED;
                }
            }
            in = new BufferedInputStream(response.body().byteStream(), 1024);

            // Get destination directory and get ready to unzip
            outFolder = getFolder();
            // The whole body is written to disk first because entries are read from the saved
            // file, not the network stream.
            File inFile = new File(outFolder.getAbsolutePath() + "/assets.zip");
            out = new BufferedOutputStream(new FileOutputStream(inFile));
            byte buffer[] = new byte[1024];
            int count;

            // Download the zip file
            count = in.read(buffer);
            while (count >= 0) {
                out.write(buffer, 0, count);
                count = in.read(buffer);
            }
            in.close();
            out.close();

            // Finally, extract entries of the zip file.
            FileInputStream fin = new FileInputStream(inFile);
            zis = new SafeZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze;
            FileOutputStream fileOutputStream;
            HashSet<String> filePaths = new HashSet<String>();
            String outFolderPath = outFolder.getCanonicalPath();

            String file;

            while ((ze = zis.getNextEntry()) != null) {
                file = ze.getName();
                if (!TextUtils.isEmpty(file)) {
                    // Strips the first path segment, so "bundle/css/a.css" is written as
                    // "css/a.css" under the folder.
                    int loc = file.indexOf('/');
                    if (loc != -1) {
                        file = file.substring(loc + 1);
                    }
                    String filePath = outFolder.getAbsolutePath() + "/" + file;
                    // Entries whose canonical path escapes the folder, e.g. via "..", are skipped
                    // and not recorded, so their paths are not protected from deletion.
                    if (!isInsideFolder(outFolderPath, new File(filePath))) {
                        NBCLog.i("TemplateHelpers", "Skipping template file outside folder " + filePath);
                        continue;
                    }
                    // Paths kept here survive the cleanup below; anything else in the folder,
                    // including assets.zip itself, gets deleted.
                    filePaths.add(filePath);
                    fileOutputStream = null;
                    NBCLog.i("TemplateHelpers", "Writing template file " + filePath);
                    try {
                        if (ze.isDirectory()) {
                            File dirFile = new File(filePath);
                            dirFile.mkdirs();
                        } else {
                            fileOutputStream = new FileOutputStream(filePath);
                            int b = zis.read(buffer);
                            while (b >= 0) {
                                fileOutputStream.write(buffer, 0, b);
                                b = zis.read(buffer);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        D.I().getCrashManager().reportNonfatal(e, "BundledFiles:unzip:" + filePath);
                        // An error writing one entry aborts the whole update before cleanup,
                        // leaving the folder partly overwritten.
                        return WebFileResult.FAILED;
                    } catch (IOException e) {
                        D.I().getCrashManager().reportNonfatal(e, "BundledFiles:unzip:" + filePath);
                        return WebFileResult.FAILED;
                    } finally {
                        IOUtils.closeQuietly(fileOutputStream);
                    }
                }
            }

            // Delete old files and reset the cached template if there are any changes
            deleteSubFiles(outFolder, filePaths);
            cachedTemplate = null;

            // Clear the webview cache on the UI thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView myWebView = new WebView(application);
                        myWebView.clearCache(true);
                    } catch (Exception e) {
                        D.I().getCrashManager().reportNonfatal(e, "BundledFiles:clearWebViewCache");
                    }
                }
            });

            updateTemplateVersion();

            // Confirm the etag for this file in local cache
            etagManager.confirmEtag(request);

        } catch (IOException ex) {
            D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:readZip");
            return WebFileResult.FAILED;
        } catch (ArrayIndexOutOfBoundsException ex) {
            D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:unzip");
            return WebFileResult.FAILED;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(zis);
        }
        return WebFileResult.UPDATED;
    }

    /**
     * Returns whether the given file resolves to the folder itself or a location beneath it
     */
    private static boolean isInsideFolder(String folderCanonicalPath, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The separator suffix stops a sibling such as "webFiles2" matching a prefix of
        // "webFiles".
        return path.equals(folderCanonicalPath)
                || path.startsWith(folderCanonicalPath + File.separator);
    }

    /**
     * File cleanup: Deletes all sub files and folders, except for the files/paths in filePaths
     */
    private void deleteSubFiles(File dir, HashSet<String> filePaths) {
        if (dir.isDirectory()) {
            // Children are handled before the parent check, so a folder is emptied first; a
            // non-empty folder's delete fails silently.
            for (File f : dir.listFiles()) {
                deleteSubFiles(f, filePaths);
                if (!filePaths.contains(f.getAbsolutePath())) {
                    NBCLog.i("TemplateHelpers", "Deleting old template file: " + f.getAbsolutePath());
                    f.delete();
                }
            }
        }
    }

    /**
     * Loads the template at the given path, retrieving the web files first if it is missing,
     * and caches it for later calls.
     */
    public Observable<String> getTemplate(final String templatePath) {
        return RxUtilsKt.observable(new Function0<String>() {
            @Override
            public String invoke() {
                // Reading and writing the cache here is unsynchronized between concurrent
                // subscriptions.
                if (cachedTemplate == null || !templatePath.equals(cachedTemplatePath)) {
                    // Load up the base template
                    String newsItemTemplatePath = getFolder() + templatePath;
                    File template = new File(newsItemTemplatePath);
                    NBCLog.i("TemplateHelpers", "Load template from "
                            + newsItemTemplatePath);
                    Scanner scanner = null;

                    // Downloads synchronously on the subscribing thread; if the file is still
                    // missing afterward, the open below throws.
                    if (!template.exists()) {
                        retrieveAndUnzipWebfiles();
                    }
                    try {
                        // The "\A" delimiter makes next() return the whole file as one token; an
                        // empty file throws NoSuchElementException.
                        scanner = new Scanner(new FileInputStream(template)).useDelimiter("\\A");
                        cachedTemplate = scanner.next();
                        cachedTemplatePath = templatePath;
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (scanner != null) {
                            scanner.close();
                        }
                    }
                }
                return cachedTemplate;
            }
        });
    }

    /**
     * Reads the version.js file from the templates directory, reads the first line and pulls
     * out the template version.
     */
    private void updateTemplateVersion() {
        File vFile = new File(getFolder() + "/version.js");
        RandomAccessFile raf;
        try {
            raf = new RandomAccessFile(vFile, "r");
            String ln = raf.readLine();
            NBCLog.d("TemplateHelpers", "Plucking version from " + ln);
            // An empty file leaves the previous version unchanged; a missing file or a line
            // without a match yields "legacy".
            if (ln != null) {
                Matcher m = versionPattern.matcher(ln);
                if (m.find()) {
                    templateVersion =  m.group(1);
                } else {
                    templateVersion = "legacy";
                }
            }
            raf.close();
        } catch (IOException e) {
            templateVersion = "legacy";
        }
    }

    private enum WebFileResult {
        UNCHANGED, UPDATED, FAILED
    }
}
