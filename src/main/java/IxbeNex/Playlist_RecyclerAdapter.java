/*
 * Binds playlists to RecyclerView rows. Each row shows a cover, the title and a line with the song
 * count and duration, and it opens the playlist viewer on a click or the options dialog on a long
 * press or the options button. Playlists not made by the user show a grey placeholder while Ion
 * loads their cover. User playlists show their icon, tinted with the accent colour, on their own
 * background colour. Two kinds of global-event listener are kept: one per adapter for playlist
 * deletion, removed when the adapter leaves its RecyclerView, and one per holder for the bound
 * playlist's data updates, replaced on each bind and removed when the holder is recycled.
 */
package IxbeNex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;

import MyUtils.Uscreen;

import BrataVex.Listner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BraroTro.PlaylistViewerActivity;
import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class Playlist_RecyclerAdapter extends RecyclerView.Adapter<Playlist_RecyclerAdapter.MyViewHolder> {

    /**
     * This is the caller's list, not a copy. Rows are read from it by position, and the deletion
     * listener removes entries from it.
     */
    private List<Playlist> list;
    private Listner playlistDeleted;

    public Playlist_RecyclerAdapter(List<Playlist> list) {
        this.list = list;
        // Removes from the list given to the constructor, so the caller's list changes too. Only
        // the first entry with a matching id is removed, then the whole list is redrawn. Removed
        // when the adapter leaves its RecyclerView.
        playlistDeleted = Globals.getGlobalEvent().addEventListner(Globals.PlaylistDeletedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
            Playlist p = (Playlist)event.obj;
            for(int i=0;i<list.size();i++){
                if(list.get(i).id==p.id){
                    list.remove(i);
                    break;
                }
            }
                // Every row is redrawn, even when no id matched.
                notifyDataSetChanged();
                Log.e("tag5","playlist adapter cached playlist delete  event");
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Only the adapter's deletion listener is removed here. Holder listeners are removed in
        // onViewRecycled or when the holder is bound again.
        Globals.getGlobalEvent().removeEventListner(playlistDeleted);
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        super.onViewRecycled(holder);
        // This stops a recycled row from being refreshed by updates to the playlist it showed
        // last.
        Globals.getGlobalEvent().removeEventListner(holder.updateEvent);
    }

    @Override
    public Playlist_RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item_layout, parent, false);
        return new Playlist_RecyclerAdapter.MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list always give 0. The value 1 is returned only for a position at
        // or past the size other than 0, for example position 5 of a 5-item list.
        // onCreateViewHolder inflates the same layout for both types.
        return position >= list.size() && position !=0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final Playlist_RecyclerAdapter.MyViewHolder holder, int position) {
        Log.e("position",position+"/"+getItemCount());
        final Playlist playlist = list.get(position);
        // a cover that loads after the holder was bound to another playlist is dropped
        holder.image.setTag(playlist);

        if(!playlist.createdByUser) {
            // This undoes the accent tint that a user playlist's binding leaves on a reused
            // holder. The placeholder then shows on grey until the cover arrives.
            holder.image.clearColorFilter();
            holder.image.setImageResource(R.drawable.album_holder);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setBackgroundColor(Color.parseColor("#888888"));
            Ion.with(holder.image.getContext()).load(playlist.cover).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if(e==null && holder.image.getTag()==playlist){
                        // A null bitmap leaves the placeholder showing.
                        if (result!=null) {
                            RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(holder.image.getResources(),
                                    result);
                            // The corner radius scales with Uscreen.width: a width of 1080 gives
                            // 1080 / 60 = 18.
                            rb.setCornerRadius(Uscreen.width/60);
                            // The loaded cover fills the view, so the grey background and the
                            // centred scaling used for the placeholder are swapped out.
                            holder.image.setBackgroundColor(Color.TRANSPARENT);
                            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.image.setImageDrawable(rb);
                        }
                    }
                }
            });
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
            holder.image.setBackgroundColor(Globals.getColorOrGetDefault(playlist.backgroundColor,"#00ff00"));
            holder.infoHolder.setBackgroundColor(Color.TRANSPARENT);
            holder.image.setColorFilter(ContextCompat.getColor(holder.image.getContext(), R.color.colorAccent));
        }

        holder.options.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) { Globals.showPlaylistOptionsDialog(v.getContext(),playlist);
            }
        });
        holder.parent.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                PlaylistViewerActivity.showPlaylist(playlist,v.getContext(),holder.image,holder.title,holder.info);
                // After the viewer is asked to open, the requestInterstitial global event is fired
                // with no object.
                Globals.getGlobalEvent().myCallback(null,Globals.requestInterstitial);

            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
                // Returning true consumes the long press, so the click listener does not also open
                // the viewer.
                return true;
            }
        });
        // Refreshes the title and counts whenever this playlist's data-updated event fires. The
        // listener of the holder's previous binding is dropped first.
        Globals.getGlobalEvent().removeEventListner(holder.updateEvent);
        holder.updateEvent = Globals.getGlobalEvent().addEventListner(playlist.getDataUpdatedTag(), new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                updateData(holder,playlist);
            }
        });
        // The texts are filled now because the listener fires only on later updates.
        updateData(holder,playlist);
    }
    void updateData(final MyViewHolder holder,Playlist playlist){
        holder.title.setText(playlist.title);
        // With 12 songs and a duration string of "45", the line reads "12 Songs | 45 min".
        holder.info.setText(playlist.getSongsCount()+" Songs"+" | "+playlist.getDurationAsString()+" min");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, info;
        public ImageView image,options;
        public View parent;
        public RelativeLayout infoHolder;
        /**
         * Listener for the bound playlist's data-updated event. It is kept so it can be removed
         * when the holder is bound again or recycled.
         */
        public Listner updateEvent;
        public MyViewHolder(View view) {
            super(view);
            parent=view;
            title = (TextView) view.findViewById(R.id.title);
            info = (TextView) view.findViewById(R.id.songsCount);
            infoHolder=(RelativeLayout)view.findViewById(R.id.infoHolder);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            options = (ImageView) view.findViewById(R.id.options);

            // The options button is a square a tenth of Uscreen.width wide, for example 108 for a
            // width of 1080.
            int w=Uscreen.width/10;
            options.getLayoutParams().width=w;
            options.getLayoutParams().height=w;
            // make the cover square once its width is known
            image.post(new Runnable() {
                @Override
                public void run() {
                    image.getLayoutParams().height=image.getLayoutParams().width;
                }
            });
        }
    }
}
