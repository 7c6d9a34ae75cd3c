/*
 * Downloads a zip of web template files, from a custom location stored in preferences or from the
 * configured assets endpoint, and unpacks it into the app's private "webFiles" folder. Zip entries
 * lose their first path segment, and any entry that resolves outside the folder is skipped. A
 * background job retries the download up to five times, then reads the template version from the
 * first line of version.js. getTemplate serves a file's text and caches it for one path. That
 * cache is shared with the unpack step, which clears it only after a full successful unpack. A
 * missing template file triggers a synchronous download first.
 */
package com.brarelia.newsappcommon.neomodel.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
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

public class TemplateHelpers {

    private final NBCApplication application;
    private final OkHttpClient client;
    private final EtagManager etagManager;
    private final ApplicationVals appVals;

    private final SharedPreferences prefs;
    private final Resources resources;

    /**
     * Holds the text of at most one template, the one named by cachedTemplatePath.
     */
    private String cachedTemplate = null;
    private String cachedTemplatePath = null;
    /**
     * Stays null until updateTemplateVersion has read a non-empty version.js. It becomes "legacy"
     * when the file is missing or its first line has no match.
     */
    private String templateVersion;
    private int retries = 0;

    private final ApplicationConfiguration appConfig;

    /**
     * Takes the eight characters after "= '": a first line "var v = 'ab12cd34';" yields
     * "ab12cd34".
     */
    private final Pattern versionPattern = Pattern.compile("= '(.{8})");

    public TemplateHelpers(NBCApplication application,
                           OkHttpClient client,
                           EtagManager etagManager,
                           ApplicationVals appVals,
                           ApplicationConfiguration appConfig,
                           SharedPreferences prefs,
                           Resources resources) {
        this.application = application;
        this.client = client;
        this.etagManager = etagManager;
        this.appVals = appVals;
        this.appConfig = appConfig;
        this.prefs = prefs;
        this.resources = resources;
    }

    public File getFolder() {
        // getDir creates the folder if it does not exist yet.
        return application.getDir("webFiles", Context.MODE_PRIVATE);
    }

    public String getTemplateVersion() {
        return templateVersion;
    }

    public void retrieveAndUnzipWebfilesInBackground() {
        RxUtilsKt.simpleBackgroundIoTask("unzipWebFiles", new Action0() {
            @Override
            public void call() {
                retrieveAndUnzipWebfiles();
                // This runs after the download whatever its result. On 304 or failure the version
                // still comes from files already on disk.
                updateTemplateVersion();
            }
        });
    }

    private void retrieveAndUnzipWebfiles() {

        final long startTime = System.currentTimeMillis();
        getWebAssetUrl().subscribe(new ReportErrorObserver<String>("TemplateHelpers:retrieveAndUnzipWebfiles:getWebAssetUrl") {
            @Override
            public void onNext(String webAssetUrl) {
                WebFileResult result;
                retries = 0;
                // UPDATED or UNCHANGED ends the loop after one pass. FAILED repeats it at once
                // with no delay. retries reaches 5 after the fifth call, and 5 <= 4 stops it.
                do {
                    result = unzipAndSave(webAssetUrl);
                    // The counter is reset for each call, so every call gets at most five attempts.
                    retries++;
                } while (result == WebFileResult.FAILED && retries <= 4);

                // The time includes every attempt, and the result logged is the last one.
                NBCLog.i("MODEL_LOADER", (System.currentTimeMillis() - startTime) + " mS, to retrieve and unZip web files result: " + result);
            }
        });
    }

    private Observable<String> getWebAssetUrl() {
        String urlWebAssets = "";

        // The custom location counts only when its switch is on and the stored string is not
        // empty. Otherwise the endpoint observable from the configuration supplies the URL.
        if (prefs.getBoolean(resources.getString(R.string.pref_key_use_custom_template), false)) {
            urlWebAssets = prefs.getString(resources.getString(R.string.pref_key_custom_template_location), "");
        }

        return TextUtils.isEmpty(urlWebAssets) ?
                appConfig.getAssetsEndpoint(appVals.getAppIdentity(), appVals.getAppPlatformIdentity()) :
                Observable.just(urlWebAssets);
    }

