/*
 * Shows a list of image names as grid cells. Each cell gets a Picasso thumbnail from a string
 * resource followed by the name. A tap starts OneImageActivity with that name and URL as extras.
 * RecyclerView drives the calls: onCreateViewHolder inflates a cell once per holder,
 * onBindViewHolder fills it for a position, and getItemCount bounds the positions from the same
 * list.
 */
package in.galravio.blackmotivationalwallpapers.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.galravio.blackmotivationalwallpapers.Activities.full_image.OneImageActivity;
import in.galravio.blackmotivationalwallpapers.R;

import java.util.ArrayList;

/**
 * Grid of wallpaper thumbnails, each loaded from BASE_URL_FOR_IMAGES plus its name. A tap opens the
 * wallpaper in OneImageActivity.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    Context context;
    /**
     * Held by reference, not copied, so the item count follows the owner's list; the owner must
     * notify the adapter after changing it.
     */
    ArrayList<String> imagesNamesAL;

    public WallpaperAdapter(Context context, ArrayList<String> imagesNamesAL) {
        this.context = context;
        this.imagesNamesAL = imagesNamesAL;
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to its parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_recycler_view_wallpapers, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        final String image_name = imagesNamesAL.get(position);
        // For w29.png this gives the resource text followed by w29.png, the same URL that the
        // click passes on.
        final String low_resolution_image_url = context.getResources().getString(R.string.BASE_URL_FOR_IMAGES) + image_name;
        Picasso.get()
                .load(low_resolution_image_url)
                .into(holder.imageView);
        // A new listener is set on every bind, so a recycled cell opens the name of its current
        // position, captured through the final locals above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OneImageActivity.class);
                intent.putExtra("image_name", image_name);
                intent.putExtra("low_resolution_image_url", low_resolution_image_url);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesNamesAL.size();
    }

    static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.activity_wallpaper_imageView_wallpaper);
        }
    }
}
