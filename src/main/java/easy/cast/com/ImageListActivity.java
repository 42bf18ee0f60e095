/*
 * Lists the files of one media-store collection in a three-column grid and opens the tapped file
 * in another app. onCreate reads the whole list once through getLibrary, which queries the URI
 * from source(). The adapter binds each File with Glide and, on a tap, sends ACTION_VIEW with a
 * FileProvider content URI typed by type(). A subclass switches collection by overriding just
 * those two methods. The list is not refreshed while the activity lives.
 */
package easy.cast.com;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Every image of the media store, newest first, as square thumbnails; a tap opens one.
 * VideoListActivity shows videos the same way.
 */
public class ImageListActivity extends AppCompatActivity {

    /**
     * Collection that getLibrary queries; overriding it changes every row shown.
     */
    protected Uri source() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * MIME type put on the viewer intent, so it should name the kind of file that source() lists.
     */
    protected String type() {
        return "image/*";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        ArrayList<File> files = getLibrary();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SquareImageview view = new SquareImageview(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                File file = files.get(position);
                Glide.with(ImageListActivity.this).load(file).apply(RequestOptions.centerCropTransform())
                        .into((SquareImageview) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // getUriForFile throws IllegalArgumentException unless a provider with
                        // this authority is declared and its paths cover the file.
                        intent.setDataAndType(FileProvider.getUriForFile(ImageListActivity.this, getPackageName() + ".fileprovider", file), type());
                        // Lets the receiving viewer read the content URI without a storage
                        // permission of its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
    }

    /**
     * Every existing file of the source, newest first by DATE_ADDED.
     */
    private ArrayList<File> getLibrary() {
        String[] projection = {MediaStore.MediaColumns.DATA};
        ArrayList<File> files = new ArrayList<File>();
        // No selection, so every row is returned; DATE_ADDED DESC puts the newest first, e.g. rows
        // added at 1000, 1002, 1001 come back as 1002, 1001, 1000.
        Cursor cursor = getContentResolver().query(source(), projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(cursor.getColumnIndex(projection[0])));
                // Rows whose file is gone from disk are dropped, so the grid can hold fewer items
                // than the cursor.
                if (file.exists())
                    files.add(file);
            }
            cursor.close();
        }
        return files;
    }
}
