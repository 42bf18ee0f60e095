/*
 * Shows a banner ad and previews of the newest images and videos found through MediaStore, with
 * taps leading to external viewers, list screens, a pay screen or the dashboard pager. initView
 * does all setup once the view exists. It queries both libraries and draws three rounded
 * thumbnails per kind only when at least three files were found. It also wires click handlers that
 * check the list size themselves. The two static query methods return up to four existing files,
 * newest first.
 */
package easy.cast.com.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import easy.cast.com.DashboardActivity;
import easy.cast.com.ImageListActivity;
import easy.cast.com.PayActivity;
import easy.cast.com.R;
import easy.cast.com.SquareImageview;
import easy.cast.com.VideoListActivity;
import easy.cast.com.ad.Banner;

import java.io.File;
import java.util.ArrayList;

public class MaterialFragment extends Fragment {
    private RelativeLayout adContainer;
    private LinearLayout layScreen;
    private ImageView ivPro;
    private ImageView ivMorevideo;
    private ImageView ivMoreimage;
    private SquareImageview ivVideo1;
    private SquareImageview ivVideo2;
    private SquareImageview ivVideo3;
    private SquareImageview ivImage1;
    private SquareImageview ivImage2;
    private SquareImageview ivImage3;

    /**
     * Takes no arguments; all content is loaded from MediaStore when the view is created.
     */
    public static MaterialFragment newInstance() {
        return new MaterialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_material, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup needs the inflated view, so it runs here on each view creation and queries
        // MediaStore afresh each time.
        initView(view);
    }

    private void initView(View view) {
        adContainer = view.findViewById(R.id.ad_container);
        Banner.Admob(getActivity(), adContainer);
        Log.e("initView", "start: ");
        // Each log call runs its own MediaStore query; the views use the lists fetched just after
        // these logs.
        Log.e("initView", "initView:--> "+getImageLibrary(getActivity()));
        Log.e("initView", "initView:--> "+getImageLibrary(getActivity()).size());
        Log.e("initView", "initView:--> "+getVideoLibrary(getActivity()));
        Log.e("initView", "initView:--> "+getVideoLibrary(getActivity()).size());
        ArrayList<File> images = getImageLibrary(getActivity());
        ArrayList<File> videos = getVideoLibrary(getActivity());
        ivVideo1 = view.findViewById(R.id.iv_video1);
        ivVideo2 = view.findViewById(R.id.iv_video2);
        ivVideo3 = view.findViewById(R.id.iv_video3);
        ivImage1 = view.findViewById(R.id.iv_image1);
        ivImage2 = view.findViewById(R.id.iv_image2);
        ivImage3 = view.findViewById(R.id.iv_image3);

        // Center-crops before rounding so the 16 px corners are cut on the final cropped image.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterCrop(),new RoundedCorners(16));

        requestOptions.isMemoryCacheable();
        // Thumbnails are drawn only when there are at least three files. With one or two, the
        // slots stay empty but their click handlers still open the files that exist. For example,
        // with two images, taps on the first two slots open them and the third does nothing.
        if (images.size()>2) {
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(images.get(0)).into(ivImage1);
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(images.get(1)).into(ivImage2);
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(images.get(2)).into(ivImage3);
        }
        if (videos.size()>2) {
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(videos.get(0)).into(ivVideo1);
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(videos.get(1)).into(ivVideo2);
            Glide.with(getActivity()).setDefaultRequestOptions(requestOptions)
                    .load(videos.get(2)).into(ivVideo3);
        }
        ivMorevideo = view.findViewById(R.id.iv_morevideo);
        ivMoreimage = view.findViewById(R.id.iv_moreimage);
        // Opens the full video list; the image button below does the same for images.
        ivMorevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VideoListActivity.class));
            }
        });
        ivMoreimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ImageListActivity.class));
            }
        });
        // Each handler checks its own index because the list may hold fewer files than there are
        // slots.
        ivVideo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos.size() > 0)
                    openvideo(videos.get(0));
            }
        });
        ivVideo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos.size() > 1)
                    openvideo(videos.get(1));
            }
        });
        ivVideo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos.size() > 2)
                    openvideo(videos.get(2));
            }
        });
        ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() > 0)
                    openImage(images.get(0));
            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() > 1)
                    openImage(images.get(1));
            }
        });
        ivImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() > 2)
                    openImage(images.get(2));
            }
        });
        layScreen = view.findViewById(R.id.lay_screen);
        // The host must be a DashboardActivity or the tap throws ClassCastException; it calls
        // setpageritem with 0.
        layScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).setpageritem(0);
            }
        });
        ivPro = view.findViewById(R.id.iv_pro);
        ivPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PayActivity.class));
            }
        });


    }

    private void openImage(File image) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", image), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void openvideo(File video) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", video), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

    }

    /**
     * Reads file paths from the DATA column of external images, newest DATE_ADDED first, and keeps
     * only paths that exist. A null cursor gives an empty list.
     */
    public static ArrayList<File> getImageLibrary(Context context)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        Uri source = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ArrayList<File> files = new ArrayList<File>();

        Cursor cursor = context.getContentResolver().query(source, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                File file = new File(cursor.getString(cursor.getColumnIndex(projection[0])));
                // Rows whose path no longer exists or can't be seen are skipped and don't count
                // toward the limit.
                if (file.exists())
                    files.add(file);
                // Checked after each add, so the fourth kept file stops the loop (4 > 3) and at
                // most four are returned.
                if (files.size()>3)
                    break;
            }
            // Closed before returning to release the cursor; the null-cursor path has nothing to
            // close.
            cursor.close();
            return files;
        }
        return files;
    }

    /**
     * Same as getImageLibrary for external videos: newest first, existing files only, at most
     * four.
     */
    public static ArrayList<File> getVideoLibrary(Context context)
    {
        String[] projection = { MediaStore.Video.Media.DATA };
        Uri source = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ArrayList<File> files = new ArrayList<File>();

        Cursor cursor = context.getContentResolver().query(source, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                File file = new File(cursor.getString(cursor.getColumnIndex(projection[0])));
                if (file.exists())
                    files.add(file);
                if (files.size()>3)
                    break;
            }
            cursor.close();
            return files;
        }

        return files;
    }
}
