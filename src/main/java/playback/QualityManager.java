/*
 * Lists the supported video tracks of the player's current stream by height and applies a choice
 * through the track selector. refresh fills three parallel lists (group, track index, label) that
 * share positions. getQualityLabels puts Auto first, so dialog position 0 maps to setAuto and
 * position n above zero maps to selectQuality(n - 1). refresh has to run again after the stream's
 * tracks change, or the stored groups no longer match the player.
 */
package playback;

import android.app.Activity;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

/** The video qualities of the playing stream: "Auto" first, then one label per supported video track, highest first. */
public class QualityManager {

    private final ExoPlayer player;
    private final DefaultTrackSelector trackSelector;
    private final List<Tracks.Group> groups = new ArrayList<>();
    private final List<Integer> trackIndexes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public QualityManager(Activity activity, ExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    /** Reads the video tracks of the current stream. */
    public void refresh() {
        groups.clear();
        trackIndexes.clear();
        labels.clear();
        List<int[]> found = new ArrayList<>();
        List<Tracks.Group> all = player.getCurrentTracks().getGroups();
        for (int g = 0; g < all.size(); g++) {
            Tracks.Group group = all.get(g);
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            for (int i = 0; i < group.length; i++) {
                // Each entry is {group position, track position, height}, so sorting keeps track
                // of where each track came from.
                if (group.isTrackSupported(i)) found.add(new int[]{g, i, group.getTrackFormat(i).height});
            }
        }
        // Sorts by descending height: heights 480, 1080 and 720 end up as 1080p, 720p, 480p.
        found.sort((a, b) -> b[2] - a[2]);
        for (int[] f : found) {
            Tracks.Group group = all.get(f[0]);
            Format format = group.getTrackFormat(f[1]);
            groups.add(group);
            trackIndexes.add(f[1]);
            // Falls back to bitrate in kbps when the height is unknown (bitrate 800000 gives 800
            // kbps), and to ? when both are unknown.
            labels.add(format.height > 0 ? format.height + "p" : (format.bitrate > 0 ? format.bitrate / 1000 + " kbps" : "?"));
        }
    }

    public boolean hasQualities() {
        // A single track leaves nothing to choose beyond Auto, so it counts as having no
        // qualities.
        return labels.size() > 1;
    }

    public String[] getQualityLabels() {
        List<String> all = new ArrayList<>();
        all.add("Auto");
        all.addAll(labels);
        return all.toArray(new String[0]);
    }

    public void setAuto() {
        // Removes only the video overrides so the selector adapts on its own again; overrides of
        // other track types stay.
        trackSelector.setParameters(trackSelector.buildUponParameters().clearOverridesOfType(C.TRACK_TYPE_VIDEO));
    }

    /** index into the labels after "Auto". */
    public void selectQuality(int index) {
        // Out-of-range indexes are ignored, including every index before the first refresh, when
        // the lists are empty.
        if (index < 0 || index >= groups.size()) return;
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setOverrideForType(new TrackSelectionOverride(groups.get(index).getMediaTrackGroup(), trackIndexes.get(index))));
    }
}
