package com.selteza.eg4mobile;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * State and helpers shared by every screen: the "EG4prefs" preferences that the sign-in steps
 * fill, network and permission checks, image loading and the download notification.
 */
public class ConstantString {
    public static SharedPreferences sharedpreferences;
    public static SharedPreferences.Editor Pref_editor;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks for the storage permission when it is missing; true when it is already granted.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Loads an image synchronously (callers are on the UI thread); no_image when it can't be had.
     */
    public static Bitmap getbmpfromURL(String url, Context context) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream input = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
            // falls through to the placeholder
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
    }

    /**
     * True when the address answers 200 (callers are on the UI thread).
     */
    public static boolean exists(String url) {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows an item's cover: its cover photo among the digital files, else the ISBN cover service.
     */
    public static void BindImage(String catNo, String isbn, ImageView imageView, Callback callback) {
        String token = catNo.replace(".0", "");
        String url = "https://files.example/mobile/dfiles/digital_files/" + sharedpreferences.getString("ClustercodeKey", "")
                + "/ebooks/" + token + "/" + token + "_coverphoto.jpg";
        if (!exists(url)) {
            url = "https://covers.openlibrary.org/b/isbn/" + isbn.replace("-", "") + "-M.jpg?default=false";
        }
        Picasso.get().load(url).error(R.drawable.no_image).into(imageView, callback);
    }

    /**
     * Posts a notification for a finished download; tapping it opens NotificationViewActivity
     * with the file name as its "message".
     */
    public static void showNotification(Context context, String file, Activity activity, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(activity, NotificationViewActivity.class);
        intent.putExtra("message", file);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "downloads")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
    }
}
