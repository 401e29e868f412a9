package br.com.fenvilix;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Fenvilix push SDK's video player screen (not served by any registry): plays
 * the video at the push's "video" argument.
 */
public class FenvilixFragmentVideoPlayer extends Fragment {

    public static final String ARG_VIDEO = "video";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VideoView videoView = new VideoView(inflater.getContext());
        videoView.setMediaController(new MediaController(inflater.getContext()));
        String video = getArguments() != null ? getArguments().getString(ARG_VIDEO) : null;
        if (video != null) {
            videoView.setVideoURI(Uri.parse(video));
            videoView.start();
        }
        return videoView;
    }
}
