// Stand-in for the Matisse image picker: the picking is done by the system's image picker (see
// SelectionCreator); obtainResult/obtainPathResult read the picked images back from the result Intent.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this);
    }

    /** The picked images, or null when nothing was picked. */
    public static List<Uri> obtainResult(Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> uris = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (uris == null && data.getData() != null) {
            uris = Collections.singletonList(data.getData());
        }
        return uris;
    }

    /** The file paths of the picked images, or null when nothing was picked or the pick has no file path. */
    public static List<String> obtainPathResult(Intent data) {
        if (data == null) {
            return null;
        }
        List<String> paths = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        Uri uri = data.getData();
        if (paths == null && uri != null && "file".equals(uri.getScheme())) {
            paths = Collections.singletonList(uri.getPath());
        }
        return paths;
    }
}
