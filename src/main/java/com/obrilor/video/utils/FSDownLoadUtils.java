/*
 * Static helpers manage the download state of episode lists in place: pre-selecting one episode,
 * marking those already stored locally, toggling selection, counting and queueing the selected
 * ones, and clearing every mark. Each method changes the Episode objects it is given, and the
 * list-returning methods hand back the same list.
 */
package com.obrilor.video.utils;

import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.dld.FSDld;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.local.FSLocal;

import java.util.List;

public class FSDownLoadUtils {

    public static List<FSMediaEpisodeEntity.Episode> markEpisodes(List<FSMediaEpisodeEntity.Episode> episodes, String mid, int position) {
        if (episodes == null || episodes.size() == 0)
            return episodes;

        // An out-of-range position, such as -1, skips pre-selection; a preview episode is never
        // pre-selected.
        if (position >= 0 && position < episodes.size()) {
            if (!episodes.get(position).isPreview())
                episodes.get(position).setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected);
        }

        // The local download records are fetched only after pre-selection, so downloaded marks
        // override it; for example, if the episode at position 2 is already in the database it
        // ends up downloaded, not selected.
        List<FSDbDownloadEntity> dbDownloadEntities = FSLocal.getInstance().getMediaDownloads(mid);
        if (dbDownloadEntities == null || dbDownloadEntities.size() == 0)
            return episodes;

        for (FSMediaEpisodeEntity.Episode episode : episodes) {
            for (FSDbDownloadEntity fsDbDownloadEntity : dbDownloadEntities) {
                // Matching is by episode id, and the inner loop stops at the first match.
                if (episode.getId().equals(fsDbDownloadEntity.getEpisodeID())) {
                    episode.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded);
                    break;
                }
            }
        }
        return episodes;
    }

    public static FSMediaEpisodeEntity.Episode markEpisode(FSMediaEpisodeEntity.Episode episode) {
        // A downloaded episode cannot be toggled, and null is returned unchanged.
        if (episode != null && episode.getState() != FSMediaEpisodeEntity.Episode.EpisodeDownloadState.downloaded) {
            if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected) {
                episode.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
            } else {
                episode.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected);
            }
        }
        return episode;
    }

    public static int getSelectedEpisodeNum(List<FSMediaEpisodeEntity.Episode> episodes) {
        int num = 0;
        if (episodes == null || episodes.size() == 0)
            return num;
        for (FSMediaEpisodeEntity.Episode episode : episodes) {
            if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected) num++;
        }
        return num;
    }

    public static void startEpisodesDownload(FSMediaEpisodeEntity.Definition definition, List<FSMediaEpisodeEntity.Episode> episodes, String mid, String mName) {
        if (definition == null || episodes == null
                || mid == null || mName == null) return;
        for (FSMediaEpisodeEntity.Episode episode : episodes) {
            // Only selected episodes are queued, and all of them use the same definition's name
            // and code.
            if (episode.getState() == FSMediaEpisodeEntity.Episode.EpisodeDownloadState.selected)
                FSDld.getInstance().add(mid, mName, episode.getId(), definition.getName(), episode.getNum(), episode.getName(), definition.getCode());
        }
    }

    public static void cancelSelectedEpisodes(List<FSMediaEpisodeEntity.Episode> episodes) {
        if (episodes != null)
            for (FSMediaEpisodeEntity.Episode episode : episodes) {
                // Every episode is reset, including those marked downloaded.
                episode.setState(FSMediaEpisodeEntity.Episode.EpisodeDownloadState.stateless);
            }
    }
}
