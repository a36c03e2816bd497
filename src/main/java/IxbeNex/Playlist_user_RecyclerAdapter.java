/*
 * Binds the user library's playlists to RecyclerView rows. Each row shows a cover, the title and a
 * localized line with the song count and duration. A click opens the playlist viewer, and a long
 * press or the options button opens the options dialog. Every global-event listener is registered
 * through listen, which also records it in listeners. Detaching from the RecyclerView therefore
 * removes them all at once: the deletion listener from the constructor and the data-updated
 * listener of each bound holder. A holder's listener is swapped on each bind.
 */
package IxbeNex;

import All_Events.Event1;

import All_Interfaces.EventHandler_yo;

import MyClasses.Globals;
import MyClasses.Playlist;

import MyUtils.Uscreen;

import BrataVex.Listner;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.BraroTro.PlaylistViewerActivity;
import app.BraroTro.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class Playlist_user_RecyclerAdapter extends RecyclerView.Adapter<Playlist_user_RecyclerAdapter.MyViewHolder> {

    private List<Playlist> list;
    /**
     * Replaces the list without notifying the RecyclerView. The deletion listener reads this
     * field, so after the swap it works on the new list.
     */
    public void setList(List<Playlist> list) { this.list = list;}

    /**
     * Holds every listener registered through listen that has not yet been removed.
     */
    public List<Listner> listeners=new ArrayList<>();

    public Playlist_user_RecyclerAdapter(List<Playlist> ls) {
        list=ls;
        // Removes the first playlist whose id matches the deleted one from the current list, then
        // redraws all rows.
        listen(Globals.PlaylistDeletedEventTag, new EventHandler_yo() {
            @Override
            public void callback(Event1 event) {
                Playlist p = (Playlist)event.obj;
                for(int i=0;i<list.size();i++){
                    if(list.get(i).id==p.id){
                        list.remove(i);
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Registering and recording in one step keeps listeners in step with what is attached to the
     * global event.
     */
    public Listner listen(String v,EventHandler_yo eventHandler ){
        Listner l=Globals.getGlobalEvent().addEventListner(v,eventHandler);
        listeners.add(l);
        return l;
    }

    /**
     * Drops the listener both from the tracking list and from the global event.
     */
    void removeListener(Listner ls){
        listeners.remove(ls);
        Globals.getGlobalEvent().removeEventListner(ls);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Each tracked listener is unregistered, then the list is emptied so it holds only
        // listeners added afterwards.
        for(int i=0;i<listeners.size();i++){
            Globals.getGlobalEvent().removeEventListner(listeners.get(i));
        }
        listeners.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_user_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list always give 0. The value 1 is returned only for a position at
        // or past the end other than 0. Both types inflate the same layout.
        return position >= list.size() && position !=0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Playlist playlist = list.get(position);
        // a cover that loads after the holder was bound to another playlist is dropped
        holder.image.setTag(playlist);

        if(!playlist.createdByUser) {
            // clear what a user playlist's binding left on this holder
            holder.image.setImageDrawable(null);
            holder.image.setBackground(null);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Ion.with(holder.image.getContext()).load(playlist.cover).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    // A failed load, a null bitmap, or a holder now bound to another playlist
                    // leaves the image view empty.
                    if(e==null && holder.image.getTag()==playlist){
                        if (result!=null) {
                            RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(holder.image.getResources(),
                                    result);
                            // The radius is Uscreen.width / 60, for example 18 for a width of
                            // 1080.
                            rb.setCornerRadius(Uscreen.width/60);
                            holder.image.setImageDrawable(rb);
                        }
                    }
                }
            });
        } else {
            // Only user playlists with an id of 3 or lower get the primary-colour background here.
            if(playlist.id<=3){
                holder.image.setBackgroundColor(ContextCompat.getColor(holder.image.getContext(), R.color.colorPrimary));
            }
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(playlist.icon);
        }
        holder.parent.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // The texts are refreshed first so that the title and info views handed to the
                // viewer show current data.
                updateData(holder,playlist);
                PlaylistViewerActivity.showPlaylist(playlist,v.getContext(),holder.image,holder.title,holder.info);
            }
        });
        holder.options.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Globals.showPlaylistOptionsDialog(v.getContext(),playlist);
            }
        });
        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.showPlaylistOptionsDialog(view.getContext(),playlist);
                return true;
            }
        });

        // drop the listener left over from the previous binding of this holder
        if(holder.updateEvent!=null)
            removeListener(holder.updateEvent);
        else if(holder.songAddedEvent!=null)
            removeListener(holder.songAddedEvent);
        // listen also records this listener, so detaching the adapter removes it even if the
        // holder is never bound again.
        holder.updateEvent=listen(playlist.getDataUpdatedTag(),new EventHandler_yo() {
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
        // The word after the count comes from the R.string.song resource, not from fixed text.
        holder.info.setText(playlist.getSongsCount()+" "+holder.title.getContext().getString(R.string.song)+" | "+playlist.getDurationAsString()+" min");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, info;
        public ImageView image,options;
        public View parent;
        public Listner songAddedEvent,updateEvent;

        public MyViewHolder(View view) {
            super(view);
            parent=view;

            title = (TextView) view.findViewById(R.id.title);
            info = (TextView) view.findViewById(R.id.songsCount);
            image = (ImageView) view.findViewById(R.id.headerPlayerCover);
            options = (ImageView) view.findViewById(R.id.options);


            // The options button is a square one eleventh of Uscreen.width, and the cover is a
            // square of width / 6.3, truncated. A width of 1080 gives 98 and 171.
            int w=Uscreen.width/11;
            options.getLayoutParams().width=w;
            options.getLayoutParams().height=w;
            w=(int)(Uscreen.width/6.3);
            image.getLayoutParams().height=w;
            image.getLayoutParams().width=w;
        }
    }
}
