/*
 * Binds album entries to list rows. Each row shows the album's name, its video count in
 * parentheses and a thumbnail that Glide loads from the album's file path. Row views are recycled
 * through a ViewHolder stored as the view's tag, so only newly inflated rows look up their child
 * views.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

public class VideoAlbumAdapter extends CommonAdapter<GalleryPhotoAlbum> {
    private Context mContext;

    public VideoAlbumAdapter(Context c) {
        this.mContext = c;
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView albumName;
        private TextView albumCount;
        ImageView imgThumb;
        private int position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            holder.position = position;
            convertView = vi.inflate(R.layout.list_item_gallery_album, null);

            holder.albumName = convertView.findViewById(R.id.list_gallery_album_tv_albumname);
            holder.albumCount = convertView.findViewById(R.id.list_gallery_album_tv_count);
            holder.imgThumb = convertView.findViewById(R.id.list_gallery_album_ib_right_arrow);

        } else {
            // A recycled row still carries the holder it was tagged with during an earlier call.
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryPhotoAlbum galleryVideoAlbum = getItem(position);


        holder.albumName.setText(galleryVideoAlbum.getBucketName());

        // For a total count of 5 this gives "(5", which the next line turns into "(5) ".
        String countPrefix=String.valueOf(("("+galleryVideoAlbum.getTotalCount()));

        String s = countPrefix + ") ";

        holder.albumCount.setText(s);

        if(galleryVideoAlbum.getData()!=null) {

            // The album's data is a file path, so it is wrapped as a file URI for Glide. The
            // placeholder shows until the image has loaded.
            Uri uri = Uri.fromFile(new File(galleryVideoAlbum.getData()));

            Glide.with(mContext)
                    .load(uri)
                    .centerCrop()
                    .placeholder(mContext.getResources().getDrawable(R.drawable.folderplaceholder))
                    .into(holder.imgThumb);
        }

        else
        {
            // The placeholder is set explicitly because a recycled row would otherwise keep the
            // previous album's thumbnail.
            holder.imgThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folderplaceholder));
        }

        // Tagging on every call also tags newly inflated rows, and the recycled branch above
        // relies on that tag.
        convertView.setTag(holder);
        return convertView;

    }
}
