/*
 * Shows the downloads list, read from the database each time the view is created, so rows added
 * later appear only when the view is made again. An anonymous ArrayAdapter fills each row from an
 * EntityVideos. The click listener looks up the same list by position and passes that row's stored
 * video path to PlayerActivity under the URI_VIDEO extra.
 */
package com.rallanor.tiktokvideo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The downloads tab: every video that DataBaseHelper holds, with its cover, author and text. A tap
 * plays that video in PlayerActivity.
 */
public class DownloadListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root must itself be the ListView, or this cast fails.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_download_list, container, false);
        // Read once, on the main thread; the adapter and the click listener share this list, so a
        // position means the same row in both.
        final ArrayList<EntityVideos> videos = new DataBaseHelper(getActivity()).getAllMedia();

        listView.setAdapter(new ArrayAdapter<EntityVideos>(getActivity(), R.layout.item_download, videos) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses a recycled row when the list offers one; every field is set again below,
                // so nothing from that row's earlier video stays.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_download, parent, false);
                EntityVideos video = getItem(position);
                ((ImageView) item.findViewById(R.id.item_cover)).setImageBitmap(BitmapFactory.decodeFile(video.getUriCover()));
                ((TextView) item.findViewById(R.id.item_author)).setText(video.getUniqueId());
                ((TextView) item.findViewById(R.id.item_description)).setText(video.getDescription());
                return item;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                // The extra key has to match the one PlayerActivity reads.
                intent.putExtra("URI_VIDEO", videos.get(position).getUriVideo());
                startActivity(intent);
            }
        });
        return listView;
    }
}
