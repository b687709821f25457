// Stand-in for PictureSelector 1.x's entry point: the system picker (ACTION_GET_CONTENT) chooses the files; a headless fragment takes the result, copies content Uris into the cache dir and calls back with their paths.
package com.luck.picture.lib.model;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureConfig {

    private static final String TAG = "picture_config_picker";
    private static final int REQUEST_PICK = 0x5043;
    private static PictureConfig instance;

    private FunctionOptions options = new FunctionOptions.Builder().create();

    public interface OnSelectResultCallback {
        void onSelectSuccess(List<LocalMedia> resultList);

        void onSelectSuccess(LocalMedia media);
    }

    public static synchronized PictureConfig getInstance() {
        if (instance == null) {
            instance = new PictureConfig();
        }
        return instance;
    }

    public PictureConfig init(FunctionOptions options) {
        this.options = options;
        return this;
    }

    /**
     * In this stub, openPhoto lets the system picker choose the files through a headless fragment,
     * whereas PictureSelector opens its own gallery screen. Only the media type and the single or
     * multiple mode take effect here, so options such as the maximum count, cropping and
     * compression are ignored.
     */
    public void openPhoto(Activity activity, OnSelectResultCallback callback) {
        PickerFragment fragment = new PickerFragment();
        fragment.options = options;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /** Starts the system picker and hands its answer to the callback. */
    public static class PickerFragment extends Fragment {

        FunctionOptions options;
        OnSelectResultCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                done();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(options.getType() == FunctionOptions.TYPE_VIDEO ? "video/*" : "image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, options.getSelectMode() == FunctionOptions.MODE_MULTIPLE);
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                done();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) {
                return;
            }
            if (resultCode != Activity.RESULT_OK || data == null) {
                done();
                return;
            }
            final List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            final Context context = getActivity().getApplicationContext();
            final OnSelectResultCallback cb = callback;
            final boolean single = options.getSelectMode() == FunctionOptions.MODE_SINGLE;
            done();
            // Copying may take a while for videos: off the main thread, the answer back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<LocalMedia> result = new ArrayList<LocalMedia>();
                    for (int i = 0; i < uris.size(); i++) {
                        String path = toPath(context, uris.get(i), i);
                        if (path != null) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(path);
                            result.add(media);
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isEmpty()) {
                                return;
                            }
                            if (single) {
                                cb.onSelectSuccess(result.get(0));
                            } else {
                                cb.onSelectSuccess(result);
                            }
                        }
                    });
                }
            }, "PictureConfig").start();
        }

        private void done() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    /** A file Uri gives its path; any other is copied into cacheDir/picture. */
    static String toPath(Context context, Uri uri, int index) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(context.getCacheDir(), "picture");
        dir.mkdirs();
        String name = uri.getLastPathSegment();
        if (name == null) {
            name = "media";
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + index + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