    private WebFileResult unzipAndSave(String urlWebAssets) {
        WebFileResult result;
        ZipInputStream zipStream = null;
        try {
            Request request = new Request.Builder()
                    .url(urlWebAssets)
                    .build();
            NBCLog.d("TemplateHelpers", "Using templates at " + urlWebAssets);
            Response response = client.newCall(request).execute();
            if (response.code() == 200) {
                zipStream = new SafeZipInputStream(response.body().byteStream());
            } else {
                NBCLog.i("MODEL_LOADER", "Got non-200 response reading bundled files; " + response);
                response.close();
                // 304 maps to UNCHANGED so the retry loop stops. Every other non-200 code is
                // FAILED and gets retried.
                return response.code() == 304 ? WebFileResult.UNCHANGED : WebFileResult.FAILED;
            }

            byte[] buffer = new byte[2048];

            File webFiles = getFolder();

            ZipEntry zipEntry;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();

                if (!TextUtils.isEmpty(entryName)) {
                    //trim out the first part of the path (assets/xsl -> xsl)
                    int idx = entryName.indexOf('/');
                    // An entry without a slash is kept as is. A top entry like "assets/" becomes
                    // empty, which resolves to the folder itself and is created as a directory.
                    entryName = idx == -1 ? entryName : entryName.substring(idx + 1);

                    // The doubled slash is harmless, because canonical paths and the file system
                    // collapse it.
                    String destName = webFiles.getAbsolutePath() + "//" + entryName;

                    // "assets/../../x" becomes "../../x", resolves above the folder and is skipped
                    // without failing the unpack.
                    if (!isInsideFolder(webFiles, new File(destName))) {
                        continue;
                    }

                    FileOutputStream fos = null;
                    try {
                        // Directories are made with mkdirs. A file entry whose parent was never
                        // listed makes FileOutputStream throw FileNotFoundException, and the whole
                        // unpack fails.
                        if (zipEntry.isDirectory()) {
                            File f = new File(destName);
                            f.mkdirs();
                            continue;
                        }

                        fos = new FileOutputStream(destName);

                        int bytesRead;
                        // The read stops at the end of the current entry, and the 2048-byte buffer
                        // is reused for every entry.
                        while ((bytesRead = zipStream.read(buffer, 0, buffer.length)) > 0) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    } catch (FileNotFoundException ex) {
                        D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:unzip");
                        result = WebFileResult.FAILED;
                        return result;
                    } catch (IOException ex) {
                        D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:unzip");
                        result = WebFileResult.FAILED;
                        return result;
                    } finally {
                        IOUtils.closeQuietly(fos);
                    }
                }
            }

            // The cached template is dropped and the version and the ETag are updated only after
            // every entry is written, so a partial unpack leaves them as they were.
            cachedTemplate = null;
            updateTemplateVersion();

            // The ETag is confirmed only on this success path.
            etagManager.confirmEtag(request);

            return WebFileResult.UPDATED;
        } catch (IOException ex) {
            D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:readZip");
            result = WebFileResult.FAILED;
        } catch (ArrayIndexOutOfBoundsException ex) {
            D.I().getCrashManager().reportNonfatal(ex, "BundledFiles:unzip");
            result = WebFileResult.FAILED;
        } finally {
            IOUtils.closeQuietly(zipStream);
        }

        return result;
    }

    public Observable<String> getTemplate(final String templatePath) {
        return RxUtilsKt.observable(new Function0<String>() {
            @Override
            public String invoke() {
                // The template read is kept for its path until the web files are updated.
                if (cachedTemplate == null || !templatePath.equals(cachedTemplatePath)) {
                    // The path is joined with no separator, so templatePath must begin with one,
                    // for example "/xsl/item.html".
                    String newsItemTemplatePath = getFolder() + templatePath;
                    File f = new File(newsItemTemplatePath);
                    if (!f.exists()) {
                        // The download runs on the calling thread. If the file is still missing
                        // afterwards, the read below fails and the caller gets a RuntimeException.
                        retrieveAndUnzipWebfiles();
                    }

                    Scanner s = null;

                    try {
                        // The "\A" delimiter makes next() return the whole file at once. An empty
                        // file makes next() throw NoSuchElementException.
                        s = new Scanner(new FileInputStream(f)).useDelimiter("\\A");
                        cachedTemplate = s.next();
                        cachedTemplatePath = templatePath;
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (s != null) {
                            s.close();
                        }
                    }
                }

                return cachedTemplate;
            }
        });
    }

    private enum WebFileResult{UNCHANGED, UPDATED, FAILED}

    /**
     * Canonical paths resolve ".." and symbolic links. Adding the separator to the base stops a
     * sibling such as "webFiles2" from passing the prefix test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    private void updateTemplateVersion() {
        // Only the first line is read. An empty file leaves templateVersion as it was, and a
        // missing file sets "legacy" through the IOException branch.
        File versionFile = new File(getFolder() + "/version.js");
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(versionFile, "r");
            String version = randomAccessFile.readLine();
            NBCLog.d("TemplateHelpers", "Plucking version from " + version);
            if (version != null) {
                Matcher matcher = versionPattern.matcher(version);
                if (matcher.find()) {
                    templateVersion = matcher.group(1);
                } else {
                    templateVersion = "legacy";
                }
            }
        } catch (IOException e) {
            templateVersion = "legacy";
        } finally {
            IOUtils.closeQuietly(randomAccessFile);
        }
    }
}
