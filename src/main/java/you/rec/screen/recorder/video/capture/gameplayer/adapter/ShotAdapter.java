/*
 * RecyclerView adapter for image files. Each row inflates one image item and loads the
 * FileHolder's file into it with Glide, center-cropped and cross-faded. A tap is forwarded to an
 * optional IntCallback as the tapped row's adapter position. The list passed in is kept by
 * reference, so later changes to it appear only after a notify call.
 */
package you.rec.screen.recorder.video.capture.gameplayer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.you.rec.screen.recorder.video.capture.gameplayer.R;

import java.util.List;

import you.rec.screen.recorder.video.capture.gameplayer.model.FileHolder;
import you.rec.screen.recorder.video.capture.gameplayer.util.IntCallback;

public class ShotAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<FileHolder> items;

    /**
     * Optional; while it is null, taps are ignored. onClick reads it at tap time, so it can be set
     * or replaced after the holders exist.
     */
    private IntCallback clickListener;

    public void setClickListener(IntCallback clickListener) {
        this.clickListener = clickListener;
    }

    public ShotAdapter(Context context, List<FileHolder> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createShotViewHolder(parent, viewType);
    }

    @NonNull
    public ShotViewHolder createShotViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShotViewHolder(LayoutInflater.from(context).inflate(R.layout.shot_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ShotViewHolder.
        bindShotViewHolder((ShotViewHolder) holder, position);
    }

    public void bindShotViewHolder(@NonNull ShotViewHolder holder, int position) {
        FileHolder item = items.get(position);
        Glide.with(context)
                .load(item.getFile())
                .centerCrop()
                .crossFade()
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    public class ShotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        public ShotViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_shot);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed or rebound; the callback receives that value unchanged.
                clickListener.onResult(getAdapterPosition());
            }
        }
    }
}
