/*
 * Lets a webapp get a photo from the device. execute starts ChooserActivity with the callback id
 * and an optional format as intent extras. The activity asks the user to choose camera or gallery,
 * then finds the picked image's filesystem path through the MediaStore data column. It then runs a
 * ResizeTask that writes into the cache directory, followed by a ToBase64Task that reads that same
 * file. Cancel, failure and success paths each send a client callback on the stored id and then
 * call finish(), and mCameraPic is kept in the saved state so a camera result can still find its
 * target after the activity is recreated.
 */
package com.brarelia.newsappcommon.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adsupport.commands.tasks.ResizeTask;
import com.brarelia.newsappcommon.adsupport.commands.tasks.ToBase64Task;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.renravel.zbi.ZBi;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Client command that allows webapps to obtain photos from device
 * storage or camera. The {@code requestId} parameter identifies the
 * callback, which returns {@code imageData} and {@code format} data.
 * The optional {@code format} parameter selects the compression format
 * used when resizing the photo.
 */
public class ChoosePhoto implements Executable
{
    // =========================================================================
    // CONSTANTS
    // =========================================================================

    private static final String TAG = ChoosePhoto.class.getSimpleName();

    // =========================================================================
    // STATIC CLASSES
    // =========================================================================

    /**
     * Main activity that manages the photo choosing interface and task
     * processing of photo resizing / encoding
     * 
     */
    public static class ChooserActivity extends Activity implements ResizeTask.ResizeListener,
            ToBase64Task.EncodeListener
    {
        // =====================================================================
        // MEMBERS
        // =====================================================================

        private Uri mCameraPic;
        /**
         * Request id read from the intent extra; every callback this activity sends is addressed
         * with it.
         */
        private String callbackId;
        /**
         * Raw format name from the caller, compared case-insensitively with Bitmap.CompressFormat
         * names in processFormat; when it is null, no format is set on the ResizeTask.
         */
        private String format;
        /**
         * Format name sent back to the client; stays "jpg" unless processFormat selects another.
         */
        private String reportedFormat = "jpg";

        // =====================================================================
        // CONSTANTS
        // =====================================================================

        private static final String TAG = "ChooserActivity";
        /**
         * Starts with a slash because getTempPicPath appends it directly to the cache directory's
         * absolute path; the resize output and the Base64 input both use this one file.
         */
        private static final String PIC_LOCATION = "/temp.jpg";
        /**
         * Used only as the MediaStore TITLE of the entry reserved before the camera is launched,
         * not as a path.
         */
        private static final String CAMERA_PIC_LOCATION = "temp.jpg";
        /**
         * Positions in R.array.photoChooserChoices, so the order of that array must match these
         * two values.
         */
        private static final int DIALOG_TAKE_PHOTO = 0;
        private static final int DIALOG_CHOOSE_EXISTING = 1;
        /**
         * Request codes given to startActivityForResult and told apart again in onActivityResult.
         */
        private static final int REQUEST_SELECT_PICTURE = 1;
        private static final int REQUEST_CAMERA = 2;
        /**
         * Extra keys shared with execute, which fills them in when it launches this activity.
         */
        public static final String EXTRA_CALLBACK_REQUEST_ID = "EXTRA_CALLBACK_REQUEST_ID";
        public static final String EXTRA_FORMAT = "EXTRA_IMAGE_FORMAT";
        /**
         * Bundle key for mCameraPic, so the camera output uri survives the activity being
         * recreated while the camera app is in front.
         */
        private static final String STATE_CAMERA_PIC = "STATE_CAMERA_PIC";

        // =====================================================================
        // PUBLIC METHODS
        // =====================================================================

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Restored before the dialog is shown, so a camera result that arrives after
            // recreation can still reach the reserved uri.
            if (savedInstanceState != null)
                mCameraPic = savedInstanceState.getParcelable(STATE_CAMERA_PIC);
            this.callbackId = getIntent().getStringExtra(EXTRA_CALLBACK_REQUEST_ID);
            this.format = getIntent().getStringExtra(EXTRA_FORMAT);
            choosePhotoSource();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
            super.onSaveInstanceState(outState);
            outState.putParcelable(STATE_CAMERA_PIC, mCameraPic);
        }

        @Override
        public void finalize()
        {
            Log.d(TAG, "ChoosePhoto got finalized!");
            // Cleanup of the camera photo's file happens here, when the object is
            // garbage-collected, not in finish(); the path is looked up again from mCameraPic
            // through MediaStore.
            File tmpCameraPhoto = new File(getPicPath(mCameraPic));
            if (tmpCameraPhoto.exists()) tmpCameraPhoto.delete();
        }

