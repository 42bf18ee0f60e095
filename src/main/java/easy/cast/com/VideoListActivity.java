package easy.cast.com;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Every video of the media store, newest first; a tap opens one.
 */
public class VideoListActivity extends ImageListActivity {

    @Override
    protected Uri source() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String type() {
        return "video/*";
    }
}
