package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2, which is not served: the device's own picker chooses, and the
 * device's own viewer previews.
 */
public final class PictureSelector {
    private static Context appContext;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    public PictureSelector themeStyle(int themeId) {
        return this;
    }

    /**
     * This opens the system viewer through ACTION_VIEW, unlike PictureSelector, which shows its
     * own preview screen.
     */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        view(medias.get(position).getPath(), "image/*");
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        activity.startActivity(intent);
    }

    /**
     * The files that the picker returned. A content Uri is copied into the cache, so that each
     * chosen file has a path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // The picker's ClipData or single data Uri is read here, unlike PictureSelector, which
        // reads the LocalMedia list that its gallery put in the result extras.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<LocalMedia> medias = new ArrayList<>();
        for (Uri uri : uris) {
            String path = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? copyToCache(uri) : uri.getPath();
            String type = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? appContext.getContentResolver().getType(uri)
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase());
            medias.add(new LocalMedia(path, type, type != null && type.startsWith("video") ? duration(path) : 0));
        }
        return medias;
    }

    private static String copyToCache(Uri uri) {
        File file = new File(appContext.getCacheDir(), "picker" + File.separator + uri.getLastPathSegment());
        file.getParentFile().mkdirs();
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