        /**
         * Presents an alert to the user with options to choose to either take
         * a photo using the camera or select an existing one
         */
        public void choosePhotoSource()
        {
            Log.d(TAG, "choosePhotoSource");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose photo");
            builder.setCancelable(true);
            // Backing out of the dialog counts as a cancel: the client gets a null result with the
            // cancel message and the activity closes.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    ZBi.getInstance().sendClientCallback(callbackId, null, "Selection canceled");
                    finish();
                }
            });
            // which is the position of the tapped entry in the string array; positions other than
            // 0 and 1 do nothing and leave the activity open.
            builder.setItems(R.array.photoChooserChoices, new DialogInterface.OnClickListener()
            {// This is how you handle when a choice is selected
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DIALOG_TAKE_PHOTO:
                            takePhoto();
                            break;
                        case DIALOG_CHOOSE_EXISTING:
                            chooseExisting();
                            break;
                    }
                }
            });
            // The Cancel button behaves the same as backing out: null result, cancel message,
            // finish.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                // This is how you handle if the cancel button
                // is pressed
                public void onClick(DialogInterface dialog, int which)
                {
                    // send empty callback and close activity
                    dialog.dismiss();
                    ZBi.getInstance().sendClientCallback(callbackId, null, "Selection canceled");
                    finish();
                }
            });
            builder.show();
        }

        /**
         * Takes a photo using the camera
         */
        private void takePhoto()
        {
            Log.d(TAG, "takePhoto");
            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, CAMERA_PIC_LOCATION);
            // Reserves an entry in external image storage first, so the camera writes its output
            // to a known content uri; mCameraPic keeps that uri for onActivityResult and for
            // deletion on cancel.
            mCameraPic = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPic);
            // The result comes back under REQUEST_CAMERA; the returned intent is not read there,
            // and the photo is found through mCameraPic.
            startActivityForResult(Intent.createChooser(imageIntent, "Upload a thing"),
                    REQUEST_CAMERA);
        }

        /**
         * Chooses an existing picture from the file system
         */
        private void chooseExisting()
        {
            Log.d(TAG, "chooseExisting");
            Intent intent = new Intent();
            // ACTION_GET_CONTENT with an image mime type lets any picker app answer; the chosen
            // content uri comes back as the data of the result intent.
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Bring up the photo chooser, return the path
            startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                    REQUEST_SELECT_PICTURE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent)
        {
            Log.d(TAG, "onActivityResult: " + requestCode);
            // Any other request code passes through the switch without sending a callback.
            switch (requestCode)
            {
                case REQUEST_SELECT_PICTURE:
                {
                    if (resultCode == RESULT_OK)
                    {
                        Log.d(TAG, "onActivityResult: REQUEST_SELECT_PICTURE");
                        handlePictureSelected(intent);
                    }
                    else
                    {
                        // send empty callback and close activity
                        ZBi.getInstance()
                                .sendClientCallback(callbackId, null, "Selection canceled");
                        finish();
                    }
                    break;
                }
                case REQUEST_CAMERA:
                {
                    // A non-OK result drops the reserved MediaStore entry and is reported as a
                    // cancel.
                    Log.d(TAG, "onActivityResult: REQUEST_CAMERA");
                    if (resultCode != RESULT_OK)
                    {
                        if (mCameraPic != null) getContentResolver().delete(mCameraPic, null, null);
                        ZBi.getInstance()
                                .sendClientCallback(callbackId, null, "Selection canceled");
                        finish();
                        break;
                    }
                    // On success the photo is found by querying the data column of the reserved
                    // entry, not by reading the result intent.
                    resizeImage(getPicPath(mCameraPic));
                    break;
                }
            }
        }

        private void handlePictureSelected(Intent intent)
        {
            Log.d(TAG, "handlePictureSelected");
            Uri selectedImageUri = intent.getData();
            // A uri whose provider gives no data column resolves to null, and resizeImage then
            // reports it as a resize failure.
            resizeImage(getPicPath(selectedImageUri));
        }

        /**
         * Gets absolute filesystem path from a file location URI
         * 
         * @param uri Location URI
         * @return Absolute filesystem path, or null if it cannot be resolved
         */
        private String getPicPath(Uri uri)
        {
            Log.d(TAG, "getPicPath");
            String[] projection = { MediaStore.Images.Media.DATA };
            // A null cursor, a missing data column or a uri with no row yields null.
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) return null;
            try
            {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The cursor must be moved to the first row before reading; when there are several
                // rows, only the first path is used.
                if (column_index < 0 || !cursor.moveToFirst()) return null;
                return cursor.getString(column_index);
            }
            finally
            {
                // Closing in finally also covers the early null return inside the try block.
                cursor.close();
            }
        }

        /**
         * Resizes image at given path using a ResizeTask
         * 
         * @param path Absolute path to image to resize
         */
        private void resizeImage(String path)
        {
            Log.d(TAG, "resizeImage: " + path);
            // A null path skips the task and goes straight to the resize-failure callback, so the
            // client still gets an answer.
            if (path == null)
            {
                onResizeFail();
                return;
            }
            // Reads the source image and writes the result to the single cache file, which each
            // later request overwrites.
            ResizeTask resize = new ResizeTask(path, getTempPicPath());
            resize.setListener(this);
            // Must run before execute so the chosen format is already set on the task when it
            // starts.
            processFormat(resize);
            resize.execute();
        }

        private void processFormat(ResizeTask resize)
        {
            if (this.format == null) return;
            // Example: format "png" matches PNG, so the task compresses as PNG and the client is
            // told "png"; "JPEG" is reported as "jpg"; a name that matches nothing changes
            // nothing, and "jpg" is reported.
            for (Bitmap.CompressFormat formatOpt : Bitmap.CompressFormat.values())
            {
                if (formatOpt.name().equalsIgnoreCase(this.format))
                {
                    resize.setFormat(formatOpt);
                    reportedFormat = formatOpt == Bitmap.CompressFormat.JPEG ? "jpg"
                            : formatOpt.name().toLowerCase(Locale.US);
                }
            }
        }

        @Override
        public void onResizeSuccess()
        {
            Log.d(TAG, "onResizeSuccess");
            // Encodes the file the resize task just wrote; both tasks find it through
            // getTempPicPath.
            ToBase64Task task = new ToBase64Task(new File(getTempPicPath()));
            task.setListener(this);
            task.execute();
        }

        @Override
        public void onResizeFail()
        {
            Log.d(TAG, "onResizeFail");
            // The client is told of the failure with no image data before the toast is shown and
            // the activity closes.
            ZBi.getInstance().sendClientCallback(callbackId, null, "Problem resizing photo");
            Toast t = Toast.makeText(this, "Couldn't resize photo", Toast.LENGTH_SHORT);
            t.show();
            finish();
        }

        @Override
        public void onEncodeSuccess(String result)
        {
            Log.d(TAG, "onEncodeSuccess");
            Map<String, Object> resultMap = new HashMap<String, Object>();
            // result is the text produced by ToBase64Task; the map is turned into JSON by
            // ZBi.Gson_Parser before it is sent.
            resultMap.put("imageData", result);
            // The reported format follows the compression format processFormat picked.
            resultMap.put("format", reportedFormat);
            ZBi.getInstance().sendClientCallback(callbackId,
                    ZBi.Gson_Parser.toJson(resultMap), "Problem encoding image");
            Toast t = Toast.makeText(this, "Photo uploaded!", Toast.LENGTH_SHORT);
            t.show();
            finish();
        }

        @Override
        public void onEncodeFail()
        {
            Log.d(TAG, "onEncodeFail");
            // Same pattern as a resize failure: null data, an error message, a toast, then finish.
            ZBi.getInstance().sendClientCallback(callbackId, null, "Problem encoding image");
            Toast t = Toast.makeText(this, "Error encoding image!", Toast.LENGTH_SHORT);
            t.show();
            finish();
        }

        /**
         * Returns absolute path to the temporary photo used to be resized
         * 
         * @return Absolute path to temp photo in application cache
         */
        private String getTempPicPath()
        {
            // Joins the cache directory path with PIC_LOCATION, so a cache directory X gives
            // X/temp.jpg.
            return getCacheDir().getAbsolutePath() + PIC_LOCATION;
        }
    }

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================

    @Override
    public void execute(Map<String, Object> params)
    {
        // requestId may be any object, and toString turns a number or a string into the id;
        // without one, nothing is launched and no callback is sent.
        Object requestId = params.get("requestId");
        final String callbackId = requestId != null ? requestId.toString() : null;
        Object formatObj = params.get("format");
        Log.d(TAG, "Recieved callback requestId: " + callbackId);
        if (callbackId != null)
        {
            // Started from the application context, which is not an Activity, so
            // FLAG_ACTIVITY_NEW_TASK has to be added below.
            Intent intent = new Intent(NBCApplication.getInstance().getApplicationContext(),
                    ChooserActivity.class);
            intent.putExtra(ChooserActivity.EXTRA_CALLBACK_REQUEST_ID, callbackId);
            // format is forwarded only when it is given; otherwise the activity reads null and
            // keeps "jpg" as the reported format.
            if (formatObj != null) intent.putExtra(ChooserActivity.EXTRA_FORMAT, formatObj.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            NBCApplication.getInstance().getApplicationContext().startActivity(intent);
        }
    }
}
